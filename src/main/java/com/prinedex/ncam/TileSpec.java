package com.prinedex.ncam;

/**
 * One tile grid of TileLayout: its kind, the gap between tiles and the paddings around them.
 */
public class TileSpec {

	public final int kind;
	public final int gap;
	public final int xStartPadding, xEndPadding, yStartPadding, yEndPadding;

	public TileSpec(int kind, int gap, int xStartPadding, int xEndPadding, int yStartPadding, int yEndPadding) {
		this.kind = kind;
		this.gap = gap;
		this.xStartPadding = xStartPadding;
		this.xEndPadding = xEndPadding;
		this.yStartPadding = yStartPadding;
		this.yEndPadding = yEndPadding;
	}
}
