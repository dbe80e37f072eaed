package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.prinedex.ncam.EffectItemView;

/**
 * A scrolling column of item views with a shadow drawn over its left edge, and animations played
 * when it is shown or hidden.
 */
public class ShadowScrollView extends ScrollView {

	private final LinearLayout column;
	private Animation hideAnimation, showAnimation;
	private Drawable shadowDrawable;
	private boolean updating;

	public ShadowScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHideAnimation(Animation animation) {
		hideAnimation = animation;
	}

	public void setShowAnimation(Animation animation) {
		showAnimation = animation;
	}

	public void setShadowDrawable(Drawable drawable) {
		shadowDrawable = drawable;
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility != getVisibility()) {
			Animation animation = visibility == VISIBLE ? showAnimation : hideAnimation;
			if (animation != null) startAnimation(animation);
		}
		super.setVisibility(visibility);
	}

	public void addItem(View item) {
		column.addView(item);
	}

	public void removeAllItems() {
		column.removeAllViews();
	}

	public View getCell(int position) {
		return column.getChildAt(position);
	}

	public int getCellCount() {
		return column.getChildCount();
	}

	/** While true, changes to the items cause no layout pass. */
	public void setUpdating(boolean updating) {
		this.updating = updating;
		if (!updating) requestLayout();
	}

	@Override
	public void requestLayout() {
		if (!updating) super.requestLayout();
	}

	/** Puts every item view back to its resting look: visible, unchecked, not moved. */
	public void refreshItems() {
		for (int i = 0; i < column.getChildCount(); i++) {
			View item = column.getChildAt(i);
			item.setVisibility(VISIBLE);
			if (item instanceof Checkable) ((Checkable) item).setChecked(false);
			if (item instanceof EffectItemView) ((EffectItemView) item).setXOffset(0);
			item.invalidate();
		}
	}

	/** The item at that position left the list. */
	public void updateItem(int position) {
		column.removeViewAt(position);
	}

	/** As updateItem, with the hide animation on the item that leaves. */
	public void updateItemWithAnimation(int position) {
		if (hideAnimation != null) getCell(position).startAnimation(hideAnimation);
		updateItem(position);
	}

	public void postTask(Runnable task) {
		post(task);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (shadowDrawable != null) {
			shadowDrawable.setBounds(0, getScrollY(), shadowDrawable.getIntrinsicWidth(), getScrollY() + getHeight());
			shadowDrawable.draw(canvas);
		}
	}
}
