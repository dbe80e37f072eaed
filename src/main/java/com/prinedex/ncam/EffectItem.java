package com.prinedex.ncam;

import android.graphics.drawable.Drawable;

/**
 * An effect in the palette. A set bit (1 << columns * 4) in flags hides it for that layout mode.
 */
public class EffectItem {

	public final int id;
	public int flags;
	public final Drawable icon;
	public boolean checked;

	public EffectItem(int id, Drawable icon) {
		this.id = id;
		this.icon = icon;
	}
}
