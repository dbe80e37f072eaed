package com.prinedex.ncam;

import android.content.res.Resources;

import com.gaoguai.ncam.magic.R;

public class LayoutConfig {

	/** Columns and rows of the grid, indexed by the layout mode (columns): 1, 2, 4 or 9 tiles. */
	public static final int[][] gridSizes = { {1, 1}, {2, 1}, {2, 2}, {3, 3} };

	/** The layout mode the app starts in. */
	public static int getLayoutMode(Resources resources) {
		return resources.getInteger(R.integer.default_layout_mode);
	}
}
