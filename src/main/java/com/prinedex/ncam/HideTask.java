package com.prinedex.ncam;

/**
 * Returns the effect palette to its buttons.
 */
class HideTask implements Runnable {

	final EffectPaletteLayer layer;

	HideTask(EffectPaletteLayer layer) {
		this.layer = layer;
	}

	@Override
	public void run() {
		layer.setPanelState(EffectPaletteLayer.PANEL_BUTTONS);
	}
}
