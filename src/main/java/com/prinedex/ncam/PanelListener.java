/*
 * Callback for a panel's state, given as an int.
 */
package com.prinedex.ncam;

public interface PanelListener {

	void onPanelStateChanged(int state);
}
