/*
 * Runs the activity's deferred work on this handler's looper, keyed by integer message codes.
 * Codes 3, 7 and 51 poll, re-posting themselves every 100 ms with no retry limit until the camera
 * is ready or previewing. Code 256 repeats every second while the debug layer exists. Work on the
 * renderer's GL state, such as opening the camera, taking a picture or lowering quality, is queued
 * onto the GLSurfaceView's render thread rather than run here. Codes 12 and 8 launch the gallery
 * picker and the crop screen, and 8 reads the preview size stored by 51.
 */
package com.prinedex.ncam;

import android.content.ContentResolver;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.gaoguai.ncam.magic.R;
import com.prinedex.l10n.LocaleStrings;

import java.io.File;

class PreviewHandler extends Handler {
	final MainActivity activity;
	PreviewHandler(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:		// effect changed
			activity.onEffectChanged();
			break;
		case 3:{	// resume preview once the camera is ready
			// A non-camera source resumes at once. A camera source waits until the renderer holds
			// a camera that reports ready.
			if( activity.effectRenderer.isCameraSource() ) {
				if( activity.effectRenderer.getCamera() != null && activity.effectRenderer.isCameraReady() ) {
					activity.resumePreview();
				} else {
					sendEmptyMessageDelayed(3, 100);		//retry after 100 ms
				}
			} else {
				activity.resumePreview();
			}
			break;
		}
		case 4:{	// allow the screen to turn off again
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		}
		case 7:{	// open the camera once it is ready
			if( activity.effectRenderer.isCameraSource() ) {
				if( activity.effectRenderer.getCamera() != null && activity.effectRenderer.isCameraReady() ) {
					// openCamera is posted to the GL thread with queueEvent rather than called on
					// this thread.
					activity.surfaceView.queueEvent(new Runnable(){
						@Override
						public void run() {
							activity.effectRenderer.openCamera();
						}
					});
				} else {
					sendEmptyMessageDelayed(7, 100);		//retry after 100 ms
				}
			} else {
				activity.surfaceView.queueEvent(new Runnable(){
					@Override
					public void run() {
						activity.effectRenderer.openCamera();
					}
				});
			}
			break;
		}
		case 6:{	// load the picture given by the message
			String pictureUri = (String)msg.obj;
			// A null picture URI is treated as an unusable source and passed to code 13, which
			// falls back to source 0 and shows the error dialog.
			if( pictureUri == null ) {
				activity.postMessage(13);
				break;
			}
			
			// DEFAULT_PICTURE is compared by value, so any equal string takes the
			// loadDefaultPicture path instead of loadPicture.
			if( pictureUri.equals(MainActivity.DEFAULT_PICTURE) ) {
				activity.loadDefaultPicture();
			} else {
				activity.loadPicture(pictureUri);
			}
			break;
		}
		case 13: {	// image source could not be used
			activity.stopCurrentSource();
			activity.sourcePopupState = 0;
			activity.setImageSource(0);
			
			Bundle data = new Bundle();
			data.putString("dialog_title", LocaleStrings.getString(activity, R.string.main_dialog_error_title));
			data.putString("dialog_message", LocaleStrings.getString(activity, R.string.main_dialog_error_msg_image_source));
			data.putInt("dialog_title_icon", android.R.drawable.ic_dialog_alert);
			data.putInt("pos_btn_title", android.R.string.ok);
			activity.showDialog(3, data);
			break;
		}
		case 10:{	// switch to image source 1
			activity.stopCurrentSource();
			activity.sourcePopupState = 0;
			// The current source is always stopped, but setImageSource is skipped when that source
			// is already active.
			if( activity.imageSource != 1 ) {
				activity.setImageSource(1);
			}
			break;
		}
		case 11:{	// switch to image source 0
			activity.stopCurrentSource();
			activity.sourcePopupState = 0;
			if( activity.imageSource != 0 ) {
				activity.setImageSource(0);
			}
			break;
		}
		case 8:{	// crop the picked image
			Intent intent = new Intent("com.prinedex.ncam.action.CROP");
			Bundle data = new Bundle();
			File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File saveDir = new File(dcimDir, "SampleCamera");
			if( !saveDir.exists() ) {
				saveDir.mkdirs();
			}
			int[] size;
			// Crop aspect and output size both equal the source size. For a camera source this is
			// the static preview size stored by code 51; otherwise it is the renderer's image
			// size. For example, 640x480 gives aspect 640:480 and a 640x480 output.
			if( activity.effectRenderer.isCameraSource() ) {
				size = new int[] { MainActivity.previewWidth, MainActivity.previewHeight };
			} else {
				size = activity.effectRenderer.getImageSize();
			}
			data.putInt("aspectX", size[0]);
			data.putInt("aspectY", size[1]);
			data.putInt("outputX", size[0]);
			data.putInt("outputY", size[1]);
			data.putBoolean("setWallpaper", false);
			intent.putExtras(data);
			// msg.obj must be a Uri here; any other type throws ClassCastException.
			intent.setData((Uri) msg.obj);
			try {
				activity.startActivityForResult(intent, 4097);
			} catch (Exception e) {
				Log.e("SampleCamera.Main", "startActivityForResult for " + intent.getAction() + " has failed.");
				e.printStackTrace();
				if( activity.previousImageSource != -1 ) {
					activity.sourcePopupState = 0;
				}
				activity.imageSource = activity.previousImageSource;
			}
			break;
		}
		case 12:{	// pick an image from the gallery
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	        intent.setType("image/*");
			// Request code 4096 marks the gallery pick. The source active before picking is kept
			// in previousImageSource so a failed crop can restore it.
			activity.startActivityForResult( Intent.createChooser(intent, "Select Image"), 4096);
			activity.pickingImage = true;
			activity.previousImageSource = activity.imageSource;
			break;
		}
		case 9:{	// orientation changed
			// msg.obj is parsed through toString, so an Integer or a numeric String both work;
			// anything else throws NumberFormatException.
			int iOrientation = Integer.parseInt(msg.obj.toString());

			if( activity.effectLayout != null ) {
				activity.effectLayout.setOrientation(iOrientation);
			}
			if( activity.captureLayout != null )
				activity.captureLayout.rotateButtons(iOrientation);
			
			// The icons in each popup are rotated only while that popup is shown.
			if( activity.sourcePopup != null && activity.sourcePopup.isShown() ) {
				EffectItemView tmpView = (EffectItemView) activity.sourcePopup.findViewById(R.id.preview_source_frontcam);
				tmpView.rotateTo(iOrientation);
				tmpView = (EffectItemView) activity.sourcePopup.findViewById(R.id.preview_source_backcam);
				tmpView.rotateTo(iOrientation);
				tmpView = (EffectItemView) activity.sourcePopup.findViewById(R.id.preview_source_image);
				tmpView.rotateTo(iOrientation);
			}
			if( activity.multiviewPopup != null && activity.multiviewPopup.isShown() ) {
				EffectItemView tmpView = (EffectItemView) activity.multiviewPopup.findViewById(R.id.functionbar_multiview_2);
				tmpView.rotateTo(iOrientation);
				tmpView = (EffectItemView) activity.multiviewPopup.findViewById(R.id.functionbar_multiview_4);
				tmpView.rotateTo(iOrientation);
				tmpView = (EffectItemView) activity.multiviewPopup.findViewById(R.id.functionbar_multiview_9);
				tmpView.rotateTo(iOrientation);
			}
			
			activity.effectRenderer.setOrientation(iOrientation);
			break;
		}
		case 21:{	// image select help dialog
    		Bundle data = new Bundle();
    		data.putInt("dialog_body", R.layout.image_select_help_page);
    		data.putInt("pos_btn_title", android.R.string.ok);
    		data.putInt("neg_btn_title", android.R.string.cancel);
    		
    		activity.showDialog(2, data);
			break;
		}
		case 14:{	// remove the given media entry
			ContentResolver resolver = activity.getContentResolver();
			resolver.delete((Uri) msg.obj, null, null);
			break;
		}
		case 15:{	// take a picture
			// The shutter shows the wait image and is disabled, the capture layout is reset, and
			// sound slot 0 plays at half volume before the capture is queued on the GL thread.
			activity.shutterButton.setStateDrawable(activity.getResources().getDrawable(R.drawable.shotbtn_wait));
			
			// disable the shutter button while the picture is being taken
			activity.shutterButton.setEnabled(false);
			activity.captureLayout.reset();
			activity.soundPool.play(activity.soundIds[0], 0.5f, 0.5f, 0, 0, 1.0f);
			
			activity.surfaceView.queueEvent( new Runnable(){
				@Override
				public void run() {
					activity.effectRenderer.getRenderer().takePicture();
				}});
			break;
		}
		case 16:{	// countdown: three
			// The countdown steps use sound slots 4, 3 and 2 for three, two and one, each at
			// volume 0.1 and each swapping the shutter image.
			activity.soundPool.play(activity.soundIds[4], 0.1f, 0.1f, 0, 0, 1.0f);
			activity.shutterButton.setStateDrawable(activity.getResources().getDrawable(R.drawable.shotbtn_countdown_three));
			break;
		}
		case 17:{	// countdown: two
			activity.soundPool.play(activity.soundIds[3], 0.1f, 0.1f, 0, 0, 1.0f);
			activity.shutterButton.setStateDrawable(activity.getResources().getDrawable(R.drawable.shotbtn_countdown_two));
			break;
		}
		case 18:{	// countdown: one
			activity.soundPool.play(activity.soundIds[2], 0.1f, 0.1f, 0, 0, 1.0f);
			activity.shutterButton.setStateDrawable(activity.getResources().getDrawable(R.drawable.shotbtn_countdown_one));
			break;
		}
		case 20:
			activity.performPendingAction();
			break;
		case 22:{	// lower the image quality on the GL thread
			if( activity.surfaceView != null && activity.effectRenderer != null ) {
				// decreaseQualityTask is a Runnable held by the renderer and run on the GL thread.
				// Nothing is queued if the view or the renderer is null.
				activity.surfaceView.queueEvent( activity.effectRenderer.decreaseQualityTask );
			}
			break;
		}
		case 24:{	// select the touched view
			activity.effectLayout.selectView((MotionEvent) msg.obj);
			break;
		}
		case 51:{	// read the preview size once the camera is previewing
			// Until the camera reports PREVIEWING, this re-posts itself through activity.handler
			// every 100 ms. A null parameter set or preview size restarts the preview instead of
			// storing a size.
			if( CameraHolder.getInstance().getState() == PreviewState.PREVIEWING ) {
				activity.cameraParameters = CameraHolder.getInstance().getParameters();
				if( activity.cameraParameters == null ) {
					Log.e("SampleCamera.Main", "update camera parameter failed. restart preview.");
					activity.resumePreview();
					break;
				}
				
				final Camera.Size previewSize = activity.cameraParameters.getPreviewSize();
				if( previewSize == null ) {
					Log.e("SampleCamera.Main", "Parameters.getPreviewSize() returns null. restart preview.");
					activity.resumePreview();
					break;
				}
				
				// These static fields supply the crop size that code 8 uses for a camera source.
				MainActivity.previewWidth = previewSize.width;
				MainActivity.previewHeight = previewSize.height;
				
				Log.v("SampleCamera.Main", "CAMERA_PARAMETER_UPDATED: " + MainActivity.previewWidth +" x "+MainActivity.previewHeight);
				
				activity.debugLayer.onPreviewSize(MainActivity.previewWidth, MainActivity.previewHeight);
				activity.debugLayer.updatePreviewSize(MainActivity.previewWidth, MainActivity.previewHeight);
			}
			else {
				activity.handler.sendEmptyMessageDelayed(51, 100);
			}
			break;
		}
		case 52: {	// recover from a failed preview
			PreviewState state = CameraHolder.getInstance().getState();
			// Only PREVIEW_FAILED is handled: render mode switches to on-demand drawing before
			// restartCamera, and every other state is ignored.
			switch( state ) {
			case PREVIEW_FAILED:
				activity.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				activity.restartCamera();
				break;
			default:
				break;
			}
			break;
		}
		case 256:	// frame rate statistics, repeated every second
			// statCount runs from 0 to 5, so the summaries are logged on every sixth message,
			// about every six seconds at the one-second interval. The debug overlay is updated on
			// every message.
			if( activity.statCount >= 5 ) {
				Log.d("SampleCamera.Main", "STAT-CamData :" + activity.frameStats.getStat(StatType.PREVIEW).getSummary() );
				Log.d("SampleCamera.Main", "STAT-Convert :" + activity.frameStats.getStat(StatType.CONVERT).getSummary() );
				Log.d("SampleCamera.Main", "STAT-Texture :" + activity.frameStats.getStat(StatType.TEXTURE_UPLOAD).getSummary() );
				Log.d("SampleCamera.Main", "STAT-Draw : " + activity.frameStats.getStat(StatType.DRAW).getSummary() );
				Log.d("SampleCamera.Main", "STATE-Queue: " + NCamRenderer.getFrameQueue().toString());
				activity.statCount = 0;
			} else {
				activity.statCount++;
			}
			
			if( activity.debugLayer != null ) {
				FrameStat statCamData = activity.frameStats.getStat(StatType.PREVIEW);
				FrameStat statTexture = activity.frameStats.getStat(StatType.TEXTURE_UPLOAD);
				FrameStat statDraw = activity.frameStats.getStat(StatType.DRAW);
				
				// %.0f rounds each fps to a whole number, so 29.6 shows as 30.
				activity.debugLayer.setPerformanceStat(String.format("Cam=%.0ffps\nUp=%.0ffps\nDraw=%.0ffps", statCamData.fps, statTexture.fps, statDraw.fps));
				
				// Rescheduled only while debugLayer exists; once it is null the repeating
				// stats stop.
				sendMessageDelayed(Message.obtain(this, 256), 1000);
			}
			break;
		default: break;
		}
	}
}
