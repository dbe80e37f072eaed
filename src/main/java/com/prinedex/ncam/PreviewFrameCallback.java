/*
 * Camera preview callback that hands each frame's bytes and camera on to the CameraHolder.
 */
package com.prinedex.ncam;

import android.hardware.Camera;

class PreviewFrameCallback implements Camera.PreviewCallback {

	final CameraHolder holder;

	PreviewFrameCallback(CameraHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		holder.onPreviewFrame(data, camera);
	}
}
