package com.prinedex.ncam;

import android.hardware.Camera;

public class Util {

	public static void assertTrue(boolean condition) {
		if (!condition) {
			throw new AssertionError();
		}
	}

	/**
	 * Turns the preview to the display: rotation is a Surface.ROTATION_ constant, and the front
	 * camera's preview is mirrored.
	 */
	public static void setCameraDisplayOrientation(int rotation, int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = rotation * 90;
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}
}
