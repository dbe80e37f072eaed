/*
 * When run, tells the holder's current listener, if its reference still yields one, that options
 * were applied.
 */
package com.prinedex.ncam;

class OptionsAppliedRunnable implements Runnable {

	final CameraHolder holder;

	OptionsAppliedRunnable(CameraHolder holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		CameraHolderListener listener = holder.listenerRef.get();
		if (listener != null) {
			listener.onOptionsApplied();
		}
	}
}
