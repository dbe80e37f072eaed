/*
 * Builds the camera screen and routes its events. Touches, orientation steps, picture results and
 * source changes are posted as numbered messages to PreviewHandler. The EffectRenderer made here
 * hears the palette's selections and mode changes and supplies the GLSurfaceView's renderer, which
 * draws only on request. The preview runs through the CameraHolder singleton: onResume restarts it
 * when the camera is the source, and onPause asks for it to stop and for the camera to be
 * released. Pictures come from a resource or a content Uri, and the About, help and error dialogs
 * are managed dialogs built from ids.
 */
package com.prinedex.ncam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gaoguai.ncam.magic.R;
import com.prinedex.l10n.LocaleStrings;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The camera screen: the preview in a grid of tiles with an effect on each, the effect palette on
 * the right, and the capture view for one tile alone.
 */
public class MainActivity extends Activity implements PanelListener {

	/**
	 * The value that message 6 carries when the device has no camera, sent in place of a picture
	 * Uri string.
	 */
	static final String DEFAULT_PICTURE = "default_picture";
	static int previewWidth, previewHeight;
	/**
	 * Icons of the multiview button, indexed by the palette's layout mode: 1, 2 and 3 give 2, 4
	 * and 9 tiles.
	 */
	private static final int[] LAYOUT_ICONS = { 0, R.drawable.layout_2_press, R.drawable.layout_4_press, R.drawable.layout_9_press };

	PreviewHandler handler;
	EffectRenderer effectRenderer;
	GLSurfaceView surfaceView;
	EffectPaletteLayer effectLayout;
	CaptureLayer captureLayout;
	DebugLayer debugLayer;
	EffectItemView shutterButton;
	ViewGroup sourcePopup, multiviewPopup;
	private ViewGroup hintRow;
	/**
	 * Cleared whenever either popup is hidden.
	 */
	boolean popupActive;
	final Rect hitRect = new Rect();
	boolean landscape;
	/** 0 the back camera, 1 the front camera, -1 a picture. */
	int previewSource;
	/** 0 the camera, 1 a picture. */
	int imageSource;
	int previousImageSource = -1;
	/** 1 while a picture is being picked from the source popup. */
	int sourcePopupState;
	boolean pickingImage;
	/** 1 shows the help before picking a picture, 0 does not, -1 the help was closed with Cancel. */
	int imageSourceHelpMode;
	int statCount;
	final FrameStats frameStats = new FrameStats();
	SoundPool soundPool;
	/**
	 * Pool sound ids by use: 0 is the shutter, and 2 to 4 are the countdown sounds.
	 */
	final int[] soundIds = new int[5];
	Camera.Parameters cameraParameters;
	/**
	 * True between onResume and onPause.
	 */
	boolean resumed;
	/** The camera holder keeps its listener weakly, so the activity holds it. */
	private PreviewSizeSetter sizeSetter;
	private OrientationEventListener orientationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		handler = new PreviewHandler(this);
		surfaceView = (GLSurfaceView) findViewById(R.id.preview);
		effectLayout = (EffectPaletteLayer) findViewById(R.id.effect_layout);
		captureLayout = (CaptureLayer) findViewById(R.id.capture_layout);
		debugLayer = (DebugLayer) findViewById(R.id.debug_layer);
		shutterButton = (EffectItemView) findViewById(R.id.capture_shot);
		sourcePopup = (ViewGroup) findViewById(R.id.source_popup);
		multiviewPopup = (ViewGroup) findViewById(R.id.multiview_popup);
		hintRow = (ViewGroup) findViewById(R.id.hint_row);

		// The renderer starts with the palette's column count, so the layout must be inflated and
		// effectLayout found before this line.
		effectRenderer = new EffectRenderer(this, effectLayout.getColumns());
		effectRenderer.viewSwitchListener = new ViewSwitchCallback(this);
		// Requests an OpenGL ES 2.0 context. GLSurfaceView requires this before setRenderer.
		surfaceView.setEGLContextClientVersion(2);
		surfaceView.setRenderer(effectRenderer.getRenderer());
		// Frames are drawn only when requestRender is called, as setPicture does.
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The event is copied with MotionEvent.obtain because the system recycles the
				// original after onTouch returns, while the handler reads it later. Returning true
				// consumes every touch.
				handler.obtainMessage(24, MotionEvent.obtain(event)).sendToTarget();
				return true;
			}
		});

		// One listener instance serves as both the palette's left hit area and the capture view's
		// touch interceptor.
		PopupOverlayListener sourceArea = new PopupOverlayListener(this);
		effectLayout.setLeftHitArea(sourceArea);
		effectLayout.setRightHitArea(new PopupTouchListener(this));
		captureLayout.setTouchInterceptor(sourceArea);
		effectLayout.setSelectionListener(effectRenderer);
		effectLayout.setModeListener(effectRenderer);
		effectLayout.setPanelListener(this);
		effectLayout.setEffects(createEffects());
		// Sets the hint row for the panel state the palette starts in.
		onPanelStateChanged(effectLayout.getPanelState());
		shutterButton.setOnClickListener(new ShotButtonClickListener(this));

		sizeSetter = new PreviewSizeSetter(this);
		CameraHolder.getInstance().setListener(sizeSetter);

		// Up to five sounds can play at once on the music stream. load returns the ids that later
		// play them.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundIds[0] = soundPool.load(this, R.raw.shutter, 1);
		soundIds[2] = soundPool.load(this, R.raw.countdown_one, 1);
		soundIds[3] = soundPool.load(this, R.raw.countdown_two, 1);
		soundIds[4] = soundPool.load(this, R.raw.countdown_three, 1);

		orientationListener = new OrientationEventListener(this) {
			private int orientation;

			@Override
			public void onOrientationChanged(int degrees) {
				if (degrees == ORIENTATION_UNKNOWN) return;
				// Rounds to the nearest quarter turn: 44 gives 0, 45 gives 90, and 316 gives 360 %
				// 360 = 0.
				int rounded = (degrees + 45) / 90 * 90 % 360;
				// Only a change of quarter is posted, as message 9 with the degrees. Because the
				// field starts at 0, an upright start posts nothing.
				if (rounded != orientation) {
					orientation = rounded;
					handler.obtainMessage(9, rounded).sendToTarget();
				}
			}
		};
		// Help shows before picking a picture unless the stored preference is false. A Cancel
		// later sets -1 in the field only, not in the preferences.
		imageSourceHelpMode = getPreferences(MODE_PRIVATE).getBoolean("show_image_source_help", true) ? 1 : 0;
	}

	/** The effects of the palette, their ids being their types. Every tile starts without one. */
	private ArrayList<EffectItem> createEffects() {
		int[] icons = { R.drawable.fx_none, R.drawable.fx_sketch, R.drawable.fx_hatching, R.drawable.fx_rainbow, R.drawable.fx_retro };
		ArrayList<EffectItem> effects = new ArrayList<EffectItem>();
		// Each icon's index is its effect type, matching the cases of EffectRenderer.setEffect;
		// type 0 builds a plain Effect.
		for (int type = 0; type < icons.length; type++) {
			effects.add(new EffectItem(type, getResources().getDrawable(icons[type])));
		}
		// Bits 4, 8 and 12 are 1 << columns * 4 for modes 1, 2 and 3, so the no-effect item shows
		// only in mode 0.
		effects.get(0).flags = 1 << 4 | 1 << 8 | 1 << 12;
		return effects;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// The GL thread is resumed along with the activity.
		surfaceView.onResume();
		orientationListener.enable();
		// Without a camera, message 6 loads the default picture. Otherwise the camera restarts
		// only when it is the source, because a picture source keeps its bitmap.
		if (CameraHolder.getInstance().getNumberOfCameras() == 0) {
			handler.obtainMessage(6, DEFAULT_PICTURE).sendToTarget();
		} else if (imageSource == 0) {
			restartCamera();
		}
		// Message 256 is posted on each resume and removed in onPause, so it is not pending while
		// paused.
		handler.sendEmptyMessage(256);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		orientationListener.disable();
		handler.removeMessages(256);
		// The preview stop is requested before the release, so the camera is freed while the
		// activity is paused.
		CameraHolder.getInstance().requestPreviewStop();
		CameraHolder.getInstance().requestRelease();
		surfaceView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}

	@Override
	public void onBackPressed() {
		// Mode 2 shows one tile alone, so Back returns to the grid (mode 0) and reports switch 3
		// for that tile instead of leaving the activity.
		if (effectRenderer.getLayoutMode() == 2) {
			setLayoutMode(0);
			effectRenderer.viewSwitchListener.onViewSwitched(3, effectRenderer.getSelectedTile());
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPanelStateChanged(int state) {
		// the first hint is for the effect list, the others for the grid
		for (int i = 0; i < hintRow.getChildCount(); i++) {
			// Child 0 is visible only in PANEL_LIST, and each other child only outside it.
			hintRow.getChildAt(i).setVisibility((i == 0) == (state == EffectPaletteLayer.PANEL_LIST) ? View.VISIBLE : View.GONE);
		}
	}

	void onEffectChanged() {
		// Reads the effects that EffectRenderer.onDropped stored before it sent message 2.
		effectLayout.moveItem(effectRenderer.droppedEffect, effectRenderer.replacedEffect, false);
		effectLayout.refreshList();
	}

	void resumePreview() {
		// Keeps the screen on and restarts a two-minute timer: message 4 is removed and re-posted
		// for 120000 ms, so each call pushes it back. Message 7 goes out only for the camera
		// source.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler.removeMessages(4);
		handler.sendEmptyMessageDelayed(4, 120000);
		if (effectRenderer.isCameraSource()) {
			handler.sendEmptyMessage(7);
		}
	}

	void restartCamera() {
		// Uses the front camera (1) only when previewSource is 1; both 0 and -1, the picture
		// source, give the back camera.
		CameraHolder.getInstance().requestPreviewStart(previewSource == 1 ? 1 : 0);
	}

	void postMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	void loadDefaultPicture() {
		setPicture(BitmapFactory.decodeResource(getResources(), R.drawable.default_picture));
	}

	void loadPicture(String uri) {
		Bitmap picture = null;
		// The stream is closed by try-with-resources. A failed open or decode leaves picture null,
		// so message 13 is posted instead of setting the picture.
		try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri))) {
			picture = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.w("SampleCamera.Main", "can't read " + uri, e);
		}
		if (picture == null) {
			postMessage(13);
		} else {
			setPicture(picture);
		}
	}

	private void setPicture(Bitmap picture) {
		effectRenderer.picture = picture;
		postMessage(10);
		// requestRender is needed because the view draws only when dirty.
		surfaceView.requestRender();
	}

	void stopCurrentSource() {
		if (effectRenderer.isCameraSource()) {
			CameraHolder.getInstance().requestPreviewStop();
		}
	}

	void setImageSource(int source) {
		imageSource = source;
		if (source == 0) {
			// Returning to the camera from a picture (previewSource -1) falls back to the back
			// camera. Choosing a picture marks previewSource -1.
			if (previewSource < 0) previewSource = 0;
			restartCamera();
		} else {
			previewSource = -1;
		}
	}

	/** After a picture is taken: the shutter is back. */
	void performPendingAction() {
		shutterButton.setStateDrawable(getResources().getDrawable(R.drawable.shot_button));
		shutterButton.setEnabled(true);
	}

	/** Hides the popup at once; no caller asks for a delay. */
	void hideSourcePopup(int delay) {
		sourcePopup.setVisibility(View.GONE);
		popupActive = false;
	}

	void hideMultiviewPopup(int delay) {
		multiviewPopup.setVisibility(View.GONE);
		popupActive = false;
	}

	void onPreviewSourceSelected(int viewId) {
		hideSourcePopup(0);
		if (viewId == R.id.preview_source_image) {
			sourcePopupState = 1;
			// Picking a picture goes through the help (message 21) only in mode 1; modes 0 and -1
			// go straight to message 12.
			postMessage(imageSourceHelpMode == 1 ? 21 : 12);
			return;
		}
		int camera = viewId == R.id.preview_source_frontcam ? 1 : 0;
		// Choosing the camera already previewing does nothing. While a picture is the source, the
		// choice is stored and message 11 is posted instead of restarting the camera.
		if (imageSource == 0 && camera == previewSource) return;
		previewSource = camera;
		if (imageSource == 0) {
			restartCamera();
		} else {
			postMessage(11);
		}
	}

	void onMultiviewSelected(int viewId) {
		hideMultiviewPopup(0);
		// The palette changes its mode first, so getColumns then gives the new mode's icon index.
		effectLayout.onModeSelected(viewId);
		((EffectItemView) effectLayout.findViewById(R.id.functionbar_multiview_select))
				.setStateDrawable(getResources().getDrawable(LAYOUT_ICONS[effectLayout.getColumns()]));
	}

	/** Shows one tile alone, in the capture view. */
	void switchView(int tile) {
		effectRenderer.showTile(tile);
		effectRenderer.viewSwitchListener.onViewSwitched(1, tile);
	}

	void setLayoutMode(int mode) {
		effectRenderer.setLayoutMode(mode);
	}

	void setShowImageSourceHelp(boolean show) {
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putBoolean("show_image_source_help", show);
		// commit writes at once. This activity reads the preference only in onCreate, so the
		// change applies from the next creation.
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 4096 clears pickingImage whatever the result. Any result that is not OK, or has
		// no data, resets sourcePopupState.
		if (requestCode == 4096) {
			pickingImage = false;
		}
		if (resultCode != RESULT_OK || data == null) {
			sourcePopupState = 0;
		} else if (requestCode == 4096) {
			// A picked picture is posted as message 8 with its Uri. Request 4097 posts message 6
			// with the Uri as a string, or null.
			handler.obtainMessage(8, data.getData()).sendToTarget();
		} else if (requestCode == 4097) {
			handler.obtainMessage(6, data.getData() == null ? null : data.getData().toString()).sendToTarget();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The title comes through LocaleStrings, so a mounted user translation replaces the
		// built-in text.
		menu.add(0, 1, 0, LocaleStrings.getString(this, R.string.main_menu_about));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			showDialog(1);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 1 the About dialog, 2 the help before picking a picture, 3 an error; 2 and 3 take args. */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case 1: {
			// A managed dialog is built once per id, and later showDialog calls reuse it.
			Dialog dialog = new Dialog(this);
			dialog.setTitle(R.string.common_app_name___nol10n);
			dialog.setContentView(R.layout.about);
			dialog.setOnShowListener(new AboutShowListener(this, dialog));
			return dialog;
		}
		case 2: {
			// The body layout and both button titles are resource ids taken from args, so id 2
			// needs args. The positive button only closes the dialog.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setView(getLayoutInflater().inflate(args.getInt("dialog_body"), null))
					.setPositiveButton(args.getInt("pos_btn_title"), null)
					.setNegativeButton(args.getInt("neg_btn_title"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							imageSourceHelpMode = -1;
						}
					})
					.create();
			dialog.setOnShowListener(new ImageSourceHelpShowListener(this, dialog));
			dialog.setOnDismissListener(new ImageSourceHelpDismissListener(this, dialog));
			return dialog;
		}
		case 3:
			// The title and message are strings from args, while the icon and button title are
			// resource ids.
			return new AlertDialog.Builder(this)
					.setTitle(args.getString("dialog_title"))
					.setMessage(args.getString("dialog_message"))
					.setIcon(args.getInt("dialog_title_icon"))
					.setPositiveButton(args.getInt("pos_btn_title"), null)
					.create();
		}
		return null;
	}
}
