package com.prinedex.ncam;

/**
 * The preview state of the camera device held by CameraHolder.
 */
public enum PreviewState {
	IDLE, PREVIEWING, PREVIEW_FAILED, MEDIA_SERVER_DIED
}
