/*
 * Keys of the frame statistics; PreviewSizeSetter ticks PREVIEW.
 */
package com.prinedex.ncam;

public enum StatType {
	PREVIEW, CONVERT, TEXTURE_UPLOAD, DRAW
}
