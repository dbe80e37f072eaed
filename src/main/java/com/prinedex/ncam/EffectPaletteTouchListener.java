/*
 * Turns touches on the effect palette into a horizontal drag of one effect icon, keeping the drag
 * state in fields of the layer that both classes read. A down stores the start point. The first
 * move past the touch slop decides the gesture's direction, and a horizontal one picks the cell
 * under the finger. Later moves track the drop target and report positions to the layer's
 * selection listener. Up or cancel delivers the drop, tells the listener the touch ended, and
 * resets every shared field.
 */
package com.prinedex.ncam;

import android.view.MotionEvent;
import android.view.View;
import com.gaoguai.ncam.magic.R;

class EffectPaletteTouchListener implements View.OnTouchListener{
    
    final EffectPaletteLayer layer;
    
    /**
     * 0 while the direction is undecided, 1 once the gesture turned vertical, 2 once it became a
     * horizontal drag; back to 0 on up or cancel.
     */
    private int touchState;
    
    EffectPaletteTouchListener(EffectPaletteLayer parent) {
        layer = parent;
        touchState = 0;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean processed = false;

        final int action = event.getAction();
        // Raw screen coordinates are used so they can be compared with the global visible rects of
        // the icons.
        final float curX = event.getRawX();
        final float curY = event.getRawY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            layer.downX = curX;
            layer.downY = curY;
            layer.moveX = layer.downX;
            layer.moveY = layer.downY;
            break;
        case MotionEvent.ACTION_MOVE:
            // Direction is decided once per gesture, and horizontal is tested first, so a move
            // past the slop on both axes becomes a drag.
            if (touchState == 0) {
                final float dx = curX - layer.downX;
                final float dy = curY - layer.downY;
                if (Math.abs(dx) >= layer.touchSlop) {
                    touchState = 2;
                    layer.layoutCells();
                    for (int i = 0; i < layer.effectList.getCellCount(); i++) {
                        View view = layer.effectList.getCell(i);
                        View icon = view.findViewById(R.id.effectIcon);
                        icon.getGlobalVisibleRect(layer.hitRect);
                        // The first cell whose icon rect holds the finger becomes the dragged
                        // cell. If none matches, selectedCell stays -1 after a reset and no drag
                        // callbacks fire.
                        if (layer.hitRect.contains((int) curX, (int) curY)) {
                            ((EffectItemView) icon).setChecked(true);
                            layer.selectedCell = i;
                            break;
                        }
                    }
                } else if (Math.abs(dy) >= layer.touchSlop) {
                    // In state 1 onTouch keeps returning false for the rest of the gesture, so the
                    // view's own touch handling runs.
                    touchState = 1;
                }
            }
            if (touchState == 2) {
                layer.moveX = curX;
                layer.moveY = curY;
                boolean picked = false;
                // targetCell becomes the index of the first rect in layer.cells that contains the
                // finger, or -1.
                for (int i = 0; i < layer.cells.length; i++) {
                    if (layer.cells[i].contains((int) layer.moveX, (int) layer.moveY)) {
                        layer.targetCell = i;
                        picked = true;
                        break;
                    }
                }
                if (!picked) {
                    layer.targetCell = -1;
                }
                if (layer.selectedCell >= 0) {
                    if (layer.selectionListener != null) {
                        layer.selectionListener.onTargetChanged(layer.targetCell);
                    }
                    final int offsetX = (int) (layer.moveX - layer.downX);
                    View view = layer.effectList.getCell(layer.selectedCell);
                    // The dragged cell's size is taken once per drag and zeroed again on up or
                    // cancel.
                    if (layer.scrollOffsetX == 0 || layer.scrollOffsetY == 0) {
                        layer.scrollOffsetX = view.getWidth();
                        layer.scrollOffsetY = view.getHeight();
                    }
                    layer.touchMode = 1;
                    EffectItemView icon = (EffectItemView) view.findViewById(R.id.effectIcon);
                    // Taking the minimum with 0 makes the icon follow only leftward drags; a drag
                    // to the right leaves it in place.
                    icon.setXOffset(Math.min(offsetX, 0));
                    layer.adapter.setSelected(layer.selectedCell);
                    if (layer.selectionListener != null) {
                        EffectItem item = (EffectItem) layer.adapter.getItem(layer.selectedCell);
                        if (item != null) {
                            // Once the finger is at least one cell width to the left (offsetX =
                            // -120 with a width of 100), the listener gets the raw point and -2
                            // for both sizes. Otherwise it gets the list's left edge plus offsetX,
                            // the cell's bottom less the list scroll, and the cell size.
                            if (offsetX <= -layer.scrollOffsetX) {
                                layer.selectionListener.onDragMoved(item.id,
                                        (int) layer.moveX, (int) layer.moveY, -2, -2);
                            } else {
                                int x = layer.effectList.getLeft() ;
                                layer.selectionListener.onDragMoved(item.id,
                                        (int) (layer.moveX - (layer.downX - x)),
                                        view.getBottom() - layer.effectList.getScrollY(),
                                        layer.scrollOffsetX, layer.scrollOffsetY);
                            }
                        }
                    }
                }
                layer.postInvalidate();
                // Only moves in drag state report the event as consumed.
                processed = true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (touchState == 2) {
                // A drop needs both a dragged cell and a target rect; after the drop the dragged
                // icon in the list is hidden.
                if (layer.targetCell >= 0 && layer.selectedCell >= 0) {
                    if (layer.selectionListener != null) {
                        EffectItem item = (EffectItem) layer.adapter.getItem(layer.selectedCell);
                        if (item != null) {
                            layer.selectionListener.onDropped(item.id,
                                    curX, curY, layer.touchMode == 1);
                        }
                    }
                    View view = layer.effectList.getCell(layer.selectedCell);
                    View icon = view.findViewById(R.id.effectIcon);
                    icon.setVisibility(View.INVISIBLE);
                }
                layer.refreshAdapter();
                layer.postInvalidate();
            }
            // onTouchFinished is sent for every up or cancel, whatever the state.
            if (layer.selectionListener != null) {
                layer.selectionListener.onTouchFinished();
            }
            // Every shared drag field on the layer goes back to its idle value, so the next
            // gesture starts from zero.
            touchState = 0;
            layer.touchMode = 0;
            layer.selectedCell = -1;
            layer.targetCell = -1;
            layer.downX = 0;
            layer.downY = 0;
            layer.moveX = 0;
            layer.moveY = 0;
            layer.scrollOffsetX = 0;
            layer.scrollOffsetY = 0;
            break;
        }
        return processed;
    }

    /**
     * Clears only the direction state; the layer's drag fields keep their values.
     */
    public void reset() {
        touchState = 0;
    }
}
