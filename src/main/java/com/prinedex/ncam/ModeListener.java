/*
 * Callback for a change of mode, given as a column count.
 */
package com.prinedex.ncam;

public interface ModeListener {

	void onModeChanged(int columns);
}
