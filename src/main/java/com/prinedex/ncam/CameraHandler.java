package com.prinedex.ncam;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**
 * Runs CameraHolder's requests on its camera thread: 1 release, 3 start the preview (arg1 is the
 * camera id, -1 keeps the current one), 4 stop the preview, 7 set the preview texture.
 */
class CameraHandler extends Handler {

	final CameraHolder holder;

	CameraHandler(CameraHolder holder, Looper looper) {
		super(looper);
		this.holder = holder;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			release();
			break;
		case 3:
			if (msg.arg1 >= 0 && msg.arg1 != holder.cameraId) {
				release();
				holder.cameraId = msg.arg1;
			}
			holder.startPreviewSafely();
			break;
		case 4:
			holder.stopPreview();
			break;
		case 7:
			if (holder.camera != null) {
				try {
					holder.camera.setPreviewTexture((SurfaceTexture) msg.obj);
				} catch (IOException e) {
					Log.e("NemusCamera.CameraHandler", "setPreviewTexture failed", e);
				}
			}
			break;
		}
	}

	private void release() {
		if (holder.camera != null) {
			holder.users = 0;
			holder.releaseCamera();
		}
	}
}
