/*
 * Keeps one android.hardware.Camera open for the app and runs its preview, using a singleton that
 * several threads share. Requests to start or stop preview, set the texture or release the device
 * are sent as numbered messages to cameraHandler, which runs on its own HandlerThread.
 * doStartPreview then opens or reconnects the device, pushes tuned parameters, queues callback
 * buffers and calls startPreview. Each frame is copied by onPreviewFrame into a BufferManager
 * buffer that is marked PREVIEW_WAIT. camera, cameraId, users, parameters, previewSize and state
 * are shared across these paths, and listener callbacks go through a weak reference.
 */
package com.prinedex.ncam;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraHolder {

	/**
	 * The listener is held only weakly, so the holder never keeps it alive, and every callback
	 * site has to check get() for null. Several methods dereference listenerRef itself, so this
	 * must be called before preview starts or the device is released.
	 */
	public void setListener(CameraHolderListener listener) {
		listenerRef = new WeakReference<CameraHolderListener>(listener);
	}

	WeakReference<CameraHolderListener> listenerRef;
	WeakReference<?> secondaryRef;

	final int kind = 1;
	/**
	 * Incremented by each successful openCamera; releaseCamera asserts that it is 0 before freeing
	 * the device.
	 */
	int users = 0;
	/**
	 * -1 means no device is open; openCamera sets it only after Camera.open succeeds, so a failed
	 * open leaves it at -1.
	 */
	int cameraId = -1;
	Camera camera;

	private Camera.Parameters parameters;
	/**
	 * Set by the constructor only when Camera.getNumberOfCameras exists; when false, openCamera
	 * ignores the id and calls Camera.open() with no argument.
	 */
	private static boolean supportsMultiCamera = false;
	private int numberOfCameras;

	/**
	 * Cleared at each doStartPreview and set by the first frame that arrives afterwards, so
	 * callers can tell whether the current preview has produced anything yet.
	 */
	private boolean frameReceived = false;

	PreviewState state = PreviewState.IDLE;

	private static CameraHolder instance;

	/**
	 * Lazily creates the single instance under the class lock, so the constructor's HandlerThread
	 * is started only once.
	 */
	public static synchronized CameraHolder getInstance() {
		if (instance == null) {
			instance = new CameraHolder();
		}
		return instance;
	}

	public boolean isFrameReceived() {
		return frameReceived;
	}

	public int getNumberOfCameras() {
		return numberOfCameras;
	}

	public PreviewState getState() {
		return state;
	}

	private final CameraErrorCallback errorCallback = new CameraErrorCallback(this);

	/**
	 * new Handler() binds mainHandler to the Looper of whichever thread first calls getInstance.
	 * Posted callbacks run on that thread, and the call throws if that thread has no Looper.
	 */
	private CameraHolder() {
		frameTask = new FrameAvailableRunnable(this);
		mainHandler = new Handler();
		// getLooper blocks until the started thread has its Looper ready, so cameraHandler can be
		// built right after start().
		HandlerThread thread = new HandlerThread("CameraHolder");
		thread.start();
		cameraHandler = new CameraHandler(this, thread.getLooper());
		// Camera.getNumberOfCameras and Camera.open(int) arrived with API 9. The NoSuchMethodError
		// catch covers builds that report 9 or more but lack the method, and they fall back to one
		// camera.
		if (Build.VERSION.SDK_INT >= 9) {
			try {
				numberOfCameras = Camera.getNumberOfCameras();
				supportsMultiCamera = true;
			} catch (NoSuchMethodError e) {
				Log.d("NemusCamera.CameraHolder", "framework version is "
						+ Build.VERSION.SDK_INT
						+ ", but don't support multi cameras.");
				numberOfCameras = 1;
			}
		} else {
			numberOfCameras = 1;
		}
		config = CameraConfig.getInstance();
	}

	/**
	 * Has three outcomes. If a different id is open, that device is released and the requested one
	 * is opened fresh. If nothing is open, the requested id is opened. If the same id is already
	 * open, it is reconnected and the cached parameters are pushed again. Any failure is wrapped
	 * in CameraHardwareException before users is incremented. On success it also removes any
	 * pending release message (what 1), so a release queued earlier cannot close the device that
	 * was just reopened.
	 */
	private void openCamera(int requestedCamera) throws CameraHardwareException {
		Log.i("NemusCamera.CameraHolder", "open() mCameraId : " + cameraId
				+ ", cameraId : " + requestedCamera);
		Log.i("NemusCamera.CameraHolder",
				"open() mCameraDevice : "
						+ (camera == null ? "null" : camera
								.toString()));
		Log.i("NemusCamera.CameraHolder", "open() mUsers : " + users);
		// close the device opened for another camera id
		if (camera != null && cameraId != requestedCamera) {
			Log.i("NemusCamera.CameraHolder",
					"calling android.hardware.Camera.release()");
			camera.release();
			Log.i("NemusCamera.CameraHolder",
					"returned from android.hardware.Camera.release()");
			camera = null;
			cameraId = -1;
		}

		if (camera == null) {
			try {
				Log.v("NemusCamera.CameraHolder", "open camera " + requestedCamera);
				// Without multi-camera support the default camera is opened, but requestedCamera
				// is still recorded as cameraId.
				if (supportsMultiCamera) {
					Log.i("NemusCamera.CameraHolder",
							"calling android.hardware.Camera.open("
									+ requestedCamera + ")");
					camera = Camera.open(requestedCamera);
					Log.i("NemusCamera.CameraHolder",
							"returned from android.hardware.Camera.open()");
				} else {
					Log.i("NemusCamera.CameraHolder",
							"calling android.hardware.Camera.open()");
					camera = Camera.open();
					Log.i("NemusCamera.CameraHolder",
							"returned from android.hardware.Camera.open()");
				}
				cameraId = requestedCamera;
			} catch (RuntimeException e) {
				Log.e("NemusCamera.CameraHolder", "fail to connect Camera", e);
				throw new CameraHardwareException(e);
			}
			// Caches the new device's parameters and preview size, so later edits start from what
			// the device reports.
			refreshParameters();

		} else {
			try {
				Log.e("NemusCamera.CameraHolder", "trying reconnect()");
				Log.i("NemusCamera.CameraHolder",
						"calling android.hardware.Camera.reconnect()");
				// Reuses the existing Camera object instead of opening a new one, which keeps the
				// cached parameters meaningful to reapply.
				camera.reconnect();
				Log.i("NemusCamera.CameraHolder",
						"returned from android.hardware.Camera.reconnect()");
				Log.e("NemusCamera.CameraHolder", "reconnect() ok");
			} catch (IOException e) {
				Log.e("NemusCamera.CameraHolder", "reconnect failed.");
				throw new CameraHardwareException(e);
			}
			// if we reuse CameraDevice, apply original parameters again.
			setParameters(parameters);
		}

		// increase mUsers Count
		users++;
		Log.d("NemusCamera.CameraHolder", "open() mUsers : " + (users - 1)
				+ " -> " + users);
		// remove release request if there is
		cameraHandler.removeMessages(1);
	}

	/**
	 * Only queues message 1 on the camera thread; a later successful openCamera cancels it if it
	 * has not run yet.
	 */
	public void requestRelease() {
		cameraHandler.sendEmptyMessage(1);
	}

	/**
	 * Requires that users is 0 and a device is open, and leaves cameraId at -1. Only a PREVIEWING
	 * state is moved to IDLE and reported, so IDLE or PREVIEW_FAILED stay unchanged and send no
	 * callback. It shares the object lock with getParameters, doStartPreview and stopPreview.
	 */
	final synchronized void releaseCamera() {
		Log.i("NemusCamera.CameraHolder", "releaseCamera() called. mUsers : "
				+ users);
		Util.assertTrue(users == 0);
		Util.assertTrue(camera != null);

		Log.i("NemusCamera.CameraHolder",
				"calling android.hardware.Camera.release()");
		camera.release();
		Log.i("NemusCamera.CameraHolder",
				"returned from android.hardware.Camera.release()");
		camera = null;
		cameraId = -1;

		if (state == PreviewState.PREVIEWING) {
			state = PreviewState.IDLE;
			CameraHolderListener listener = listenerRef.get();
			if (listener != null) {
				listener.onStateChanged();
			}
		}
	}

	/**
	 * Re-reads from the device on every call and returns the cached object, which applyOptions
	 * then edits in place.
	 */
	public synchronized Camera.Parameters getParameters() {
		refreshParameters();
		return parameters;
	}

	/**
	 * A rejected set is logged, not thrown, and the cache is then re-read, so it reflects what the
	 * device actually kept. The inner catch covers flatten throwing
	 * StringIndexOutOfBoundsException, which the log message ties to a parameter set with nothing
	 * in it.
	 */
	public void setParameters(Camera.Parameters parameters) {
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException ex) {
			Log.d("NemusCamera.CameraHolder", "setCameraParameters failed.");
			ex.printStackTrace();
			try {
				Log.d("NemusCamera.CameraHolder", "parameters : " + parameters.flatten());
			}
			catch (StringIndexOutOfBoundsException se) {
				Log.d("NemusCamera.CameraHolder", "parameters have nothing within.");
			}
		}
		refreshParameters();
	}

	/**
	 * With no device the cached parameters and previewSize are left as they were instead of being
	 * cleared.
	 */
	private void refreshParameters() {

		if (camera == null) {
			Log.e("NemusCamera.CameraHolder", "CameraDevice is null.");
		} else {
			parameters = camera.getParameters();
			previewSize = parameters.getPreviewSize();
		}
	}

	/**
	 * Works like setParameters but pushes the cached field; chooseOptimalPreviewSize uses it after
	 * editing that field.
	 */
	private void applyParameters() {
		Log.i("NemusCamera.CameraHolder",
				"calling android.hardware.Camera.setParameters()");
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException ex) {
			Log.d("NemusCamera.CameraHolder",
					"setCameraParameters with loaded failed.");
			ex.printStackTrace();
			Log.d("NemusCamera.CameraHolder",
					"parameters : " + parameters.flatten());
		}
		Log.i("NemusCamera.CameraHolder",
				"returned from android.hardware.Camera.setParameters()");
		refreshParameters();
	}

	private CameraConfig config;

	private final Handler mainHandler;

	/**
	 * An unset id (-1) is turned into 0, so the first start opens camera 0. The listener is told
	 * through mainHandler, so its callback runs on that handler's thread rather than the caller's.
	 */
	private void ensureCameraDevice() throws CameraHardwareException {
		
		if (cameraId == -1) {
			Log.w("NemusCamera.CameraHolder", "ensureCameraDevice(). mCameraId : "+ cameraId);
			Log.w("NemusCamera.CameraHolder", "ensureCameraDevice(). changing mCameraId to 0");
			cameraId = 0;
		}
		
		getInstance().openCamera(cameraId);
		
		
		refreshParameters();

		// notify the listener on the main thread
		CameraHolderListener listener = listenerRef.get();
		if (listener != null) {
			mainHandler.post(new CameraOpenedRunnable(this, listener));
		}
	}

	/**
	 * The texture travels in msg.obj and is applied when the camera thread handles message 7.
	 */
	void setPreviewTexture(SurfaceTexture preview) {
		Message msg = cameraHandler.obtainMessage(7);
		msg.obj = preview;
		cameraHandler.sendMessage(msg);
	}

	/**
	 * options is a bit set: bit 1 asks for the highest frame rate and bit 4 asks for the best
	 * preview size, and doStartPreview passes -1 to set every bit. getParameters runs first so the
	 * edits start from the device's current state. The final setParameters pushes the frame rate
	 * along with anything the size step left in the cache.
	 */
	void applyOptions(int options) {
		getParameters();
		if ((options & 1) != 0)
			setMaxPreviewFrameRate();
		if ((options & 4) != 0)
			chooseOptimalPreviewSize();
		setParameters(parameters);

		mainHandler.post(new OptionsAppliedRunnable(this));
	}

	/**
	 * Picks the largest reported rate, so a list of 15, 24 and 30 gives 30. A null list leaves the
	 * rate untouched.
	 */
	private void setMaxPreviewFrameRate() {
		List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
		if (frameRates != null) {
			Integer max = Collections.max(frameRates);
			parameters.setPreviewFrameRate(max);
		}
	}

	/**
	 * Refreshed from the device by refreshParameters; it sizes the callback buffers and tags each
	 * copied frame with its dimensions.
	 */
	private Camera.Size previewSize;
	/**
	 * Slot 0 holds the chosen size and slot 1 a smaller alternative or null.
	 */
	private Camera.Size[] selectedSizes;

	/**
	 * A missing listener gives a surface height of -1, which findOptimalSizes treats as "ignore
	 * height". The target is 640x480, a 4:3 ratio. The listener hears the chosen size with true,
	 * or the current size with false when nothing was chosen. The device is written only when the
	 * choice differs from its current size.
	 */
	private void chooseOptimalPreviewSize() {
		CameraHolderListener listener = listenerRef.get();

		int surfaceHeight = (listener != null) ? listener.getPreviewHeight() : -1;
		int targetWidth = 640;
		int targetHeight = 480;
		selectedSizes = findOptimalSizes(
				parameters.getSupportedPreviewSizes(), surfaceHeight,
				targetWidth, targetHeight);


		Camera.Size originalPreviewSizes = parameters.getPreviewSize();

		if (selectedSizes == null || selectedSizes[0] == null) {
			Log.d("NemusCamera.CameraHolder", "no optimal preview size selected");
			if (listener != null && originalPreviewSizes != null) {
				listener.onPreviewSizeSelected(originalPreviewSizes.width,
						originalPreviewSizes.height, false);
			}
		} else {
			Log.d("NemusCamera.CameraHolder", "selected preview size : " + selectedSizes[0].width + "x" + selectedSizes[0].height);
			
			if (listener != null) {
				listener.onPreviewSizeSelected(selectedSizes[0].width,
						selectedSizes[0].height, true);
			}
			// Camera.Size.equals compares width and height.
			if (!originalPreviewSizes.equals(selectedSizes[0])) {

				parameters.setPreviewSize(selectedSizes[0].width,
						selectedSizes[0].height);

				applyParameters();
			}
		}

	}

	/**
	 * Filters in three stages: sizes whose height is nearest the surface height, then those
	 * nearest the target aspect ratio, then the one whose height is nearest the target height. For
	 * sizes 1280x720, 960x720, 800x600 and 640x480 with a height of 720, the first two tie at a
	 * difference of 0. 960x720 matches 4:3 exactly, so it wins. Its area is 691200, which gives a
	 * window from 414720 to 552960, and only 800x600 (480000) falls inside, so the result is
	 * [960x720, 800x600].
	 */
	private Camera.Size[] findOptimalSizes(List<Camera.Size> sizes,
			int deviceHeight, int targetWidth, int targetHeight) {
		if ( sizes == null || sizes.size() == 0) {
			Log.w("NemusCamera.CameraHolder", "getOptimalPreviewSize(). sizes has no data");
			return null;
		}
		
		// A height of 0 means the view has not been measured yet, so it is rejected; callers pass
		// -1 to skip the height filter.
		if (deviceHeight == 0) {
			throw new RuntimeException(
					"mPreviewView has not yet Measure & Layout - ed. To ignore target height, set targetHeight argument as -1");
		}

		ArrayList<Camera.Size> bestSizes = new ArrayList<Camera.Size>();
		double bestRatio = Double.MAX_VALUE;

		final double targetRatio = (double) targetWidth / targetHeight;

		// keep the sizes whose height is closest to the device height
		int minDiff = Integer.MAX_VALUE;
		ArrayList<Camera.Size> candidates = new ArrayList<Camera.Size>();
		if (deviceHeight < 0) {
			Log.d("NemusCamera.CameraHolder", "getOptimalPreviewSize(). ignoring targetHeight");
			for (Camera.Size size : sizes) {
				candidates.add(size);
			}
		} else {
			// Strict less-than restarts the list on a closer height, and equal distances are
			// appended, so every size tied for closest is kept.
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - deviceHeight) < minDiff) {
					candidates.clear();
					candidates.add(size);
					minDiff = Math.abs(size.height - deviceHeight);
				} else if (Math.abs(size.height - deviceHeight) == minDiff) {
					candidates.add(size);
				}
			}
		}
		// Serves as the fallback when no ratio matches are collected, which happens when
		// targetRatio is not positive.
		Camera.Size currentOptimalSize = candidates.get(0);

		if (targetRatio > 0) {
			for (Camera.Size size : candidates) {
				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - targetRatio) < bestRatio) {
					bestSizes.clear();
					bestSizes.add(size);
					bestRatio = Math.abs(ratio - targetRatio);
				} else if (Math.abs(ratio - targetRatio) == bestRatio) {
					bestSizes.add(size);
				}
			}
		}

		// Strict less-than keeps the earliest size when two heights are equally close to the
		// target.
		minDiff = Integer.MAX_VALUE;
		for (Camera.Size size : bestSizes) {
			if (Math.abs(size.height - targetHeight) < minDiff) {
				minDiff = Math.abs(size.height - targetHeight);
				currentOptimalSize = size;
			}
		}

		// sizes with 60% to 80% of the area of the optimal size
		ArrayList<Camera.Size> downSizes = new ArrayList<Camera.Size>();
		// The area window for the alternative runs from 60% up to 80% of the chosen size's area.
		final float target_down_ratio = 0.8F;
		final float target_max_ratio = 0.6F;

		final int maximum_size = currentOptimalSize.width
				* currentOptimalSize.height;

		// Scans every supported size, not only the height candidates, so the alternative may have
		// any height.
		for (Camera.Size size : sizes) {
			int size_area = size.width * size.height;

			if (size_area <= (maximum_size * target_down_ratio)
					&& size_area >= (maximum_size * target_max_ratio)) {
				downSizes.add(size);
			}
		}

			// Among the sizes in the window, the one whose height is nearest the target wins, and
			// the earliest wins a tie.
			Camera.Size tmpSize = downSizes.size() == 0 ? null : downSizes.get(0);

			minDiff = Integer.MAX_VALUE;

			for (Camera.Size size : downSizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					minDiff = Math.abs(size.height - targetHeight);
					tmpSize = size;
				}
			}

			final Camera.Size[] candidate_sizes = new Camera.Size[2];
			candidate_sizes[0] = currentOptimalSize;
			// Slot 1 stays null when no size falls in the area window.
			if (tmpSize != null) {
				candidate_sizes[1] = tmpSize;
			}

			return candidate_sizes;
	}

	/**
	 * A reset is a start request whose arg1 is -1.
	 */
	void requestPreviewReset() {
		requestPreviewStart(-1);
	}

	/**
	 * arg travels in arg1 of message 3 and is read when the camera thread handles it.
	 */
	void requestPreviewStart(int arg) {
		Message msg = cameraHandler.obtainMessage(3);
		msg.arg1 = arg;
		cameraHandler.sendMessage(msg);
	}

	void requestPreviewStop() {
		cameraHandler.sendEmptyMessage(4);
	}

	/**
	 * A CameraHardwareException becomes PREVIEW_FAILED instead of propagating. The listener is
	 * told in every outcome, including an early return, so a successful start reports twice
	 * because doStartPreview reports too.
	 */
	final void startPreviewSafely() {
		try {
			// set camera framework state to idle to start preview
			state = PreviewState.IDLE;
			doStartPreview();
		} catch (CameraHardwareException ex) {
			state = PreviewState.PREVIEW_FAILED;
		}
		CameraHolderListener listener = listenerRef.get();
		if (listener != null) {
			listener.onStateChanged();
		}
	}

	/**
	 * The number of callback buffers queued before startPreview.
	 */
	private static final int MIN_PREVIEW_COUNT = 1;

	/**
	 * Returns without touching the device when there is no listener or it refuses to start. It
	 * opens or reconnects the device, applies orientation and options, queues callback buffers
	 * unless the listener brings its own, and then starts the preview. A null parameter set or a
	 * bad buffer queues a stop and a reset instead, returning with the state unchanged.
	 */
	private synchronized void doStartPreview() throws CameraHardwareException {

		boolean can_start_preview = false;
		boolean requires_buffer = true;
		CameraHolderListener listener = listenerRef.get();
		if (listener != null) {
			can_start_preview = listener.canStartPreview();
			requires_buffer = !listener.usesOwnBuffers();
		}
		if (!can_start_preview) {
			return;
		}

		// do start
		frameReceived = false;

		ensureCameraDevice();
		if ( parameters == null ){
			Log.w("NemusCamera.CameraHolder", "Camera parameter is NULL. restart preview.");
			requestPreviewStop();
			requestPreviewReset();
			return;
		}
		
		// A running preview is stopped by queuing message 4 rather than by stopping it directly
		// here.
		if ( state == PreviewState.PREVIEWING ){
			requestPreviewStop();
		}
		int rotation = listener == null ? 0
				: listener.getDisplayRotation();
		Util.setCameraDisplayOrientation( rotation,  cameraId ,  camera);
		
		// -1 sets every option bit, so both the frame rate and the preview size are tuned.
		applyOptions(-1);

		if (requires_buffer) {
			if (MIN_PREVIEW_COUNT > 0) {
				final int bpp = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat());

				camera.setErrorCallback(errorCallback);
				
				// In buffered mode the camera fills only arrays passed to addCallbackBuffer, so at
				// least one must be queued before startPreview or no frame arrives.
				camera.setPreviewCallbackWithBuffer(new PreviewFrameCallback(this) );
				
				final int width = previewSize.width;
				final int height = previewSize.height;
				// The two cbCr terms cancel, so size equals bpp*width*height/8. For a 12-bit
				// format at 640x480 that is 460800 bytes, and each chroma plane is 320*480/2 =
				// 76800.
				final int cbCrSize = (width / 2 * height / 2);
				final int size = (bpp * width * height / 8 - cbCrSize - cbCrSize) + cbCrSize + cbCrSize;
				final BufferManager memoryManager = BufferManager.getInstance();
				memoryManager.allocate(size, cbCrSize, cbCrSize);
				boolean invalidBuffer = false;
				// Each buffer is taken from IDLE and put straight back, and its backing array is
				// lent to the camera.
				for (int buffer_idx = 0; buffer_idx < MIN_PREVIEW_COUNT; ++buffer_idx) {
					FrameBuffer buffer = memoryManager
							.obtain(BufferState.IDLE);
					invalidBuffer = buffer == null || buffer.data == null;
					if (invalidBuffer) {
						Log.w("NemusCamera.CameraHolder",
								"Camera buffer in Queue is NULL. restart preview.");
						requestPreviewStop();
						requestPreviewReset();
						return;
					} else {
						memoryManager.put(BufferState.IDLE,
								buffer);
					}

					camera.addCallbackBuffer(buffer.data.array());
				}
			}
		}

		// Any Throwable queues a release and is rethrown as CameraHardwareException, leaving state
		// for startPreviewSafely to set to PREVIEW_FAILED.
		try {
			Log.v("NemusCamera.CameraHolder", "startPreview");
			Log.i("NemusCamera.CameraHolder",
					"calling android.hardware.Camera.startPreview()");
			camera.startPreview();
			Log.i("NemusCamera.CameraHolder",
					"returned from android.hardware.Camera.startPreview()");
		} catch (Throwable ex) {
			Log.w("NemusCamera.CameraHolder",
					"android.hardware.camera.startPreview() failed", ex);
			requestRelease();
			throw new CameraHardwareException("startPreview failed", ex);
		}
		// PREVIEWING is set only after startPreview has returned.
		state = PreviewState.PREVIEWING;

		if (listener != null) {
			listener.onStateChanged();
		}
	}

	/**
	 * The device is stopped only when it is open and previewing. The state still becomes IDLE and
	 * is reported in every case, so PREVIEW_FAILED is cleared here as well.
	 */
	final synchronized void stopPreview() {
		if (camera != null && state == PreviewState.PREVIEWING) {
			Log.v("NemusCamera.CameraHolder", "stopPreview");
			Log.i("NemusCamera.CameraHolder",
					"calling android.hardware.Camera.stopPreview()");
			camera.stopPreview();
			Log.i("NemusCamera.CameraHolder",
					"returned from android.hardware.Camera.stopPreview()");
		}
		state = PreviewState.IDLE;

		CameraHolderListener listener = listenerRef.get();
		if (listener != null) {
			listener.onStateChanged();
		}
	}

	/**
	 * With setPreviewCallbackWithBuffer, the camera fills only buffers handed back through
	 * addCallbackBuffer. Every path here returns the frame's own array so frames keep arriving: the
	 * frame is copied into an idle buffer that then waits in PREVIEW_WAIT, or, when no idle buffer
	 * is available, dropped.
	 */
	final void onPreviewFrame(byte[] data, Camera _camera) {
		// A null field means releaseCamera already ran, so frames that arrive late are ignored.
		if (camera == null) {
			// camera was released
		} else {
			frameReceived = true;
			BufferManager memoryManager = BufferManager.getInstance();
			FrameBuffer buffer = memoryManager
					.obtain(BufferState.IDLE);
			if (buffer != null) {
				byte[] buf = buffer.data.array();
				// Copies data.length bytes, so the idle buffer must be at least the frame size,
				// which allocate derives from previewSize.
				System.arraycopy(data, 0, buf, 0, data.length);

				// The array goes back to the camera right after the copy, so it can be refilled
				// while the copy waits to be processed.
				camera.addCallbackBuffer(data);

				buffer.cameraId = cameraId;
				buffer.width = previewSize.width;
				buffer.height = previewSize.height;

				memoryManager.put(BufferState.PREVIEW_WAIT, buffer);

				// Runs synchronously on the thread that delivered the frame rather than being
				// posted to a handler.
				frameTask.run();
			} else {
				// we have no idle buffer
				camera.addCallbackBuffer(data);
			}
		}
	}

	/**
	 * Holds the FrameAvailableRunnable built in the constructor, which onPreviewFrame runs after
	 * each copied frame.
	 */
	Runnable frameTask;

	/**
	 * Bound to the HandlerThread's Looper, so its messages run off the thread that sent them.
	 */
	private final Handler cameraHandler;

}
