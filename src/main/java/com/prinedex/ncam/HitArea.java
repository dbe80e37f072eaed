package com.prinedex.ncam;

/**
 * A popup opened from a button: shown on the button's touch, following the finger, and hidden by a
 * touch outside it.
 */
public interface HitArea {

	/** Hides the popup when it is shown and (x, y), raw screen coordinates, lie outside it. */
	boolean hideIfTouchedOutside(int x, int y);

	void setPopupVisible(int visibility);

	/** A move or release of the finger at (x, y) relative to the button. */
	void onDragMove(int action, int x, int y);
}
