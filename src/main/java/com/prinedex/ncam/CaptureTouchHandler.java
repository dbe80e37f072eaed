/*
 * A popup-button touch listener whose hit area is the capture layer's touch interceptor.
 */
package com.prinedex.ncam;

class CaptureTouchHandler extends PopupButtonTouchListener {

	final CaptureLayer layer;

	CaptureTouchHandler(CaptureLayer layer) {
		this.layer = layer;
	}

	@Override
	HitArea getHitArea() {
		return layer.touchInterceptor;
	}
}
