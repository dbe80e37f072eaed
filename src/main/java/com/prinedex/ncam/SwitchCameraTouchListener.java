/*
 * Popup button listener whose popup is the palette layer's left hit area.
 */
package com.prinedex.ncam;

class SwitchCameraTouchListener extends PopupButtonTouchListener {

	final EffectPaletteLayer layer;

	SwitchCameraTouchListener(EffectPaletteLayer layer) {
		this.layer = layer;
	}

	@Override
	HitArea getHitArea() {
		return layer.leftHitArea;
	}
}
