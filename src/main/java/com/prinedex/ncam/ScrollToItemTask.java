package com.prinedex.ncam;

import android.view.View;

/**
 * Scrolls the effect list to the item at a position; -1 scrolls nowhere.
 */
class ScrollToItemTask implements Runnable {

	final EffectPaletteLayer layer;
	private final int position;

	ScrollToItemTask(EffectPaletteLayer layer, int position) {
		this.layer = layer;
		this.position = position;
	}

	@Override
	public void run() {
		View cell = position < 0 ? null : layer.effectList.getCell(position);
		if (cell != null) {
			layer.effectList.smoothScrollTo(0, cell.getTop());
		}
	}
}
