/*
 * Exercises the effect palette: the layer inflated from the main layout at 640x360 with five
 * effects, its adapter and effect list, the tile layout math, the hint row, the item views and the
 * rotation animator. A Recorder registered as selection and mode listener turns each reported
 * event into a string. Tests then drive touches or calls into the layer and compare the recorded
 * sequence. The setup marks effect 0 as shown on the tiles, so the adapter hides it from the list.
 * Private fields are read or set by reflection to check animation times and drawing at a turned
 * orientation.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.gaoguai.ncam.magic.R;
import com.prinedex.tiffany.widget.RotationAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectPaletteTest {

    /** Records what the palette reports. */
    static class Recorder implements SelectionListener, ModeListener {
        final List<String> calls = new ArrayList<String>();

        public void onSelectionCleared() { calls.add("cleared"); }
        public void onSelectionMoved(int cell, int dx, int dy) { }
        public void onSelectionCommitted(int from, int to) { calls.add("committed " + from + " " + to); }
        public void onTargetChanged(int cell) { calls.add("target " + cell); }
        public void onDragMoved(int effectId, int x, int y, int width, int height) { }
        public void onDropped(int effectId, float x, float y, boolean moved) { calls.add("dropped " + effectId); }
        public void onTouchFinished() { calls.add("finished"); }
        public void onModeChanged(int columns) { calls.add("mode " + columns); }
    }

    private final Recorder recorder = new Recorder();
    private View root;
    private EffectPaletteLayer layer;
    /**
     * Effects with ids 0 to 4, one per icon, in id order.
     */
    private final ArrayList<EffectItem> items = new ArrayList<EffectItem>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        root = LayoutInflater.from(context).inflate(R.layout.main, null);
        layer = (EffectPaletteLayer) root.findViewById(R.id.effect_layout);
        layer.setSelectionListener(recorder);
        layer.setModeListener(recorder);
        int[] icons = {R.drawable.fx_none, R.drawable.fx_sketch, R.drawable.fx_hatching, R.drawable.fx_rainbow, R.drawable.fx_retro};
        for (int i = 0; i < icons.length; i++) {
            items.add(new EffectItem(i, context.getResources().getDrawable(icons[i])));
        }
        // Multiplication binds tighter than the shift, so this is 1 << 8, bit 8, the value 256.
        items.get(0).flags = 1 << 2 * 4; // effect 0 is on the tiles of the 2 x 2 grid
        layer.setEffects(items);
        // Laid out once here, so tests can hit views by pixel coordinates.
        layout();
    }

    /**
     * Exact 640x360 specs fix the positions that the touch coordinates and the hint row assertions
     * depend on.
     */
    private void layout() {
        root.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 640, 360);
    }

    /**
     * Events go straight to the effect list in its own coordinates, each stamped with the current
     * uptime.
     */
    private void touchList(int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        layer.effectList.dispatchTouchEvent(event);
    }

    /**
     * In a 300x100 area, the first spec gives two tiles 137 px wide, starting at 10 with a 5 px
     * gap (10 + 137 = 147, 147 + 5 = 152, 152 + 137 = 289), and the third Rect stays empty. The
     * second spec, reusing the same Rects, makes tile 8 the bottom right 100 px square of a
     * 300x300 area.
     */
    @Test
    public void tilesAreLaidOutAsTheCommentSays() {
        Rect[] tiles = {new Rect(), new Rect(), new Rect(), new Rect(), new Rect(), new Rect(), new Rect(), new Rect(), new Rect()};
        TileLayout.layoutTiles(new Rect(0, 0, 300, 100), new TileSpec(2, 5, 10, 10, 0, 0), tiles);
        assertEquals(new Rect(10, 0, 147, 100), tiles[0]);
        assertEquals(new Rect(152, 0, 289, 100), tiles[1]);
        assertEquals(new Rect(), tiles[2]);

        TileLayout.layoutTiles(new Rect(0, 0, 300, 300), new TileSpec(7, 0, 0, 0, 0, 0), tiles);
        assertEquals(new Rect(200, 200, 300, 300), tiles[8]);
    }

    /**
     * Effect 0 is on the tiles, so the list shows four cells starting with effect 1. After
     * moveItem(1, 0, false), the adapter still counts 4 but the list has 3 cells, with effect 0
     * back at the front before effect 2. Positions past the end give null items and null views,
     * and the nine-tile mode counts all five effects.
     */
    @Test
    public void adapterHidesTheSelectedEffectAndShowsTheOneItReplaced() {
        layer.setEffects(items); // the list that it holds, once more
        assertEquals(4, layer.effectList.getCellCount());
        assertEquals(1, ((EffectItem) layer.adapter.getItem(0)).id);
        layer.moveItem(1, 0, false);
        assertEquals(4, layer.adapter.getCount());
        assertEquals(3, layer.effectList.getCellCount());
        assertEquals(0, ((EffectItem) layer.adapter.getItem(0)).id);
        assertEquals(2, ((EffectItem) layer.adapter.getItem(1)).id);
        assertNull(layer.adapter.getItem(4));
        assertNull(layer.adapter.getView(4, null, null));

        layer.onModeSelected(R.id.functionbar_multiview_9);
        assertEquals(5, layer.adapter.getCount());
    }

    /**
     * A press at (590, 30) lands on the first list cell; the 30 px move left reports target -1,
     * and releasing at (100, 100) over tile 0 drops effect 1 there. The first cell's icon is then
     * visible and unchecked. The second gesture only moves 30 px and ends on the list, so it
     * reports no tile and no drop.
     */
    @Test
    public void anEffectDraggedOntoATileIsDroppedThereAndTheIconRestsAgain() {
        layer.setPanelState(EffectPaletteLayer.PANEL_LIST);
        layout();
        touchList(MotionEvent.ACTION_DOWN, 590, 30);
        touchList(MotionEvent.ACTION_MOVE, 560, 30);
        touchList(MotionEvent.ACTION_MOVE, 100, 100);
        touchList(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(Arrays.asList("target -1", "target 0", "dropped 1", "finished"), recorder.calls);
        EffectItemView icon = (EffectItemView) layer.effectList.getCell(0);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(!icon.isChecked());

        recorder.calls.clear();
        touchList(MotionEvent.ACTION_DOWN, 590, 30);
        touchList(MotionEvent.ACTION_MOVE, 560, 30);
        touchList(MotionEvent.ACTION_UP, 560, 30);
        assertEquals(Arrays.asList("target -1", "finished"), recorder.calls);
    }

    /**
     * Multiview ids map to column counts, 2 to 1, 4 to 2 and 9 to 3, and the last mode stays
     * current; any other id throws.
     */
    @Test
    public void multiviewIdsMapToColumnsAndOthersThrow() {
        layer.onModeSelected(R.id.functionbar_multiview_2);
        layer.onModeSelected(R.id.functionbar_multiview_4);
        layer.onModeSelected(R.id.functionbar_multiview_9);
        assertEquals(Arrays.asList("mode 1", "mode 2", "mode 3"), recorder.calls);
        assertEquals(3, layer.getColumns());
        try {
            layer.onModeSelected(R.id.effect_layout);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    /**
     * In the default grid, (100, 100) is tile 0, (400, 100) is tile 1 and (400, 300) is tile 3. A
     * press on tile 0 moved and released on tile 1 reports target 1 and commits 0 to 1. A press on
     * tile 0 released on tile 3 without a move commits 3 to 3, with from equal to to.
     */
    @Test
    public void previewTouchesSwapTilesOrAskForATileAlone() {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        layer.selectView(down);
        layer.selectView(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 400, 100, 0));
        layer.selectView(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 100, 0));
        // a tap where the hidden effect list lies, off the tiles, right after a drag: nothing
        layer.selectView(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 590, 30, 0));
        layer.selectView(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 590, 30, 0));
        layer.selectView(down);
        layer.selectView(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 300, 0));
        assertEquals(Arrays.asList("target 1", "committed 0 1", "committed 3 3"), recorder.calls);
    }

    /**
     * The row is 544 wide. Three visible items start 112 px apart, at 120, 232 and 344. With the
     * middle one gone, the other two start 128 px apart, at 168 and 296, so the gap depends on how
     * many items are visible.
     */
    @Test
    public void hintRowCentresVisibleItemsWithTheGapForTheirCount() {
        InteractionHintLayout row = (InteractionHintLayout) root.findViewById(R.id.hint_row);
        assertEquals(544, row.getWidth());
        assertEquals(120, row.getChildAt(0).getLeft());
        assertEquals(232, row.getChildAt(1).getLeft());
        assertEquals(344, row.getChildAt(2).getLeft());

        row.getChildAt(1).setVisibility(View.GONE);
        // A new layout pass is needed before the GONE child drops out of the positions.
        layout();
        assertEquals(168, row.getChildAt(0).getLeft());
        assertEquals(296, row.getChildAt(2).getLeft());
    }

    /**
     * The loop draws an item once without a default icon and once with one, each unselected and
     * then selected; these draws only have to finish without throwing. The padded view is turned
     * to 270 through its private orientation field and must leave a non-transparent pixel at (144,
     * 160), that is 200 - 8 - 48 by 200 - 8 - 32.
     */
    @Test
    public void itemViewsDrawWithOneOrNoIconAndPadTurnedContent() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (String icon : new String[] {null, "@drawable/fx_none_off"}) {
            AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.iconPosition, "0")
                    .addAttribute(R.attr.stateDrawable, "@drawable/fx_none").addAttribute(R.attr.itemBackground, "@drawable/fx_none_off");
            if (icon != null) attrs.addAttribute(R.attr.iconDefault, icon);
            EffectItemView view = new EffectItemView(context, attrs.build());
            view.layout(0, 0, 96, 128);
            view.draw(new Canvas(bitmap));
            view.setIconSelected(true);
            view.draw(new Canvas(bitmap));
        }

        EffectItemView padded = new EffectItemView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.stateDrawable, "@drawable/fx_none")
                .addAttribute(R.attr.contentPaddingLeft, "8px").addAttribute(R.attr.contentPaddingTop, "8px").build());
        padded.layout(0, 0, 200, 200);
        ReflectionHelpers.setField(padded, "orientation", 270);
        // Clears the pixels left by the earlier draws, so the alpha check sees only the padded
        // view.
        bitmap.eraseColor(0);
        padded.draw(new Canvas(bitmap));
        // turned about the centre of its place 8 px in from the right and bottom edges
        assertTrue(Color.alpha(bitmap.getPixel(200 - 8 - 48, 200 - 8 - 32)) > 0);
    }

    /**
     * A turn to 270 sets a 500 ms animation, and asking again for the same angle keeps the start
     * time. Interpolation takes the shorter arc: halfway from 0 to 270 is 315, 45 degrees back,
     * and halfway from 350 to 10 is 0. Progress is clamped to 1 after the end and is 0.5 at 250 of
     * 500 ms.
     */
    @Test
    public void rotateToTurnsOver500msTheShortWayRound() {
        EffectItemView button = (EffectItemView) layer.findViewById(R.id.functionbar_switch_camera);
        button.rotateTo(270);
        long start = ReflectionHelpers.getField(button, "animStartTime");
        long end = ReflectionHelpers.getField(button, "animEndTime");
        assertEquals(500, end - start);
        button.rotateTo(270);
        assertEquals(start, (long) ReflectionHelpers.getField(button, "animStartTime"));

        RotationAnimator animator = new RotationAnimator();
        assertEquals(315, animator.interpolateOrientation(0, 270, 0.5f));
        assertEquals(0, animator.interpolateOrientation(350, 10, 0.5f));
        assertEquals(1f, RotationAnimator.computeProgress(end + 10, start, end), 0f);
        assertEquals(0.5f, RotationAnimator.computeProgress(start + 250, start, end), 0f);
    }
}
