/*
 * Implements CameraHolderListener for MainActivity. The camera's events become numbered empty
 * messages for the activity's handler, and frames tick the preview stat and ask the surface view
 * to render. It also answers the holder's questions from the activity's live state.
 */
package com.prinedex.ncam;

/**
 * The activity's CameraHolderListener: it shows the chosen preview size, hands the camera's news
 * to the activity's handler and counts the frames.
 */
class PreviewSizeSetter implements CameraHolderListener {

    final MainActivity activity;

    PreviewSizeSetter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewSizeSelected(int width, int height, boolean optimal) {
        // runOnUiThread runs the toast at once if already on the UI thread, otherwise posts it
        // there.
        activity.runOnUiThread(new PreviewSizeToast(this, optimal, width, height));
    }

    @Override
    public void onCameraOpened() {
        activity.handler.sendEmptyMessage(3);
    }

    @Override
    public void onOptionsApplied() {
        activity.handler.sendEmptyMessage(51);
    }

    @Override
    public void onFrameAvailable() {
        activity.frameStats.getStat(StatType.PREVIEW).tick();
        activity.surfaceView.requestRender();
    }

    @Override
    public void onStateChanged() {
        // Only a failed preview is reported; any other state sends nothing.
        if (CameraHolder.getInstance().getState() == PreviewState.PREVIEW_FAILED) {
            activity.handler.sendEmptyMessage(52);
        }
    }

    @Override
    public boolean canStartPreview() {
        // Preview may start only while the renderer takes its input from the camera and the
        // activity is resumed.
        return activity.effectRenderer.isCameraSource() && activity.resumed;
    }

    @Override
    public boolean usesOwnBuffers() {
        return false;
    }

    @Override
    public int getPreviewHeight() {
        int height = activity.surfaceView.getHeight();
        // A height of 0, as before the view's first layout, is reported as -1.
        return height > 0 ? height : -1;
    }

    @Override
    public int getDisplayRotation() {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }
}
