/*
 * Drives the preview source popup, whose items choose the back camera, the front camera or an
 * image as the preview source. setPopupVisible opens the popup and marks the current source.
 * onDragMove highlights the item under a dragging finger and picks one on release.
 * hideIfTouchedOutside closes the popup for touches away from the controls that open it. All three
 * work on views held by the activity and share its hitRect as scratch space.
 */
package com.prinedex.ncam;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.gaoguai.ncam.magic.R;

class PopupOverlayListener implements HitArea {

    final MainActivity activity;

    PopupOverlayListener(MainActivity parent) {
        activity = parent;
    }

    @Override
    public void setPopupVisible(int visibility) {
        // If the multiview popup is showing, it is hidden instead. The source popup is set up
        // only when it is not already shown.
        if (visibility == View.VISIBLE &&
                activity.multiviewPopup != null && activity.multiviewPopup.isShown()) {
            activity.hideMultiviewPopup(0);
            activity.popupActive = true;
        } else if (activity.sourcePopup != null &&
                !activity.sourcePopup.isShown()) {
            activity.sourcePopup.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.popup_dropdown_top2bottom);
                activity.sourcePopup.setAnimation(anim);
            }
            activity.popupActive = true;
            // previewSource 1 maps to the front camera item, -1 to the image item, and any other
            // value to the back camera item.
            int checkId = R.id.preview_source_backcam;
            if (activity.previewSource == 1) {
                checkId = R.id.preview_source_frontcam;
            } else if (activity.previewSource == -1) {
                checkId = R.id.preview_source_image;
            }
            EffectItemView item = (EffectItemView) activity.sourcePopup.findViewById(checkId);
            item.setChecked(true);
            View btn = activity.sourcePopup.findViewById(R.id.preview_source_frontcam);
            CameraHolder holder = CameraHolder.getInstance();
            int numCameras = holder.getNumberOfCameras();
            // The front camera choice is enabled only when CameraHolder reports at least two
            // cameras.
            if (numCameras < 2) {
                btn.setEnabled(false);
            } else {
                btn.setEnabled(true);
            }
            final int width = activity.sourcePopup.getMeasuredWidth();
            final int height = activity.sourcePopup.getMeasuredHeight();
            // A popup that was never measured reports a size of 0, so it is measured here with
            // EXACTLY specs built from its layout params' width and height.
            if (width == 0 || height == 0) {
                ViewGroup.LayoutParams params = activity.sourcePopup.getLayoutParams();
                int widthMeasure = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
                int heightMeasure = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
                activity.sourcePopup.measure(widthMeasure, heightMeasure);
            }
        }
    }

    @Override
    public void onDragMove(int action, int x, int y) {
        final int count = activity.sourcePopup.getChildCount();
        // Shifts the point into the popup's frame: in landscape x moves right by the popup width,
        // otherwise y moves up by the popup's top.
        if (activity.landscape) {
            x += activity.sourcePopup.getWidth();
        } else {
            y -= activity.sourcePopup.getTop();
        }
        switch (action) {
        case MotionEvent.ACTION_UP: {
            boolean hit = false;
            int found = -1;
            // On release any child under the point counts, not only EffectItemView ones, and the
            // first match's id goes to onPreviewSourceSelected. Releasing over no child clears
            // popupActive.
            for (int j = 0; j < count; j++) {
                View child = activity.sourcePopup.getChildAt(j);
                if (child != null) {
                    child.getHitRect(activity.hitRect);
                    if (activity.hitRect.contains(x, y)) {
                        hit = true;
                        found = j;
                        break;
                    }
                }
            }
            if (hit && found >= 0) {
                int childId = activity.sourcePopup.getChildAt(found).getId();
                activity.onPreviewSourceSelected(childId);
            }
            if (!hit) {
                activity.popupActive = false;
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // highlight the item under the finger
            boolean hit = false;
            int found = 0;
            // Only EffectItemView children are hit-tested; the second pass checks the one under
            // the finger and unchecks all others, so at most one stays checked.
            for (int j = 0; j < count; j++) {
                View child = activity.sourcePopup.getChildAt(j);
                if (child != null && child instanceof EffectItemView) {
                    child.getHitRect(activity.hitRect);
                    if (activity.hitRect.contains(x, y)) {
                        hit = true;
                        found = j;
                        break;
                    }
                }
            }
            for (int j = 0; j < count; j++) {
                View child = activity.sourcePopup.getChildAt(j);
                if (child instanceof EffectItemView) {
                    if (hit && j == found) {
                        ((EffectItemView) child).setChecked(true);
                    } else {
                        ((EffectItemView) child).setChecked(false);
                    }
                    child.invalidate();
                }
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public boolean hideIfTouchedOutside(int x, int y) {
        if (activity.sourcePopup.isShown()) {
            // In layout mode 0 with no palette drag under way, a touch outside both the effect
            // list and the switch camera button hides the popup. In mode 2 only the capture
            // layout's switch camera button is spared. In any other mode the popup stays.
            int state = activity.effectRenderer.getLayoutMode();
            if (state == 0 &&
                    activity.effectLayout.touchMode == 0) {
                View target = activity.effectLayout.findViewById(R.id.effectList);
                target.getGlobalVisibleRect(activity.hitRect);
                if (!activity.hitRect.contains(x, y)) {
                    target = activity.effectLayout.findViewById(R.id.functionbar_switch_camera);
                    target.getGlobalVisibleRect(activity.hitRect);
                    if (!activity.hitRect.contains(x, y)) {
                        activity.hideSourcePopup(0);
                        activity.effectRenderer.resetSelection();
                        return true;
                    }
                }
            } else if (state == 2) {
                View target = activity.captureLayout.findViewById(R.id.capture_switch_camera);
                target.getGlobalVisibleRect(activity.hitRect);
                if (!activity.hitRect.contains(x, y)) {
                    activity.hideSourcePopup(0);
                    activity.effectRenderer.resetSelection();
                    return true;
                }
            }
        }
        return false;
    }
}
