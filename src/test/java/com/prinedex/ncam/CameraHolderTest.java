/*
 * Drives the camera singleton through Robolectric's shadow camera. Each test resets the holder
 * with two fake cameras and queues work with a request method. It then runs the camera handler's
 * looper and the main looper so the queued steps and their listener callbacks finish before the
 * assertions. The Listener records each callback as a string, so tests can check which callbacks
 * came and with what preview size. The handler, the shadow camera's error callback and the
 * size-choosing method are private, so they are reached by reflection.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraHolderTest {

    /**
     * Records each callback as a short string, and the getters return fixed answers that the tests
     * rely on.
     */
    static class Listener implements CameraHolderListener {
        /**
         * Returned by getPreviewHeight; with 480, the first test expects a 640x480 preview marked
         * optimal.
         */
        int previewHeight = 480;
        final List<String> calls = new ArrayList<String>();

        public void onStateChanged() { calls.add("state"); }
        public void onCameraOpened() { calls.add("opened"); }
        public void onOptionsApplied() { calls.add("applied"); }
        public void onFrameAvailable() { calls.add("frame"); }
        public void onPreviewSizeSelected(int width, int height, boolean optimal) {
            calls.add("size " + width + "x" + height + " " + optimal);
        }
        public int getPreviewHeight() { return previewHeight; }
        public boolean canStartPreview() { return true; }
        public boolean usesOwnBuffers() { return false; }
        public int getDisplayRotation() { return 0; }
    }

    private final Listener listener = new Listener();
    private CameraHolder holder;

    /** Two cameras, a fresh holder (it is a process singleton) and a fresh frame pool. */
    static CameraHolder newHolder() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Clearing the static field makes getInstance build a new holder, so no camera, state or
        // handler carries over from an earlier test.
        ReflectionHelpers.setStaticField(CameraHolder.class, "instance", null);
        return CameraHolder.getInstance();
    }

    @Before
    public void setUp() {
        holder = newHolder();
        holder.setListener(listener);
    }

    /**
     * The camera handler is read by reflection and its looper runs first, so the open and
     * configure steps finish; then the main looper runs, so work posted to the main thread is
     * handled too.
     */
    private void idleCameraThread() {
        Handler handler = ReflectionHelpers.getField(holder, "cameraHandler");
        shadowOf(handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asking for camera -1 ends on camera 0, the back camera registered with orientation 90. It
     * previews at 640x480 with one callback buffer of 12 bits per pixel: 640 * 480 * 12 / 8 =
     * 460800 bytes.
     */
    @Test
    public void previewStartOpensCameraZeroWithTheBestSizeAndBuffers() {
        holder.requestPreviewStart(-1);
        idleCameraThread();

        assertEquals(0, holder.cameraId);
        assertEquals(PreviewState.PREVIEWING, holder.getState());
        assertTrue(shadowOf(holder.camera).isPreviewing());
        assertEquals(90, shadowOf(holder.camera).getDisplayOrientation());
        assertEquals(640, holder.getParameters().getPreviewSize().width);
        assertTrue(listener.calls.contains("size 640x480 true"));
        assertTrue(listener.calls.containsAll(Arrays.asList("state", "opened", "applied")));
        List<byte[]> buffers = shadowOf(holder.camera).getAddedCallbackBuffers();
        assertEquals(1, buffers.size());
        assertEquals(640 * 480 * 12 / 8, buffers.get(0).length);
    }

    /**
     * Four frames arrive but only three reach the listener. Obtaining PREVIEW_WAIT buffers returns
     * them in arrival order, marked by first bytes 1, 2 and 3, each tagged with camera 0 and
     * 640x480. Every frame array, the fourth included, ends up among the camera's callback buffers
     * again.
     */
    @Test
    public void framesWaitInPreviewWaitUntilThePoolIsEmpty() {
        holder.requestPreviewStart(-1);
        idleCameraThread();
        BufferManager pool = BufferManager.getInstance();
        Camera camera = holder.camera;
        List<byte[]> frames = new ArrayList<byte[]>();
        for (int i = 0; i < 4; i++) {
            byte[] frame = new byte[640 * 480 * 3 / 2];
            frame[0] = (byte) (i + 1);
            frames.add(frame);
            shadowOf(camera).invokePreviewCallback(frame);
        }

        assertEquals(3, listener.calls.stream().filter("frame"::equals).count());
        for (int i = 0; i < 3; i++) {
            FrameBuffer buffer = pool.obtain(BufferState.PREVIEW_WAIT);
            assertEquals(i + 1, buffer.data.array()[0]);
            assertEquals(0, buffer.cameraId);
            assertEquals(640, buffer.width);
            assertEquals(480, buffer.height);
        }
        // After three buffers the pool returns null, so the frame with first byte 4 is not waiting
        // in this state.
        assertNull(pool.obtain(BufferState.PREVIEW_WAIT));
        assertTrue(shadowOf(camera).getAddedCallbackBuffers().containsAll(frames));
    }

    /**
     * Switching to camera 1 releases the back camera and opens a new Camera object; the front
     * camera, registered with orientation 270, also gets display orientation 90. requestRelease
     * then frees the device and leaves the camera null, the id -1 and the state IDLE.
     */
    @Test
    public void anotherCameraReleasesTheOpenOneAndReleaseFreesTheDevice() {
        holder.requestPreviewStart(-1);
        idleCameraThread();
        Camera back = holder.camera;

        holder.requestPreviewStart(1);
        idleCameraThread();
        assertTrue(shadowOf(back).isReleased());
        assertNotSame(back, holder.camera);
        assertEquals(1, holder.cameraId);
        assertEquals(PreviewState.PREVIEWING, holder.getState());
        assertEquals(90, shadowOf(holder.camera).getDisplayOrientation());

        Camera front = holder.camera;
        holder.requestRelease();
        idleCameraThread();
        assertTrue(shadowOf(front).isReleased());
        assertNull(holder.camera);
        assertEquals(-1, holder.cameraId);
        assertEquals(PreviewState.IDLE, holder.getState());
    }

    /**
     * The error callback is the one the holder registered on the shadow camera, read from its
     * private field. Clearing the calls drops the callbacks from opening. An unknown error yields
     * PREVIEW_FAILED with a single state callback; a server-died error yields MEDIA_SERVER_DIED.
     */
    @Test
    public void cameraErrorsMarkThePreviewFailedAndTellTheListener() {
        holder.requestPreviewStart(-1);
        idleCameraThread();
        Camera.ErrorCallback callback = ReflectionHelpers.getField(holder.camera, "mErrorCallback");
        listener.calls.clear();

        callback.onError(Camera.CAMERA_ERROR_UNKNOWN, holder.camera);
        assertEquals(PreviewState.PREVIEW_FAILED, holder.getState());
        assertEquals(Arrays.asList("state"), listener.calls);
        callback.onError(Camera.CAMERA_ERROR_SERVER_DIED, holder.camera);
        assertEquals(PreviewState.MEDIA_SERVER_DIED, holder.getState());
    }

    /**
     * Calls the private size chooser with a 640x480 target; the result is a pair of sizes whose
     * second entry may be null.
     */
    private Camera.Size[] choose(List<Camera.Size> sizes, int viewHeight) {
        return ReflectionHelpers.callInstanceMethod(holder, "findOptimalSizes",
                ClassParameter.from(List.class, sizes), ClassParameter.from(int.class, viewHeight),
                ClassParameter.from(int.class, 640), ClassParameter.from(int.class, 480));
    }

    /**
     * In these sizes, 800x480 is never chosen even though its height equals the target height. A
     * view height of 240 picks 320x240 alone. Heights 470 and -1 both pick 640x480 with 512x384
     * second. An empty list gives null, and a height of 0 throws, caught here as a
     * RuntimeException.
     */
    @Test
    public void optimalSizesFollowViewHeightThenRatioThenTargetHeight() {
        Camera camera = Camera.open(0);
        Camera.Size qvga = camera.new Size(320, 240);
        Camera.Size vga = camera.new Size(640, 480);
        Camera.Size wide = camera.new Size(800, 480);
        Camera.Size down = camera.new Size(512, 384);
        List<Camera.Size> sizes = Arrays.asList(wide, qvga, down, vga);

        assertArrayEquals(new Camera.Size[] {qvga, null}, choose(sizes, 240));
        assertArrayEquals(new Camera.Size[] {vga, down}, choose(sizes, 470));
        assertArrayEquals(new Camera.Size[] {vga, down}, choose(sizes, -1));
        assertNull(choose(new ArrayList<Camera.Size>(), 480));
        try {
            choose(sizes, 0);
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
