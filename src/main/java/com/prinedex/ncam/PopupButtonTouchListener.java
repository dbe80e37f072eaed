package com.prinedex.ncam;

import android.view.MotionEvent;
import android.view.View;

/**
 * A button that opens a popup: a touch down shows it, and the finger's moves and release, relative
 * to the button, go to it.
 */
abstract class PopupButtonTouchListener implements View.OnTouchListener {

	abstract HitArea getHitArea();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HitArea popup = getHitArea();
		if (popup == null) return false;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			popup.setPopupVisible(View.VISIBLE);
		} else {
			popup.onDragMove(action, (int) event.getX(), (int) event.getY());
		}
		return true;
	}
}
