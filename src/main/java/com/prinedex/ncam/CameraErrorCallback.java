package com.prinedex.ncam;

import android.hardware.Camera;

/**
 * A camera error marks the preview failed (or the media server dead) and tells the listener.
 */
class CameraErrorCallback implements Camera.ErrorCallback {

	final CameraHolder holder;

	CameraErrorCallback(CameraHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onError(int error, Camera camera) {
		holder.state = error == Camera.CAMERA_ERROR_SERVER_DIED
				? PreviewState.MEDIA_SERVER_DIED : PreviewState.PREVIEW_FAILED;
		CameraHolderListener listener = holder.listenerRef.get();
		if (listener != null) {
			listener.onStateChanged();
		}
	}
}
