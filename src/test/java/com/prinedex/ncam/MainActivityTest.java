/*
 * Runs the whole activity under Robolectric at 640x360 landscape with the fresh two-camera holder.
 * It checks preview start, touches on buttons, popups and tiles, dialogs, picture import and
 * shooting. Work crosses three threads: the camera handler, the main looper and the surface view's
 * GL thread. settle runs all three in turn, while touch and shoot only run the main looper. Screen
 * touches enter at the decor view, and fields and drawables are read by reflection or through
 * shadows to check state that has no public getter.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity activity;

    @Before
    public void setUp() {
        // Fixes the screen at 640x360 dp in landscape, the size that the touch coordinates in
        // these tests assume.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        // Registers the two cameras and clears the holder singleton.
        CameraHolderTest.newHolder();
    }

    MainActivity start() {
        // setup() takes the activity from create through resume and makes it visible; settle then
        // completes the camera open and the first GL work.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs what the camera thread, the main thread and the GL thread have queued. */
    void settle() {
        Handler camera = ReflectionHelpers.getField(CameraHolder.getInstance(), "cameraHandler");
        // Three passes, because work on one looper can post more work to the other.
        for (int i = 0; i < 3; i++) {
            shadowOf(camera.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Tasks queued on the GL thread run in order, so once this latch counts down, everything
        // queued before it has run. The ten second limit fails the test instead of hanging it.
        CountDownLatch gl = new CountDownLatch(1);
        activity.surfaceView.queueEvent(gl::countDown);
        try {
            assertTrue(gl.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Lets the main looper handle anything the GL work posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch on a view, then a frame: the views that it shows are laid out. */
    static void touch(View view, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int orientation(View button) {
        return ReflectionHelpers.getField(button, "orientation");
    }

    /** A touch on the screen, as the window hands it on; the handler then gets the preview's. */
    void touchScreen(int action, int x, int y) {
        touch(activity.getWindow().getDecorView(), action, x, y);
    }

    /**
     * The short first move makes a press on the effect list into a drag. A drag whose target is
     * only 30 px away therefore ends where that move began and drops nothing.
     */
    void drag(int fromX, int fromY, int toX, int toY) {
        touchScreen(MotionEvent.ACTION_DOWN, fromX, fromY);
        touchScreen(MotionEvent.ACTION_MOVE, fromX - 30, fromY);
        touchScreen(MotionEvent.ACTION_MOVE, toX, toY);
        touchScreen(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Resource id that the button's current state drawable was created from, read from its shadow.
     */
    static int drawableId(View button) {
        return ((ShadowDrawable) org.robolectric.shadow.api.Shadow.extract(ReflectionHelpers.getField(button, "stateDrawable"))).getCreatedFromResId();
    }

    /**
     * listFiles returns null while the folder does not exist, which counts as no pictures.
     */
    static File[] pictures() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SampleCamera").listFiles();
        return files == null ? new File[0] : files;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The toast and summary report the 640x480 size. Two frames delivered, followed by one second
     * of main looper time, make the performance line start with Cam=2fps.
     */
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

    /**
     * Pressing the source button shows its popup. An orientation of 85 turns the buttons, the
     * shown popup's entries and the effect list cells to 90. The two-tile entry, whose popup is
     * not shown, stays at 0.
     */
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
        assertEquals(90, orientation(activity.effectLayout.effectList.getCell(0)));
    }

    /**
     * Menu item 1 shows dialog 1, and its translation button starts L10NResourceActivity and
     * closes the dialog.
     */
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

    /**
     * An unknown camera error sets PREVIEW_FAILED; after settle runs the loopers, the camera is
     * previewing again.
     */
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

    /**
     * A user translation saved for the toast string before start replaces the built-in text, so
     * the toast reads the saved prefix followed by the size.
     */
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

    /**
     * The effect editor opens the list with effect 1 first. The short drag drops nothing, so tile
     * 0 keeps effect 0. The drag to (100, 100) puts effect 1 on tile 0, and after settle its
     * PencilSketchEffect has a positive session id. The list then shows effect 0 back at the front
     * and keeps as many cells as adapter items. The press at y 94, on the second cell, dragged to
     * (150, 250) puts a PatternHatchingEffect on tile 2. A tap at (300, 330) closes the panel, and
     * a drag from tile 0 to tile 1 leaves effect 0 on tile 0 and effect 1 on tile 1.
     */
    @Test
    public void anEffectDroppedOnATileIsPutThereAndTilesSwapOnThePreview() {
        start();
        activity.findViewById(R.id.functionbar_effect_edit).performClick();
        assertEquals(View.VISIBLE, activity.effectLayout.effectList.getVisibility());
        assertEquals(1, ((EffectItem) activity.effectLayout.adapter.getItem(0)).id);

        drag(590, 30, 560, 30);
        assertEquals(0, activity.effectRenderer.getTileEffect(0));
        drag(590, 30, 100, 100);
        settle();
        assertEquals(1, activity.effectRenderer.getTileEffect(0));
        assertTrue(activity.effectRenderer.getEffect(0) instanceof PencilSketchEffect);
        assertTrue(activity.effectRenderer.getEffect(0).getSessionId() > 0);
        assertEquals(0, ((EffectItem) activity.effectLayout.adapter.getItem(0)).id);
        assertEquals(2, ((EffectItem) activity.effectLayout.adapter.getItem(1)).id);
        assertEquals(activity.effectLayout.adapter.getCount(), activity.effectLayout.effectList.getCellCount());

        drag(590, 94, 150, 250);
        settle();
        assertTrue(activity.effectRenderer.getEffect(2) instanceof PatternHatchingEffect);
        assertTrue(activity.effectRenderer.getEffect(2).getSessionId() > 0);
        assertEquals(3, ((EffectItem) activity.effectLayout.adapter.getItem(0)).id);

        touchScreen(MotionEvent.ACTION_DOWN, 300, 330);
        touchScreen(MotionEvent.ACTION_UP, 300, 330);
        assertEquals(0, activity.effectLayout.getPanelState());
        drag(100, 100, 400, 100);
        assertEquals(0, activity.effectRenderer.getTileEffect(0));
        assertEquals(1, activity.effectRenderer.getTileEffect(1));
    }

    /**
     * Pressing the button opens the popup with the four-tile entry checked. Moving to (-44, 160)
     * in button coordinates checks the nine-tile entry instead. Releasing there sets three columns
     * in both layer and renderer, shows the nine-tile pressed drawable and closes the popup. A
     * press and release at (200, 32) leaves the popup open but not active, and the next screen
     * touch closes it without changing the mode.
     */
    @Test
    public void multiviewPopupPicksTheModeUnderTheReleaseAndClosesOnATouchOutside() {
        start();
        View button = activity.findViewById(R.id.functionbar_multiview_select);
        touch(button, MotionEvent.ACTION_DOWN, 48, 32);
        assertTrue(activity.multiviewPopup.isShown());
        assertTrue(((EffectItemView) activity.findViewById(R.id.functionbar_multiview_4)).isChecked());
        // the popup sits left of the button, top to top: (-44, 160) is over "9"
        touch(button, MotionEvent.ACTION_MOVE, -44, 160);
        assertTrue(((EffectItemView) activity.findViewById(R.id.functionbar_multiview_9)).isChecked());
        assertTrue(!((EffectItemView) activity.findViewById(R.id.functionbar_multiview_4)).isChecked());
        touch(button, MotionEvent.ACTION_UP, -44, 160);
        assertEquals(3, activity.effectLayout.getColumns());
        assertEquals(3, activity.effectRenderer.getColumns());
        assertEquals(R.drawable.layout_9_press, drawableId(button));
        assertTrue(!activity.multiviewPopup.isShown());

        touch(button, MotionEvent.ACTION_DOWN, 48, 32);
        touch(button, MotionEvent.ACTION_UP, 200, 32);
        assertTrue(activity.multiviewPopup.isShown());
        assertTrue(!activity.popupActive);
        touchScreen(MotionEvent.ACTION_DOWN, 100, 100);
        assertTrue(!activity.multiviewPopup.isShown());
        assertEquals(3, activity.effectLayout.getColumns());
    }

    /**
     * A release off the button leaves the popup open. Reopened, it shows the back camera checked
     * and the front entry enabled. Releasing over the front entry closes the popup and sets source
     * 1, and after settle camera 1 is previewing.
     */
    @Test
    public void sourcePopupSwitchesToTheFrontCamera() {
        start();
        View button = activity.findViewById(R.id.functionbar_switch_camera);
        touch(button, MotionEvent.ACTION_DOWN, 48, 32);
        touch(button, MotionEvent.ACTION_UP, 200, 32);
        // a touch in the effect list's area keeps the popup, one outside it and the button closes it
        touchScreen(MotionEvent.ACTION_DOWN, 590, 300);
        touchScreen(MotionEvent.ACTION_UP, 590, 300);
        assertTrue(activity.sourcePopup.isShown());
        touchScreen(MotionEvent.ACTION_DOWN, 100, 100);
        touchScreen(MotionEvent.ACTION_UP, 100, 100);
        assertTrue(!activity.sourcePopup.isShown());
        touch(button, MotionEvent.ACTION_DOWN, 48, 32);
        assertTrue(((EffectItemView) activity.findViewById(R.id.preview_source_backcam)).isChecked());
        assertTrue(activity.findViewById(R.id.preview_source_frontcam).isEnabled());
        touch(button, MotionEvent.ACTION_MOVE, -44, 90);
        touch(button, MotionEvent.ACTION_UP, -44, 90);
        settle();
        assertTrue(!activity.sourcePopup.isShown());
        assertEquals(1, activity.previewSource);
        assertEquals(1, CameraHolder.getInstance().cameraId);
        assertEquals(PreviewState.PREVIEWING, CameraHolder.getInstance().getState());
    }

    /**
     * With a single camera registered and the holder rebuilt, the front camera entry is disabled.
     */
    @Test
    public void withOneCameraTheFrontCameraCantBeChosen() {
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ReflectionHelpers.setStaticField(CameraHolder.class, "instance", null);
        start();
        touch(activity.findViewById(R.id.functionbar_switch_camera), MotionEvent.ACTION_DOWN, 48, 32);
        assertTrue(!activity.findViewById(R.id.preview_source_frontcam).isEnabled());
    }

    /**
     * Releasing over the image entry sets popup state 1 and shows help dialog 2. Checking the box
     * and confirming stores false for show_image_source_help, sets imageSourceHelpMode to 0 and
     * starts a chooser for GET_CONTENT. The picked uri goes on to a crop request with outputX 640.
     * A decodable 200x100 crop becomes image source 1 and leaves the camera IDLE. An undecodable
     * one falls back to source 0, shows dialog 3 and leaves the camera previewing.
     */
    @Test
    public void aPickedAndCroppedPictureBecomesTheSourceAndABadOneFallsBackToTheCamera() throws Exception {
        start();
        View button = activity.findViewById(R.id.functionbar_switch_camera);
        touch(button, MotionEvent.ACTION_DOWN, 48, 32);
        touch(button, MotionEvent.ACTION_UP, -44, 160);
        assertEquals(1, activity.sourcePopupState);
        // Robolectric's showDialog calls onCreateDialog(int) alone: the help dialog is made here
        assertEquals(2, (int) shadowOf(activity).getLastShownDialogId());
        Bundle args = new Bundle();
        args.putInt("dialog_body", R.layout.image_select_help_page);
        args.putInt("pos_btn_title", android.R.string.ok);
        args.putInt("neg_btn_title", android.R.string.cancel);
        AlertDialog help = (AlertDialog) activity.onCreateDialog(2, args);
        help.show();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) help.findViewById(R.id.show_image_source_help_checkbox)).setChecked(true);
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.imageSourceHelpMode);
        assertTrue(!activity.getPreferences(MainActivity.MODE_PRIVATE).getBoolean("show_image_source_help", true));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(activity.pickingImage);

        Uri picked = Uri.parse("content://gallery/images/7");
        // receiveResult matches this chooser intent to the request that started it, so the
        // activity gets back the request code it used.
        shadowOf(activity).receiveResult(chooser, MainActivity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.prinedex.ncam.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        assertEquals(640, crop.getIntExtra("outputX", 0));

        // The crop result is a real PNG on disk, so the activity decodes an actual 200 px wide
        // image, the width checked below.
        File file = new File(activity.getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
        assertEquals(1, activity.imageSource);
        assertEquals(-1, activity.previewSource);
        assertEquals(0, activity.sourcePopupState);
        assertEquals(200, activity.effectRenderer.getImageSize()[0]);
        assertEquals(PreviewState.IDLE, CameraHolder.getInstance().getState());

        File bad = new File(activity.getCacheDir(), "bad.png");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        // The same crop request is answered again, this time with a file that is not an image.
        shadowOf(activity).receiveResult(crop, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        settle();
        assertEquals(0, activity.imageSource);
        assertEquals(3, (int) shadowOf(activity).getLastShownDialogId());
        assertEquals(PreviewState.PREVIEWING, CameraHolder.getInstance().getState());
    }

    /**
     * With no camera at all, the activity starts on a picture source whose image is 320 wide.
     */
    @Test
    public void aDeviceWithoutCameraStartsOnTheDefaultPicture() {
        ShadowCamera.clearCameraInfo();
        ReflectionHelpers.setStaticField(CameraHolder.class, "instance", null);
        start();
        assertEquals(1, activity.imageSource);
        assertEquals(320, activity.effectRenderer.getImageSize()[0]);
    }

    /**
     * Runs only the main looper, so tests can check the button before calling settle.
     */
    private void shoot() {
        activity.findViewById(R.id.capture_shot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tap at (400, 250) selects tile 3 alone in layout mode 2 and swaps the effect layer for the
     * capture layer. A frame of bytes valued 200 is delivered. The shot shows the wait drawable,
     * disables the button and plays the shutter sound. After settle there is one new picture, 640
     * wide, whose blue byte at (10, 10) is above 150, and the button is restored. Back returns to
     * the grid without finishing the activity.
     */
    @Test
    public void aTappedTileIsShotAloneAndBackReturnsToTheGrid() {
        start();
        touchScreen(MotionEvent.ACTION_DOWN, 400, 250);
        touchScreen(MotionEvent.ACTION_UP, 400, 250);
        assertEquals(2, activity.effectRenderer.getLayoutMode());
        assertEquals(3, activity.effectRenderer.getSelectedTile());
        assertEquals(View.VISIBLE, activity.captureLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.effectLayout.getVisibility());

        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 200);
        shadowOf(CameraHolder.getInstance().camera).invokePreviewCallback(frame);
        // Counted before the shot, so the check below looks only for one added file.
        int before = pictures().length;
        shoot();
        assertEquals(R.drawable.shotbtn_wait, drawableId(activity.shutterButton));
        assertTrue(!activity.shutterButton.isEnabled());
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.shutter));
        settle();
        assertEquals(before + 1, pictures().length);
        Bitmap picture = BitmapFactory.decodeFile(pictures()[before].getPath());
        assertEquals(640, picture.getWidth());
        assertTrue((picture.getPixel(10, 10) & 0xFF) > 150);
        assertEquals(R.drawable.shot_button, drawableId(activity.shutterButton));
        assertTrue(activity.shutterButton.isEnabled());

        activity.onBackPressed();
        assertEquals(0, activity.effectRenderer.getLayoutMode());
        assertEquals(View.VISIBLE, activity.effectLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.captureLayout.getVisibility());
        assertTrue(!activity.isFinishing());
    }

    /**
     * On the front camera, a shot starts a countdown: three shows within 300 ms with its sound,
     * then two and one a second apart. The shutter plays only after the next second, and one
     * picture is saved. A second countdown is cancelled by a press while it shows two: the button
     * returns at once, and five seconds later no shutter has played and no picture was added.
     */
    @Test
    public void theFrontCameraCountsDownBeforeTheShotAndASecondPressCancels() {
        start();
        activity.onPreviewSourceSelected(R.id.preview_source_frontcam);
        settle();
        shadowOf(CameraHolder.getInstance().camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        int before = pictures().length;
        shoot();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(R.drawable.shotbtn_countdown_three, drawableId(activity.shutterButton));
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.countdown_three));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(R.drawable.shotbtn_countdown_two, drawableId(activity.shutterButton));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(R.drawable.shotbtn_countdown_one, drawableId(activity.shutterButton));
        assertTrue(!shadowOf(activity.soundPool).wasResourcePlayed(R.raw.shutter));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.shutter));
        settle();
        assertEquals(before + 1, pictures().length);

        // Forgets earlier sounds, so the check below sees only what the cancelled countdown
        // played.
        shadowOf(activity.soundPool).clearPlayed();
        shoot();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(R.drawable.shotbtn_countdown_two, drawableId(activity.shutterButton));
        shoot();
        assertEquals(R.drawable.shot_button, drawableId(activity.shutterButton));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertEquals(before + 1, pictures().length);
        assertTrue(!shadowOf(activity.soundPool).wasResourcePlayed(R.raw.shutter));
        assertTrue(activity.shutterButton.isEnabled());
    }
}
