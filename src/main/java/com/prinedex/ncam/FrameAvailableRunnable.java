/*
 * Passes a new-frame notice to the holder's listener, read through its reference at run time. If
 * no listener is left, the notice is dropped.
 */
package com.prinedex.ncam;

class FrameAvailableRunnable implements Runnable {

	final CameraHolder holder;

	FrameAvailableRunnable(CameraHolder holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		CameraHolderListener listener = holder.listenerRef.get();
		if (listener != null) {
			listener.onFrameAvailable();
		}
	}
}
