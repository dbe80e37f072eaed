/*
 * A camera overlay that hosts two right-side panels, a scrolling effect list and a function bar of
 * buttons, and turns touches on the preview into drag-and-drop swaps between grid tiles. initViews
 * builds both panels, and setPanelState shows one panel while hiding the other. setEffects and
 * refreshList rebuild the list rows from the adapter. Touches pass through handleTouch, which
 * records the press, starts a drag once the finger moves past touchSlop, tracks the hovered cell
 * with updateTarget and reports to the SelectionListener until commitSelection ends the drag.
 * layoutCells recomputes the grid cells from the view size and column mode each time a hit test
 * needs them.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gaoguai.ncam.magic.R;
import com.prinedex.tiffany.widget.ShadowScrollView;

import java.util.ArrayList;

public class EffectPaletteLayer extends FrameLayout {

    /**
     * Values for panelState; the field starts at 0, so a new layer is already in PANEL_BUTTONS.
     */
    static final int PANEL_BUTTONS = 0;
    static final int PANEL_LIST = 1;
    
    private SwitchCameraTouchListener switchCameraTouch = new SwitchCameraTouchListener(this);
    private MultiviewTouchListener multiviewTouch = new MultiviewTouchListener(this);
    private EffectPaletteTouchListener effectListTouch = new EffectPaletteTouchListener(this);
    
    /**
     * Layout mode, set to 1, 2 or 3 by onModeSelected; it indexes LayoutConfig.gridSizes and picks
     * the tile in layoutCells.
     */
    int columns;
    int orientation;
    
    private int panelState; // effect list or panel buttons
    private ModeListener modeListener;
    private PanelListener panelListener;
    
    EffectPaletteAdapter adapter;
	ShadowScrollView effectList;
	/**
	 * Preview grid rectangles, replaced by a new array on every layoutCells call; their indices
	 * are the cell numbers passed to the SelectionListener.
	 */
	Rect[] cells;
	
	/**
	 * Reused scratch rectangle: it holds the list bounds or the grid bounds, depending on where
	 * the last press landed.
	 */
	Rect hitRect = new Rect();
	HitArea leftHitArea, rightHitArea;
	
	/**
	 * Press point, or the centre of the cell chosen by beginDragAtCell; drag offsets sent to
	 * onSelectionMoved are measured from it.
	 */
	float downX, downY;
	float moveX, moveY;
	/**
	 * -1 means no cell; targetCell is also -1 while the finger is outside every cell.
	 */
	int selectedCell = -1;
	int targetCell = -1;
	SelectionListener selectionListener;
	
	/**
	 * Set to 1 by beginDrag and back to 0 only by reset.
	 */
	int touchMode = 0;
	int touchSlop;
	private boolean dragActive;
	int scrollOffsetX = 0, scrollOffsetY = 0;
	private TileLayout gridHelper;
	
	private HideTask hideTask;
	private LinearLayout functionBar;
	private EffectItemView switchCameraButton;
	private EffectItemView multiviewSelectButton;
	
	public EffectPaletteLayer(Context context) {
		super(context);
		
		initViews(context);
	}

	public EffectPaletteLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initViews(context);
	}

	public EffectPaletteLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initViews(context);
	}
	
	public void setPanelListener(PanelListener panelListener) {
		this.panelListener = panelListener;
	}
	
	public void setLeftHitArea(HitArea leftHitArea) {
		this.leftHitArea = leftHitArea;
	}
	
	public void setRightHitArea(HitArea rightHitArea) {
		this.rightHitArea = rightHitArea;
	}
	
	private void initViews(Context ctx) {
		Resources resources = ctx.getResources();
		columns = LayoutConfig.getLayoutMode(resources);

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.touchSlop = ViewConfiguration.getTouchSlop();

		// Inflated without a parent, so layout params are set here: width from a dimension, full
		// height, aligned right.
		effectList = (ShadowScrollView) inflater.inflate(R.layout.effect_list, null);
		effectList.setLayoutParams(
		    new FrameLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.effect_list_width), LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		effectList.setOnTouchListener(effectListTouch);
		effectList.setHideAnimation(AnimationUtils.loadAnimation(ctx, R.anim.slide_fadeout_left2right));
		effectList.setShowAnimation(AnimationUtils.loadAnimation(ctx, R.anim.slide_fadein_right2left));
		// The list starts hidden, and the function bar shows first.
		effectList.setVisibility(View.INVISIBLE);
		effectList.setShadowDrawable(resources.getDrawable(R.drawable.icon_bg_shadow));
		
		adapter = new EffectPaletteAdapter(this);
		
		functionBar = (LinearLayout) inflater.inflate(R.layout.function_bar, null);
		multiviewSelectButton = (EffectItemView) functionBar.findViewById(R.id.functionbar_multiview_select);
		if (multiviewSelectButton != null) {
		    int resId;
	        // The icon follows the same mode mapping as onModeSelected: mode 1 shows the 2-view
	        // icon, mode 2 the 4-view icon, and any other mode the 9-view icon.
	        switch (columns) {
	        case 1:
	            resId = R.drawable.layout_2_press;
	            break;
	        case 2:
	            resId = R.drawable.layout_4_press;
	            break;
	        default:
	            resId = R.drawable.layout_9_press;
	            break;            
	        }
	        // mode menu icon
	        multiviewSelectButton.setStateDrawable(resources.getDrawable(resId));
	        multiviewSelectButton.setChecked(true);
		}
		multiviewSelectButton.setOnTouchListener(multiviewTouch);
        switchCameraButton = (EffectItemView) functionBar.findViewById(R.id.functionbar_switch_camera);
        switchCameraButton.setOnTouchListener(switchCameraTouch);
        functionBar.findViewById(R.id.functionbar_effect_edit).setOnClickListener(new EditClickListener(this));
		// panelState already equals PANEL_BUTTONS here, so this call changes no visibility and
		// does not notify a listener.
		setPanelState(PANEL_BUTTONS);

		addView(effectList);
		addView(functionBar);
		
		gridHelper = TileLayout.getInstance(resources);
	}
	
	final void layoutCells() {
	    // The cell count is rows times columns from gridSizes for the current mode; earlier Rect
	    // references stop matching after this reallocation.
	    int count = LayoutConfig.gridSizes[columns][0]*LayoutConfig.gridSizes[columns][1];
        cells = new Rect[count];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new Rect();
        }
        int tileId = 7;
        if (columns == 1) {
            tileId = 3;
        } else if (columns == 2) {
            tileId = 5;
        }
        
        if (gridHelper == null) gridHelper = TileLayout.getInstance(getContext().getResources());
        // Cells fill the view minus the right bar, at full height; for example, a 1920x1080 view
        // with a 160 px bar lays the tiles out in 1760x1080.
        TileLayout.layoutTiles(new Rect(0, 0, getWidth()-getContext().getResources().getDimensionPixelSize(R.dimen.rightbar_width), getHeight()),
                gridHelper.getTile(tileId), cells);
	}
	
	public void setListBackground(Drawable background) {
		effectList.setBackgroundDrawable(background);
		functionBar.findViewById(R.id.functionbar_list).setBackgroundDrawable(background);
	}
	
	public void setPanelState(int target) {
		// Nothing happens when the state is unchanged, so the listener only hears real
		// transitions.
		if (panelState != target) {
			panelState = target;
			if (panelState == PANEL_BUTTONS) {
				effectList.setVisibility(View.INVISIBLE);
				functionBar.setVisibility(View.VISIBLE);
				functionBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_fadein_right2left));
			} else if (panelState == PANEL_LIST) {
				effectList.setVisibility(View.VISIBLE);
				effectList.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_fadein_right2left));
				functionBar.setVisibility(View.INVISIBLE);
				// Schedules one more redraw 450 ms after the list is shown.
				postInvalidateDelayed(450L);
			}
			if (panelListener != null) panelListener.onPanelStateChanged(panelState);
		}
	}
	
	public int getPanelState() {
	    return panelState;
	}
	
	public void setOrientation(int val) {
		if (orientation != val) {
			orientation = val;
			switchCameraButton.rotateTo(val);
			((EffectItemView) functionBar.findViewById(R.id.functionbar_effect_edit)).rotateTo(val);
			((EffectItemView) functionBar.findViewById(R.id.functionbar_multiview_select)).rotateTo(val);
			// The row views are rebuilt so that they are recreated for the new orientation.
			refreshList();
			invalidate();
		}
	}
	
	public void setColumns(int newColumns) {
		if (columns != newColumns) {
			columns = newColumns;
			// Switching modes drops any adapter selection and asks for a new layout.
			refreshAdapter();
	        requestLayout();
		}
	}
	
	public int getColumns() {
	    return columns;
	}

	public void setEffects(ArrayList<EffectItem> effects) {
		adapter.setItems(effects);
        refreshList();
	}
	
	/**
	 * Finds the row for effectId, updates the adapter flags for the move, redraws that row
	 * (animated if asked), then posts a scroll to the row whose id is dstId. If effectId is
	 * missing, the method returns with nothing changed. If several rows match, the last one is
	 * used. scrollDst stays -1 when no row has dstId.
	 */
	public void moveItem(int effectId, int dstId, boolean anim) {
		int position = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			EffectItem item = (EffectItem) adapter.getItem(i);
			if (item == null || item.id != effectId) continue;
			position = i;
		}
		if (position >= 0) {
			adapter.updateFlags(effectId, dstId);
			if (anim) effectList.updateItemWithAnimation(position);
			else effectList.updateItem(position);
		} else return;
		
		int scrollDst = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			EffectItem item = (EffectItem) adapter.getItem(i);
			if (item == null || item.id != dstId) continue;
			scrollDst = i;
			break;
		}
        effectList.postTask(new ScrollToItemTask(this, scrollDst));
	}
	
	/**
	 * Returns the row's top relative to the visible scroll position; for example, a row at 300
	 * with scrollY 120 gives 180. It returns 0 when no row has the id.
	 */
	public int getItemTop(int effectId) {
		int ret = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			EffectItem item = (EffectItem) adapter.getItem(i);
			if (item == null || item.id != effectId) continue;
			
			View v = effectList.getCell(i);
			ret = v.getTop() - effectList.getScrollY();
			break;
		}
		return ret;
	}
	
	public void reset() {
		cancelHide();
		effectListTouch.reset();
		// The icon is restored while selectedCell still holds its index, because the index is
		// cleared below.
		if (selectedCell >= 0) {
			View cell = effectList.getCell(selectedCell);
			cell.findViewById(R.id.effectIcon).setVisibility(View.VISIBLE);
    	}
		if (selectionListener != null) selectionListener.onSelectionCleared();
		refreshAdapter();
		
		touchMode = 0;
		selectedCell = targetCell = -1;
		downX = downY = moveX = moveY = 0;
		scrollOffsetX = scrollOffsetY = 0;
	}
	
	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}
	
	public void setModeListener(ModeListener listener) {
		modeListener = listener;
	}

    /**
     * Clears the adapter selection and redraws the existing rows without rebuilding them.
     */
    final void refreshAdapter() {
        adapter.clearSelection();
        effectList.refreshItems();
    }
	
	void refreshList() { // rebuilds the list's item views from the adapter
	    effectList.setUpdating(true);
	    effectList.removeAllItems();
	    // Rows are built with no convertView, so each call creates new views; null views are
	    // skipped.
	    for (int i = 0; i < adapter.getCount(); ++i) {
	        View child = adapter.getView(i, null, null);
	        if (child != null) {
	            effectList.addItem(child);
	        }
	    }
	    effectList.setUpdating(false);
	    effectList.invalidate();
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercept touches that start on the left/right hit areas
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw screen coordinates are passed to each area. The right area is asked only if the
			// left one did not claim the press.
			if ((leftHitArea != null && leftHitArea.hideIfTouchedOutside((int)ev.getRawX(), (int)ev.getRawY()))
					|| (rightHitArea != null && rightHitArea.hideIfTouchedOutside((int)ev.getRawX(), (int)ev.getRawY()))) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // While the list is open, this view consumes every touch and routes it to handleTouch.
	    if (panelState == PANEL_LIST) {
	        handleTouch(event);
	        return true;
	    }
	    return super.onTouchEvent(event);
	}

    /**
     * Touches on the preview: a drag swaps two tiles, and a tap on a tile asks for it alone, as a
     * selection committed onto itself.
     */
    public void selectView(MotionEvent event) {
        // The tap check runs before handleTouch, because handleTouch's UP branch clears
        // dragActive.
        boolean tap = event.getAction() == MotionEvent.ACTION_UP && !dragActive;
        handleTouch(event);
        if (tap && selectionListener != null) {
            // Cells are recomputed, and the first cell under the release point is committed onto
            // itself; a release outside all cells reports nothing.
            layoutCells();
            for (int i = 0; i < cells.length; i++) {
                if (cells[i].contains((int) event.getX(), (int) event.getY())) {
                    selectionListener.onSelectionCommitted(i, i);
                    break;
                }
            }
        }
    }

    /**
     * Runs the press, drag and release cycle shared by onTouchEvent and selectView.
     */
    public void handleTouch(MotionEvent event) {
        int action = event.getAction();
		
		float x = event.getX();
		float y = event.getY();

        // These deltas are taken from the previous press point; on DOWN they refer to the old
        // press and are not used.
        float dx = x - downX;
        float dy = y - downY;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			
			effectList.getHitRect(hitRect);
			// When the press lands inside the list, hitRect keeps the list's bounds, and the MOVE
			// test below uses those bounds.
			if (hitRect.contains((int)x, (int)y) == false) {
			    dragActive = false;
			    layoutCells();
				// The grid bounds run from the first cell's top-left to the last cell's
				// bottom-right; for example, cells from (0,0) to (1760,1080) give that whole
				// rectangle.
				hitRect.set(cells[0].left, cells[0].top, cells[cells.length-1].right, cells[cells.length-1].bottom);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragActive) {
			    updateTarget((int)x, (int)y);
			    if (selectionListener != null) selectionListener.onSelectionMoved(selectedCell, (int)(x-downX), (int)(y-downY));
			} else if ((Math.abs(dx) >= touchSlop || Math.abs(dy) >= touchSlop) && hitRect.contains((int)x, (int)y)) {
			    // The dragged cell is the one under the press point, not under the current finger.
			    beginDragFromCurrent();
                updateTarget((int)x, (int)y);
                if (selectionListener != null) selectionListener.onSelectionMoved(selectedCell, (int)(x-downX), (int)(y-downY));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragActive) {
				dragActive = false;
				commitSelection();
			} else {
				// A release without a drag counts as a tap, so any pending hide is cancelled
				// first.
				cancelHide();
				if (panelState == PANEL_LIST) {
					// a tap outside the list closes it
					effectList.getHitRect(hitRect);
					// Releasing outside the list returns to the buttons when the move stayed under
					// touchSlop on both axes.
					if (hitRect.contains((int)x, (int)y) == false
							&& (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop)) {
	                    setPanelState(PANEL_BUTTONS);
	                }
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelHide();
			break;
		}
    }

	/**
	 * Maps a menu id to a mode (2-view to 1, 4-view to 2, 9-view to 3), tells the ModeListener,
	 * then rebuilds the list. An unknown id throws, and the message shows the id in hex.
	 */
	public void onModeSelected(int id) {
		switch (id) {
		case R.id.functionbar_multiview_2:
			columns = 1;
			break;
		case R.id.functionbar_multiview_4:
			columns = 2;
			break;
		case R.id.functionbar_multiview_9:
			columns = 3;
			break;
		default:
			throw new RuntimeException("Unknown id as 0x" + Integer.toHexString(id));
	    }
		if (modeListener != null) modeListener.onModeChanged(columns);
		refreshList();
	}
	
    /**
     * A negative position hit-tests the press point and leaves -1 if no cell holds it. Otherwise
     * the given cell is taken and the press point moves to its centre.
     */
    private void selectCell(int position) {
        layoutCells();
        if (position < 0) {
            selectedCell = -1;
            for (int i = 0; i < cells.length; i++) {
                if (cells[i].contains((int)downX, (int)downY)) {
                    selectedCell = i;
                    break;
                }
            }
        } else {
            selectedCell = position;
            Rect r = cells[selectedCell];
            // For example, a cell at (0,0,200,100) moves the press point to (100,50), so the later
            // move offsets start from the cell centre.
            downX = r.centerX();
            downY = r.centerY();
        }
    }

    private void commitSelection() {
        if (selectionListener != null ) {
            // A drop is committed only when both the source and the target cell are known;
            // otherwise the selection is cleared.
            if (selectedCell >= 0 && targetCell >= 0) {
                selectionListener.onSelectionCommitted(selectedCell, targetCell);
            } else {
                selectionListener.onSelectionCleared();
            }
        }
        selectedCell = -1;
        targetCell = -1;
    }

    private void updateTarget(int x, int y) {
        int position = -1;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].contains(x, y)) {
                position = i;
                break;
            }
        }
        // The listener hears only real target changes, including moving off the grid to -1.
        if (targetCell != position) {
            targetCell = position;
            if (selectionListener != null) selectionListener.onTargetChanged(targetCell);
        }
    }

	/**
	 * Removes the pending hide callback, if hideTask is set.
	 */
	private void cancelHide() {
        if (hideTask != null) {
            removeCallbacks(hideTask);
        }
    }

	public void beginDragAtCell(int position) {
        beginDrag(position);
    }

    final void beginDragFromCurrent() {
        beginDrag(-1);
    }

    /**
     * The cell is chosen before the drag flag is set, so selectedCell and the press point are
     * ready for the next MOVE.
     */
    private void beginDrag(int position) {
        selectCell(position);
        touchMode = 1;
        dragActive = true; 
        invalidate();
    }
}
