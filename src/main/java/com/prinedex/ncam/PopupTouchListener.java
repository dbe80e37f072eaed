/*
 * Decides how touches and drags affect the multiview popup panel owned by the activity. A tap
 * outside the panel closes it and clears the renderer's selection. Showing the panel checks the
 * item that matches the current column count. Dragging across it highlights the item under the
 * finger and selects it on release. All methods read and write the activity's fields directly and
 * reuse its single hitRect as scratch space, so calls must not overlap.
 */
package com.prinedex.ncam;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.gaoguai.ncam.magic.R;

class PopupTouchListener implements HitArea {
	final MainActivity activity;
	
	PopupTouchListener(MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Acts only while the popup is shown and both the layout mode and the touch mode are 0. The
	 * point must lie inside both the effect list rectangle and the select bar rectangle to keep
	 * the popup open. Failing either test closes it, clears the selection and returns true.
	 */
	@Override
	public boolean hideIfTouchedOutside(int x, int y) {
		// close popupwindow when touched outside popup panel
		if( activity.multiviewPopup.isShown() &&
				activity.effectRenderer.getLayoutMode() == 0 &&
				activity.effectLayout.touchMode == 0 ) {
        	activity.effectLayout.findViewById(R.id.effectList).getGlobalVisibleRect(activity.hitRect);
        	if( !activity.hitRect.contains(x, y) ) {
	            activity.hideMultiviewPopup(0);
	            activity.effectRenderer.resetSelection();
	            return true;
        	}
        	
        	activity.effectLayout.findViewById(R.id.functionbar_multiview_select).getGlobalVisibleRect(activity.hitRect);
        	if( !activity.hitRect.contains(x, y) ) {
	            activity.hideMultiviewPopup(0);
	            activity.effectRenderer.resetSelection();
	            return true;
        	}
        }
		return false;
	}

	@Override
	public void setPopupVisible(int visibility) {
		// If the source popup is visible, opening only closes that popup and leaves the multiview
		// popup as it is, but popupActive is still set.
		if( visibility == View.VISIBLE && 
				activity.sourcePopup != null  &&
				activity.sourcePopup.isShown()) {
			activity.hideSourcePopup(0);
			activity.popupActive = true;
		} else if( activity.multiviewPopup != null && !activity.multiviewPopup.isShown() ) {
	        activity.multiviewPopup.setVisibility(visibility);
	        
	        // triggers animation
	        if( visibility == View.VISIBLE ) {
	        	final Animation anim = AnimationUtils.loadAnimation(activity, R.anim.popup_dropdown_bottom2top);
				activity.multiviewPopup.setAnimation(anim);
	        }
	        
			activity.popupActive = true;
			
			// update check image of multiview popup window
			int screenMode = activity.effectLayout.getColumns();

			int checkId = R.id.functionbar_multiview_9;

			switch (screenMode) {
			case 1:
				checkId = R.id.functionbar_multiview_2;
				break;
			case 2:
				checkId = R.id.functionbar_multiview_4;
				break;
			default:
				break;
			}
			((EffectItemView) activity.multiviewPopup.findViewById(checkId)).setChecked(true);

			// A popup that has never been laid out reports zero size, so it is measured with its
			// layout params as exact sizes.
			if( activity.multiviewPopup.getMeasuredWidth() == 0 || activity.multiviewPopup.getMeasuredHeight() == 0 ) {
				ViewGroup.LayoutParams params = activity.multiviewPopup.getLayoutParams();
				int specWidth = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
				int specHeight = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
				
				activity.multiviewPopup.measure(specWidth, specHeight);
			}
	    }
	}

	@Override
	public void onDragMove(int mode, int x, int y) {
		int i = 0;
		final int childCount = activity.multiviewPopup.getChildCount();
		boolean bconsumed = false;
		
		// x or y is shifted by the popup's own width or height before it is compared with the
		// children's hit rects.
		if( activity.landscape ) {	// landscape
			x += activity.multiviewPopup.getWidth();
		} else {
			y += activity.multiviewPopup.getHeight();
		}
		
		switch(mode) {
		// Release picks the first child of any view type whose rectangle holds the point. A
		// release over no child clears popupActive.
		case MotionEvent.ACTION_UP:
			for( i = 0 ; i < childCount; i++ ) {
				View child = activity.multiviewPopup.getChildAt(i);
				
				if( child == null ) continue;
				
				// check which view is included in touched region
				child.getHitRect(activity.hitRect);
				if( activity.hitRect.contains(x, y) ) {
					bconsumed = true;
					break;
				}
			}
			
			if( bconsumed && i >= 0 ) {
				final int childId = activity.multiviewPopup.getChildAt(i).getId();
				
				activity.onMultiviewSelected(childId);
			}
			
			// if touch didn't consumed by popup window, we must close popup window
			if( !bconsumed ) activity.popupActive = false;
			break;
			
		// Move tracks only EffectItemView children. When none is hit, i ends equal to childCount,
		// so the second loop unchecks every item.
		case MotionEvent.ACTION_MOVE:
			for( i = 0 ; i < childCount; i++ ) {
				View child = activity.multiviewPopup.getChildAt(i);
				
				if( child == null ) continue;
				if( !(child instanceof EffectItemView) ) continue;
				
				// check which view is included in touched region
				child.getHitRect(activity.hitRect);
				if( activity.hitRect.contains(x, y) ) {
					bconsumed = true;
					break;
				}
			}
				
			for( int j = 0 ; j < childCount; j++) {
				View child = activity.multiviewPopup.getChildAt(j);
				if( !(child instanceof EffectItemView) ) continue;
				
				if( bconsumed && j == i ) {
					((EffectItemView) child).setChecked(true);
				} else {
					((EffectItemView) child).setChecked(false);
				}
				child.invalidate();
			}
			break;

		default:
			break;
		}
	}
}
