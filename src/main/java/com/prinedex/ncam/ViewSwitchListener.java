package com.prinedex.ncam;

/**
 * Told of the switches between the tile grid and one tile alone: from is 1 when the tile alone is
 * showing, 2 when a switch to tile to is asked for, and 3 when the grid is back.
 */
public interface ViewSwitchListener {

	void onViewSwitched(int from, int to);
}
