/*
 * Popup button listener whose popup is the palette layer's right hit area.
 */
package com.prinedex.ncam;

class MultiviewTouchListener extends PopupButtonTouchListener {

	final EffectPaletteLayer layer;

	MultiviewTouchListener(EffectPaletteLayer layer) {
		this.layer = layer;
	}

	@Override
	HitArea getHitArea() {
		return layer.rightHitArea;
	}
}
