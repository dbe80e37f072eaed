/*
 * Lays out a horizontal row of hint items centred in the view, with the spacing chosen by how many
 * items are visible; a vertical orientation falls back to LinearLayout's own layout. Each visible
 * child gets a slot as wide as the first visible item's getItemWidth, and the child is centred on
 * that slot even if it is measured wider or narrower.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gaoguai.ncam.magic.R;

public class InteractionHintLayout extends LinearLayout {
	public InteractionHintLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InteractionHintLayout(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getOrientation() == HORIZONTAL) {
			layoutItems();
		} else {
			super.onLayout(changed, l, t, r, b);
		}
	}

	// centers the visible items in a row, spaced by a gap depending on their count
	private void layoutItems() {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int innerWidth = getRight() - getLeft() - getPaddingLeft() - getPaddingRight();
		int count = countVisibleChildren();
		// With no visible children, no child is laid out.
		if (count < 1) return;

		int firstIndex = findFirstVisibleIndex();
		if (firstIndex < 0) return;

		View child;
		int itemWidth;
		child = getChildAt(firstIndex);
		// The first visible child must be an InteractionHintItemView, and its item width sets the
		// slot width for every visible child.
		itemWidth = ((InteractionHintItemView) child).getItemWidth();
		int padding = getGapForCount(count);
		// Left margin that centres the row; for example, an inner width of 1000 with 3 items of
		// 200 and a gap of 50 gives (1000 - 700) / 2 = 150.
		int offset = (innerWidth - (count * itemWidth + (count-1) * padding)) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			child = getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Half the excess of the measured width over the slot width; a child measured at 240
			// in a 200 slot shifts 20 px left, so it stays centred.
			w = (w - itemWidth) / 2;
			child.layout(left + offset - w,
			             top,
			             left + offset + child.getMeasuredWidth() - w,
			             top + h);
			offset = offset + itemWidth + padding;
		}
	}

	private int findFirstVisibleIndex() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		return -1;
	}

	private int countVisibleChildren() {
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() == View.VISIBLE) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Two, three and four-or-five items each have their own gap dimension; one item or more than
	 * five gets a gap of 0.
	 */
	private int getGapForCount(int count) {
		int padding = 0;
		switch (count) {
		case 2:
			padding = getContext().getResources().getDimensionPixelSize(R.dimen.effect_interaction_hint_gap_2);
			break;
		case 3:
			padding = getContext().getResources().getDimensionPixelSize(R.dimen.effect_interaction_hint_gap_3);
			break;
		case 4:
		case 5:
			padding = getContext().getResources().getDimensionPixelSize(R.dimen.effect_interaction_hint_gap_4);
			break;
		}
		return padding;
	}
}
