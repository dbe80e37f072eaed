/*
 * Tells the listener it was given that the camera has opened. It does this when posted to the
 * thread that should hear it.
 */
package com.prinedex.ncam;

class CameraOpenedRunnable implements Runnable {

	final CameraHolder holder;
	private final CameraHolderListener listener;

	CameraOpenedRunnable(CameraHolder holder, CameraHolderListener listener) {
		this.holder = holder;
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.onCameraOpened();
	}
}
