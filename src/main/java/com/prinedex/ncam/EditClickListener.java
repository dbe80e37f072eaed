/*
 * A click on the attached view sets the effect palette's panel state to PANEL_LIST, and HideTask
 * later sets it back to the buttons.
 */
package com.prinedex.ncam;

import android.view.View;

/**
 * Opens the effect list.
 */
class EditClickListener implements View.OnClickListener {

	final EffectPaletteLayer layer;

	EditClickListener(EffectPaletteLayer layer) {
		this.layer = layer;
	}

	@Override
	public void onClick(View v) {
		layer.setPanelState(EffectPaletteLayer.PANEL_LIST);
	}
}
