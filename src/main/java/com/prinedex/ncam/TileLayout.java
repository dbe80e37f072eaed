/*
 * Builds pixel specs for grids of tiles from dimension resources and lays rectangles out in a bar
 * using them. The constructor reads a gap and four paddings for each of eight kinds and caches
 * them in a singleton, which getTile searches by kind. layoutTiles maps a kind to a grid shape,
 * splits the bar's size evenly after paddings and gaps, and writes each tile's bounds into
 * rectangles the caller supplies. The dimensions come from the first Resources passed to
 * getInstance and are never reloaded.
 */
package com.prinedex.ncam;

import android.content.res.Resources;
import android.graphics.Rect;

import com.gaoguai.ncam.magic.R;

import java.util.ArrayList;

public class TileLayout {
    private final TileSpec[] tiles;
    private static TileLayout instance = null;
    
    /**
     * Not synchronized. The resources argument is used only on the first call, so later calls get
     * the cached specs even after a configuration change.
     */
    public static TileLayout getInstance(Resources resources) {
        if (instance == null) {
            instance = new TileLayout(resources);
        }
        return instance;
    }
    
    /**
     * Kinds run from 0 to 7 in pairs for 1x1, 2x1, 2x2 and 3x3 grids. Even kinds read the _normal
     * dimensions and odd kinds the _edit ones.
     */
    private TileLayout(Resources resources) {
        ArrayList<TileSpec> tiles = new ArrayList<TileSpec>();
        
        // 1x1 normal tile layout
        {
            int offset_x_start = resources.getDimensionPixelSize(R.dimen.tile_1x1_x_start_padding_normal);
            int offset_x_end = resources.getDimensionPixelSize(R.dimen.tile_1x1_x_end_padding_normal);
            int offset_y_start = resources.getDimensionPixelSize(R.dimen.tile_1x1_y_start_padding_normal);
            int offset_y_end = resources.getDimensionPixelSize(R.dimen.tile_1x1_y_end_padding_normal);
            // A single tile has no space between tiles, so the 1x1 specs use a gap of 0.
            tiles.add(new TileSpec(0, 
                                0,
                                offset_x_start,
                                offset_x_end,
                                offset_y_start,
                                offset_y_end));
        }
        
        // 1x1 edit tile layout
        {
            int offset_x_start = resources.getDimensionPixelSize(R.dimen.tile_1x1_x_start_padding_edit);
            int offset_x_end = resources.getDimensionPixelSize(R.dimen.tile_1x1_x_end_padding_edit);
            int offset_y_start = resources.getDimensionPixelSize(R.dimen.tile_1x1_y_start_padding_edit);
            int offset_y_end = resources.getDimensionPixelSize(R.dimen.tile_1x1_y_end_padding_edit);
            tiles.add(new TileSpec(1, 
                                0,
                                offset_x_start,
                                offset_x_end,
                                offset_y_start,
                                offset_y_end));
        }
        
        // 2x1 tile layout
        {
            int gap = resources.getDimensionPixelSize(R.dimen.tile_2x1_gap_normal);
            int offset_x_start = resources.getDimensionPixelSize(R.dimen.tile_2x1_x_start_padding_normal);
            int offset_x_end = resources.getDimensionPixelSize(R.dimen.tile_2x1_x_end_padding_normal);
            int offset_y_start = resources.getDimensionPixelSize(R.dimen.tile_2x1_y_start_padding_normal);
            int offset_y_end = resources.getDimensionPixelSize(R.dimen.tile_2x1_y_end_padding_normal);
            tiles.add(new TileSpec(2, 
                                gap,
                                offset_x_start,
                                offset_x_end,
                                offset_y_start,
                                offset_y_end));
        }
        
        // 2x1 tile layout
        {
            int gap = resources.getDimensionPixelSize(R.dimen.tile_2x1_gap_edit);
            int offset_x_start = resources.getDimensionPixelSize(R.dimen.tile_2x1_x_start_padding_edit);
            int offset_x_end = resources.getDimensionPixelSize(R.dimen.tile_2x1_x_end_padding_edit);
            int offset_y_start = resources.getDimensionPixelSize(R.dimen.tile_2x1_y_start_padding_edit);
            int offset_y_end = resources.getDimensionPixelSize(R.dimen.tile_2x1_y_end_padding_edit);
            tiles.add(new TileSpec(3, 
                                gap,
                                offset_x_start,
                                offset_x_end,
                                offset_y_start,
                                offset_y_end));
        }
        
        // 2X2 tile layout
        {
            int gap = resources.getDimensionPixelSize(R.dimen.tile_2x2_gap_normal);
            int offset_x_start = resources.getDimensionPixelSize(R.dimen.tile_2x2_x_start_padding_normal);
            int offset_x_end = resources.getDimensionPixelSize(R.dimen.tile_2x2_x_end_padding_normal);
            int offset_y_start = resources.getDimensionPixelSize(R.dimen.tile_2x2_y_start_padding_normal);
            int offset_y_end = resources.getDimensionPixelSize(R.dimen.tile_2x2_y_end_padding_normal);
            tiles.add(new TileSpec(4, 
                                gap,
                                offset_x_start,
                                offset_x_end,
                                offset_y_start,
                                offset_y_end));
        }
        
        // 2x2 tile layout
        {
            int gap = resources.getDimensionPixelSize(R.dimen.tile_2x2_gap_edit);
            int offset_x_start = resources.getDimensionPixelSize(R.dimen.tile_2x2_x_start_padding_edit);
            int offset_x_end = resources.getDimensionPixelSize(R.dimen.tile_2x2_x_end_padding_edit);
            int offset_y_start = resources.getDimensionPixelSize(R.dimen.tile_2x2_y_start_padding_edit);
            int offset_y_end = resources.getDimensionPixelSize(R.dimen.tile_2x2_y_end_padding_edit);
            tiles.add(new TileSpec(5, 
                                gap,
                                offset_x_start,
                                offset_x_end,
                                offset_y_start,
                                offset_y_end));
        }
        
        // 3X3 tile layout
        {
            int gap = resources.getDimensionPixelSize(R.dimen.tile_3x3_gap_normal);
            int offset_x_start = resources.getDimensionPixelSize(R.dimen.tile_3x3_x_start_padding_normal);
            int offset_x_end = resources.getDimensionPixelSize(R.dimen.tile_3x3_x_end_padding_normal);
            int offset_y_start = resources.getDimensionPixelSize(R.dimen.tile_3x3_y_start_padding_normal);
            int offset_y_end = resources.getDimensionPixelSize(R.dimen.tile_3x3_y_end_padding_normal);
            tiles.add(new TileSpec(6, 
                                gap,
                                offset_x_start,
                                offset_x_end,
                                offset_y_start,
                                offset_y_end));
        }
        
        // 3X3 tile layout
        {
            int gap = resources.getDimensionPixelSize(R.dimen.tile_3x3_gap_edit);
            int offset_x_start = resources.getDimensionPixelSize(R.dimen.tile_3x3_x_start_padding_edit);
            int offset_x_end = resources.getDimensionPixelSize(R.dimen.tile_3x3_x_end_padding_edit);
            int offset_y_start = resources.getDimensionPixelSize(R.dimen.tile_3x3_y_start_padding_edit);
            int offset_y_end = resources.getDimensionPixelSize(R.dimen.tile_3x3_y_end_padding_edit);
            tiles.add(new TileSpec(7, 
                                gap,
                                offset_x_start,
                                offset_x_end,
                                offset_y_start,
                                offset_y_end));
        }
        
        // The array keeps insertion order, so index and kind match from 0 to 7.
        this.tiles = tiles.toArray(new TileSpec[0]);
    }
    
    /**
     * A linear scan over the eight specs that returns null for any kind outside 0 to 7.
     */
    public TileSpec getTile(int kind) {
        for (TileSpec tile : this.tiles) {
            if (tile.kind == kind)
                return tile;
        }
        return null;
    }
    
    /**
     * The caller's Rect array must hold at least rows*cols entries and is filled in row-major
     * order at index row*cols+col. Kinds 6, 7 and any other value fall to the default 3x3 grid.
     * Coordinates start at the paddings, not at barBound.left or top, so the rectangles are
     * relative to the bar's own origin.
     */
    public static void layoutTiles(Rect barBound, TileSpec tileLayout, Rect[] tiles) {
        int gap = tileLayout.gap;
        int cols, rows;
        switch (tileLayout.kind) {
        case 0:
        case 1:
            rows = 1;
            cols = 1;
            break;
        case 2:
        case 3:
            rows = 1;
            cols = 2;
            break;
        case 4:
        case 5:
            rows = 2;
            cols = 2;
            break;
        default:
            rows = 3;
            cols = 3;
        }
        
        int tile_width, tile_height;
        // Integer division drops the remainder, which ends up beyond the last tile. For a width of
        // 300, paddings of 10 and 10, two columns and a gap of 8, each tile is (300-20-8)/2 = 136
        // wide.
        tile_width = (barBound.width() - tileLayout.xStartPadding - tileLayout.xEndPadding - (cols-1) * gap) / cols;
        tile_height = (barBound.height() - tileLayout.yStartPadding - tileLayout.yEndPadding - (rows-1) * gap) / rows;
        
        // Each step moves by one tile plus one gap. In the example the columns cover 10 to 146 and
        // 154 to 290, and the 10-pixel end padding reaches exactly 300.
        for (int y = tileLayout.yStartPadding, row = 0; row < rows; row++, y += tile_height + gap) {
            for (int x = tileLayout.xStartPadding, col = 0; col < cols; col++, x += tile_width + gap) {
                // Existing Rect objects are overwritten in place, and none are allocated.
                Rect rect = tiles[row * cols + col];
                rect.left = x;
                rect.top = y;
                rect.right = rect.left + tile_width;
                rect.bottom = rect.top + tile_height;
            }
        }
    }
}
