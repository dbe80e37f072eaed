package com.prinedex.ncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import com.gaoguai.ncam.magic.R;
import com.prinedex.l10n.L10NResourceActivity;
import com.prinedex.l10n.StringRes;
import com.prinedex.l10n.TranslationStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity activity;

    @Before
    public void setUp() {
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        CameraHolderTest.newHolder();
    }

    MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs what the camera thread, the main thread and the GL thread have queued. */
    void settle() {
        Handler camera = ReflectionHelpers.getField(CameraHolder.getInstance(), "cameraHandler");
        for (int i = 0; i < 3; i++) {
            shadowOf(camera.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        CountDownLatch gl = new CountDownLatch(1);
        activity.surfaceView.queueEvent(gl::countDown);
        try {
            assertTrue(gl.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static int orientation(View button) {
        return ReflectionHelpers.getField(button, "orientation");
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void previewStartsWithTheBestSizeAndItsFramesAreCounted() {
        start();
        CameraHolder holder = CameraHolder.getInstance();
        assertEquals(PreviewState.PREVIEWING, holder.getState());
        assertEquals(0, holder.cameraId);
        assertEquals("Preview size: 640x480", ShadowToast.getTextOfLatestToast());
        assertEquals("Preview : \n640x480", text(activity, R.id.camera_summary));

        shadowOf(holder.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(holder.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(activity, R.id.performance_stat), text(activity, R.id.performance_stat).startsWith("Cam=2fps"));
    }

    @Test
    public void orientationChangeTurnsTheButtonsAndAShownPopup() {
        start();
        touch(activity.findViewById(R.id.functionbar_switch_camera), MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(activity.sourcePopup.isShown());
        OrientationEventListener listener = ReflectionHelpers.getField(activity, "orientationListener");
        listener.onOrientationChanged(85);
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.functionbar_switch_camera, R.id.functionbar_effect_edit, R.id.functionbar_multiview_select,
                R.id.capture_switch_camera, R.id.capture_shot, R.id.preview_source_backcam, R.id.preview_source_image}) {
            assertEquals(90, orientation(activity.findViewById(id)));
        }
        assertEquals(0, orientation(activity.findViewById(R.id.functionbar_multiview_2)));
    }

    @Test
    public void aboutLeadsToTheTranslationEditor() {
        start();
        shadowOf(activity).clickMenuItem(1);
        // Robolectric's showDialog calls onCreateDialog(int) alone, so the dialog is made here
        assertEquals(1, (int) shadowOf(activity).getLastShownDialogId());
        Dialog about = activity.onCreateDialog(1, null);
        about.show();
        shadowOf(Looper.getMainLooper()).idle();
        about.findViewById(R.id.about_btn_make_translation).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(L10NResourceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!about.isShowing());
    }

    @Test
    public void aFailedPreviewRestartsTheCamera() {
        start();
        Camera camera = CameraHolder.getInstance().camera;
        Camera.ErrorCallback callback = ReflectionHelpers.getField(camera, "mErrorCallback");
        callback.onError(Camera.CAMERA_ERROR_UNKNOWN, camera);
        assertEquals(PreviewState.PREVIEW_FAILED, CameraHolder.getInstance().getState());
        settle();
        assertEquals(PreviewState.PREVIEWING, CameraHolder.getInstance().getState());
        assertTrue(shadowOf(CameraHolder.getInstance().camera).isPreviewing());
    }

    @Test
    public void aMountedTranslationShowsInThePreviewSizeToast() {
        TranslationStore store = new TranslationStore(RuntimeEnvironment.getApplication());
        store.load("en", false);
        StringRes toast = store.getStrings("en", "main_toast_msg_optimal_preview_size_selected").get(0);
        toast.setUserTranslation("Vorschau:");
        store.save("en", true);
        start();
        assertEquals("Vorschau: 640x480", ShadowToast.getTextOfLatestToast());
    }
}
