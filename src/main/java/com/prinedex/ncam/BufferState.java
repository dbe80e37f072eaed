/*
 * The states that a preview frame buffer can wait in, one queue each in BufferManager.
 */
package com.prinedex.ncam;

public enum BufferState {
	IDLE, PREVIEW_WAIT
}
