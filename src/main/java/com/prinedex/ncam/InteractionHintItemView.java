package com.prinedex.ncam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gaoguai.ncam.magic.R;

/**
 * One hint of InteractionHintLayout's row, laid out in a slot of the same width for every hint.
 */
public class InteractionHintItemView extends TextView {

	public InteractionHintItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getItemWidth() {
		return getResources().getDimensionPixelSize(R.dimen.effect_interaction_hint_item_width);
	}
}
