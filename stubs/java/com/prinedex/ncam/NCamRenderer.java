package com.prinedex.ncam;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the native GL renderer, which is not part of this project. It draws nothing: it
 * takes the waiting camera frames back to the pool, counts them, and writes the current source
 * frame as a JPEG when a picture is taken.
 */
public class NCamRenderer implements GLSurfaceView.Renderer {

	final MainActivity activity;
	private boolean takingCameraFrames;
	private byte[] latestFrame;
	private int latestWidth, latestHeight;

	NCamRenderer(MainActivity activity) {
		this.activity = activity;
	}

	public static BufferManager getFrameQueue() {
		return BufferManager.getInstance();
	}

	/** The renderer starts taking camera frames. */
	void openCamera() {
		takingCameraFrames = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		takeWaitingFrames();
		activity.frameStats.getStat(StatType.DRAW).tick();
	}

	/** Returns the waiting frames to the pool, keeping a copy of the latest. */
	private synchronized void takeWaitingFrames() {
		BufferManager queue = getFrameQueue();
		for (FrameBuffer frame; (frame = queue.obtain(BufferState.PREVIEW_WAIT)) != null; ) {
			if (takingCameraFrames) {
				latestFrame = frame.data.array().clone();
				latestWidth = frame.width;
				latestHeight = frame.height;
				activity.frameStats.getStat(StatType.CONVERT).tick();
				activity.frameStats.getStat(StatType.TEXTURE_UPLOAD).tick();
			}
			queue.put(BufferState.IDLE, frame);
		}
	}

	/** Runs on the GL thread: writes the source frame into DCIM/SampleCamera, then tells the activity. */
	public void takePicture() {
		takeWaitingFrames();
		Bitmap frame = activity.effectRenderer.isCameraSource() ? latestFrameBitmap() : activity.effectRenderer.picture;
		if (frame != null) {
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SampleCamera");
			dir.mkdirs();
			File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				Log.e("NCamRenderer", "can't write " + file, e);
			}
		}
		activity.handler.sendEmptyMessage(20);
	}

	/** The latest camera frame as a grey picture of its luminance, or null. */
	private synchronized Bitmap latestFrameBitmap() {
		if (latestFrame == null) return null;
		int[] pixels = new int[latestWidth * latestHeight];
		for (int i = 0; i < pixels.length; i++) {
			int y = latestFrame[i] & 0xFF;
			pixels[i] = 0xFF000000 | y << 16 | y << 8 | y;
		}
		return Bitmap.createBitmap(pixels, latestWidth, latestHeight, Bitmap.Config.ARGB_8888);
	}
}
