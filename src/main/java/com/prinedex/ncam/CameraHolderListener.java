package com.prinedex.ncam;

/**
 * What CameraHolder asks of and tells its user. Open and options-applied arrive on the thread that
 * created the holder, state changes on the camera thread and frames on the preview callback thread.
 */
public interface CameraHolderListener {

	void onStateChanged();

	void onCameraOpened();

	void onOptionsApplied();

	void onFrameAvailable();

	void onPreviewSizeSelected(int width, int height, boolean optimal);

	/** The height of the preview view, or -1 to choose the size without it. */
	int getPreviewHeight();

	boolean canStartPreview();

	boolean usesOwnBuffers();

	/** One of the Surface.ROTATION_ constants. */
	int getDisplayRotation();
}
