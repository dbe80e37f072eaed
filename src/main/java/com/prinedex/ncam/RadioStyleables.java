package com.prinedex.ncam;

import com.gaoguai.ncam.magic.R;

/**
 * The styled attributes of the app's buttons, in index order (res/values/attrs.xml declares them in
 * the same order, so the ids ascend as obtainStyledAttributes needs).
 */
final class RadioStyleables {

	static final int[] effectItemView = {
		R.attr.stateDrawable,
		R.attr.itemBackground,
		R.attr.iconTint,
		R.attr.contentPaddingLeft,
		R.attr.contentPaddingTop,
		R.attr.iconPaddingTop,
		R.attr.iconPaddingBottom,
		R.attr.iconDefault,
		R.attr.iconAlternate,
		R.attr.pressedTint,
		R.attr.iconPosition,
	};

	static final int[] ROTATE_RADIO_BUTTON = {
		R.attr.radioIcon,
		R.attr.radioBackground,
		R.attr.radioMask,
	};
}
