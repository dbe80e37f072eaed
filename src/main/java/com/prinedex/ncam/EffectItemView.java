/*
 * Compound button that paints its own content: a state drawable, optional multi-line labels, and
 * an optional icon above or below that swaps when selected. All of this is turned toward a device
 * orientation in degrees. Placement offsets are computed in the constructor from the background
 * size, again in `setBackgroundDrawable` and `setStateDrawable`, and once in `dispatchDraw`
 * whenever `needsLayout` is set. `rotateTo` records the old and new orientation and padding.
 * `dispatchDraw` then interpolates between them over 500 ms and keeps invalidating until the
 * animation ends. `draw` shifts the whole view horizontally by `xOffset`.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CompoundButton;

import com.gaoguai.ncam.magic.R;
import com.prinedex.tiffany.widget.RotationAnimator;

public class EffectItemView extends CompoundButton
{

	/**
	 * Index 0 holds a single 0 and so carries no enabled state, which is used for a disabled view;
	 * index 1 means enabled and checked, index 2 means enabled only.
	 */
	private static final int[][] STATE_SETS = {
			new int[1], new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },
			new int[] { android.R.attr.state_enabled },
	};

	private RotationAnimator animHelper = new RotationAnimator();
	private Interpolator interpolator = new DecelerateInterpolator();

	/**
	 * `animStartTime` greater than 0 marks a running rotation; both are reset to 0 when it ends.
	 */
	private long animStartTime = 0, animEndTime = 0;

	/**
	 * Filled by `animHelper` during a padded rotation and applied as an extra translation before
	 * the state drawable is drawn.
	 */
	private int[] iconOffset = new int[2];
	private int orientation, previousOrientation;

	/**
	 * -1 means no icon; 0 places the icon above the content and 1 below it.
	 */
	private int iconPosition = -1;

	private int iconX, iconY;
	private int contentX, contentY;
	private int textOffsetX, textOffsetY;

	private int xOffset;

	private Drawable iconDefault, iconAlternate;

	private String[] labels;
	private Paint textPaint;
	private Rect textBounds = new Rect();
	private Rect tmpBounds = new Rect();

	private Drawable stateDrawable;
	private Drawable backgroundDrawable;
	private Paint iconPaint;

	private int iconPaddingTop, iconPaddingBottom;
	/**
	 * Nonzero padding switches the drawing from centred placement to padded corner placement, and
	 * lets `rotateTo` load orientation-specific padding.
	 */
	private int paddingLeft, paddingTop;
	private int previousPaddingLeft, previousPaddingTop;

	/**
	 * Kept apart from `CompoundButton`'s checked state; it only decides which icon is drawn,
	 * through `setIconSelected`.
	 */
	private boolean checked;

	/**
	 * While true, the next `dispatchDraw` recomputes `contentX`, `contentY`, `iconX` and `iconY`
	 * from the view or background size and then clears it.
	 */
	private boolean needsLayout = true;

	// negative means no tint over the pressed icon
	private int pressedTint = -1;

	public EffectItemView(Context context)
	{
		super(context);
		initResources(context);
	}

	public EffectItemView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		initResources(context);
	}

	public EffectItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Styled attribute indices: 0 state drawable, 1 background, 2 tint flag, 3 and 4 padding,
		// 5 and 6 icon padding, 7 and 8 default and alternate icons, 9 pressed tint, 10 icon
		// position.
		TypedArray a = context.obtainStyledAttributes(attrs, RadioStyleables.effectItemView, defStyle, 0);
		iconPosition = a.getInt(10, iconPosition);
		iconPaddingTop = a.getDimensionPixelSize(5,
				iconPaddingTop);
		iconPaddingBottom = a.getDimensionPixelSize(6,
				iconPaddingBottom);
		paddingLeft = a.getDimensionPixelSize(3, 0);
		paddingTop = a.getDimensionPixelSize(4, 0);

		// Bounds start at the origin with the intrinsic size, so drawing lands wherever the canvas
		// has been translated to.
		iconDefault = a.getDrawable(7);
		if ( iconDefault != null )
		{
			iconDefault.setBounds(0, 0,
					iconDefault.getIntrinsicWidth(), iconDefault.getIntrinsicHeight());
		}

		iconAlternate = a.getDrawable(8);
		if ( iconAlternate != null )
		{
			iconAlternate.setBounds(0, 0,
					iconAlternate.getIntrinsicWidth(), iconAlternate.getIntrinsicHeight());
		}

		pressedTint = a.getInt(9, pressedTint);

		// `stateDrawable` is still null at this point, so the override only stores and bounds the
		// background and skips centring.
		backgroundDrawable = a.getDrawable(1);
		if ( backgroundDrawable != null )
		{
			backgroundDrawable.setBounds(0, 0,
					backgroundDrawable.getIntrinsicWidth(), backgroundDrawable.getIntrinsicHeight());
			setBackgroundDrawable(backgroundDrawable);
		}

		// A drawable that is not a `StateListDrawable` makes this cast throw.
		stateDrawable = (StateListDrawable) a.getDrawable(0);
		if ( stateDrawable != null )
		{
			stateDrawable.setBounds(0, 0,
					stateDrawable.getIntrinsicWidth(), stateDrawable.getIntrinsicHeight());

			// Without a background the offsets depend on the view's measured size, so they are
			// deferred to `dispatchDraw`.
			if ( backgroundDrawable == null )
			{
				needsLayout = true;
			}
			else
			{
				int width = stateDrawable.getIntrinsicWidth();
				int height = stateDrawable.getIntrinsicHeight();

				int bgWidth = backgroundDrawable.getIntrinsicWidth();
				int bgHeight = backgroundDrawable.getIntrinsicHeight();
				// For top placement, `iconPaddingTop` 4, icon height 20 and `iconPaddingBottom` 2
				// give `iconY` 4 and `contentY` 26. For bottom placement, `bgHeight` 100 gives
				// `iconY` = 100 - 4 - 20 = 76, then `contentY` = 76 - `iconPaddingTop` - `height`.
				if ( iconPosition >= 0 )
				{
					Drawable d = null;
					// The default icon decides the size; the alternate icon is used only when
					// there is no default.
					if ( iconDefault == null )
					{
						if ( iconAlternate != null )
							d = iconAlternate;
					}
					else
						d = iconDefault;

					if ( d != null )
						iconX = (bgWidth - d.getIntrinsicWidth()) / 2;

					if ( iconPosition == 0 /* top */)
					{
						iconY = iconPaddingTop;
						contentY = iconY + iconPaddingBottom + (d == null ? 0 : d.getIntrinsicHeight());
					}
					else if ( iconPosition == 1 /* bottom */)
					{
						iconY = bgHeight - iconPaddingBottom - (d == null ? 0 : d.getIntrinsicHeight());
						contentY = iconY - iconPaddingTop - height;
					}
					// When the state drawable is wider than the background, it is centred in the
					// function-bar button width instead; for example, w 80 and width 60 give
					// `contentX` 10.
					if ( bgWidth >= width )
					{
						contentX = (bgWidth - width) / 2;
					}
					else
					{
						Resources res = getResources();
						final int w = res
								.getDimensionPixelSize(R.dimen.functionbar_button_width);
						contentX = (w - width) / 2;
					}
				}
				else
				{
					// With no icon, the drawable is centred on both axes; for example, a 100x80
					// background and a 60x40 drawable give `contentX` 20 and `contentY` 20.
					stateDrawable.setBounds(0, 0, width, height);
					if ( bgWidth < width || bgHeight < height )
					{
						Resources res = getResources();
						final int w = res
								.getDimensionPixelSize(R.dimen.functionbar_button_width);
						final int h = res
								.getDimensionPixelSize(R.dimen.functionbar_button_height);
						contentX = (w - width) / 2;
						contentY = (h - height) / 2;
					}
					else
					{
						contentX = (bgWidth - width) / 2;
						contentY = (bgHeight - height) / 2;
					}

				}

			}
		}

		// The flag is read before `recycle`, because a `TypedArray` cannot be read after it is
		// recycled.
		boolean tint = a.getBoolean(2, false);
		a.recycle();
		if ( tint )
		{
			enableIconTint();
		}

		initResources(context);

	}

	/**
	 * The landscape X offset serves as the horizontal text margin at 0 and 180 degrees; the
	 * portrait Y offset serves the 90 and 270 cases in `dispatchDraw`.
	 */
	private void initResources(Context context)
	{
		Resources res = context.getResources();
		textPaint = new Paint();
		textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.effect_list_item_text_size));
		textPaint.setAntiAlias(true);

		textOffsetX = res.getDimensionPixelSize(R.dimen.effect_list_item_text_land_offset_x);
		textOffsetY = res.getDimensionPixelSize(R.dimen.effect_list_item_text_port_offset_y);
	}

	private void enableIconTint()
	{
		// The `SRC_IN` paint is created once; later calls reuse it.
		if ( iconPaint == null )
		{
			iconPaint = new Paint();
			iconPaint.setAntiAlias(true);
			iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		refresh();
	}

	public void setXOffset(int xOffset)
	{
		this.xOffset = xOffset;
	}

	/**
	 * A null background skips the centring but is still handed to the superclass. The centring
	 * ignores `iconPosition`, so it assumes a drawable with no icon.
	 */
	@Override
	public void setBackgroundDrawable(Drawable background)
	{
		if ( background != null )
		{
			backgroundDrawable = background;
			backgroundDrawable.setBounds(0, 0,
					backgroundDrawable.getIntrinsicWidth(), backgroundDrawable.getIntrinsicHeight());
			if ( backgroundDrawable != null && stateDrawable != null )
			{
				contentX = (backgroundDrawable.getIntrinsicWidth() - stateDrawable.getIntrinsicWidth()) / 2;
				contentY = (backgroundDrawable.getIntrinsicHeight() - stateDrawable.getIntrinsicHeight()) / 2;
			}
		}

		super.setBackgroundDrawable(background);
	}

	/**
	 * Because `needsLayout` is set, the next `dispatchDraw` recomputes the content offsets from
	 * the current view or background size. A null drawable only triggers a redraw.
	 */
	public void setStateDrawable(Drawable d)
	{
		if ( d != null )
		{
			needsLayout = true;
			stateDrawable = d;

			int width = stateDrawable.getIntrinsicWidth();
			int height = stateDrawable.getIntrinsicHeight();

			stateDrawable.setBounds(0, 0, width, height);

			if ( backgroundDrawable != null && stateDrawable != null )
			{
				int bgWidth = backgroundDrawable.getIntrinsicWidth();
				int bgHeight = backgroundDrawable.getIntrinsicHeight();

				if ( bgWidth < width || bgHeight < height )
				{
					Resources res = getResources();
					final int w = res
							.getDimensionPixelSize(R.dimen.functionbar_button_width);
					final int h = res
							.getDimensionPixelSize(R.dimen.functionbar_button_height);
					contentX = (w - width) / 2;
					contentY = (h - height) / 2;
				}
				else
				{
					contentX = (bgWidth - width) / 2;
					contentY = (bgHeight - height) / 2;
				}
			}

		}

		invalidate();
	}

	/**
	 * `postInvalidate` lets this be called from a thread other than the UI thread.
	 */
	public void setIconSelected(boolean sel)
	{
		checked = sel;
		postInvalidate();
	}

	private void refresh()
	{

	}

	/**
	 * Repeating the current orientation does nothing, so a running animation is not restarted.
	 */
	public void rotateTo(int newOrientation)
	{
		if ( orientation != newOrientation )
		{
			previousOrientation = orientation;
			orientation = newOrientation;
			animStartTime = System.currentTimeMillis();
			animEndTime = animStartTime + 500;
			// Padding is reloaded only when the view uses padded placement. An orientation other
			// than 0, 90, 180 or 270 keeps the current padding, so the previous and new padding
			// are then equal.
			if ( paddingLeft != 0 || paddingTop != 0 )
			{
				Resources res = getContext().getResources();

				previousPaddingLeft = paddingLeft;
				previousPaddingTop = paddingTop;
				if ( orientation == 0 || orientation == 180 )
				{

					paddingLeft = res
							.getDimensionPixelSize(R.dimen.effect_list_item_foreground_land_padding_left);
					paddingTop = res
							.getDimensionPixelSize(R.dimen.effect_list_item_foreground_land_padding_top);
				}
				else if ( orientation == 90 || orientation == 270 )
				{
					paddingLeft = res
							.getDimensionPixelSize(R.dimen.effect_list_item_foreground_port_padding_left);
					paddingTop = res
							.getDimensionPixelSize(R.dimen.effect_list_item_foreground_port_padding_top);
				}
			}
			refresh();
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The save and restore keep the `xOffset` shift from reaching whatever the parent draws
		// afterwards.
		int sc = canvas.save();
		canvas.translate(xOffset, 0);
		super.draw(canvas);
		canvas.restoreToCount(sc);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

		long now;
		int interpolCenterOrientation = -1;
		// `interpolCenterOrientation` stays -1 when no animation frame is in progress, and the
		// drawing then uses `orientation` directly.
		if ( animStartTime > 0 )
		{
			now = System.currentTimeMillis();

			// Once the time is past the end, the times are cleared and one more redraw is posted,
			// so the final orientation is painted.
			if ( now > animEndTime )
			{
				animStartTime = 0;
				animEndTime = 0;
				postInvalidate();
			}
			else
			{
				final float t = RotationAnimator.computeProgress(now, animStartTime, animEndTime);
				float interpol = interpolator.getInterpolation(t);
				interpolCenterOrientation = animHelper.interpolateOrientation(
						previousOrientation, orientation, interpol);
				if ( paddingLeft != 0 || paddingTop != 0 )
				{
					animHelper.interpolateOffset(iconOffset, previousPaddingLeft, previousPaddingTop,
							paddingLeft, paddingTop, interpol);
				}
			}
		}

		final int w = getWidth();
		final int h = getHeight();

		// The pressed tint and the checked drawable state apply while the view is pressed or
		// checked.
		final boolean drawBG = isPressed() || isChecked();
		// Background, Foreground icon
		if ( stateDrawable != null )
		{
			final int w2 = stateDrawable.getIntrinsicWidth();
			final int h2 = stateDrawable.getIntrinsicHeight();
			// This repeats the constructor's placement math. It measures from the view's own width
			// and height when there is no background, and from the background bounds otherwise.
			if ( needsLayout )
			{
				if ( backgroundDrawable == null )
				{
					if ( iconPosition >= 0 )
					{
						Drawable d = null;
						if ( iconDefault == null )
						{
							if ( iconAlternate != null )
								d = iconAlternate;
						}
						else
							d = iconDefault;

						if ( d != null )
							iconX = (w - d.getIntrinsicWidth()) / 2;

						if ( iconPosition == 0 /* top */)
						{
							iconY = iconPaddingTop;
							contentY = iconY + iconPaddingBottom + (d == null ? 0 : d.getIntrinsicHeight());
						}
						else if ( iconPosition == 1 /* bottom */)
						{
							iconY = h - iconPaddingBottom - (d == null ? 0 : d.getIntrinsicHeight());
							contentY = iconY - iconPaddingTop - h2;
						}
						if ( w >= w2 )
						{
							contentX = (w - w2) / 2;
						}
						else
						{
							Resources res = getResources();
							final int ww = res
									.getDimensionPixelSize(R.dimen.functionbar_button_width);
							contentX = (ww - w2) / 2;
						}

					}
					else
					{
						if ( w >= 0 && h >= 0 )
						{
							contentX = (w - w2) / 2;
							contentY = (h - h2) / 2;
						}
					}
				}
				else
				{
					Rect bounds = backgroundDrawable.getBounds();
					if ( iconPosition >= 0 )
					{
						Drawable d = null;
						if ( iconDefault == null )
						{
							if ( iconAlternate != null )
								d = iconAlternate;
						}
						else
							d = iconDefault;

						if ( d != null )
							iconX = (bounds.width() - d.getIntrinsicWidth()) / 2;

						if ( iconPosition == 0 /* top */)
						{
							iconY = iconPaddingTop;
							contentY = iconY + iconPaddingBottom + (d == null ? 0 : d.getIntrinsicHeight());
						}
						else if ( iconPosition == 1 /* bottom */)
						{
							iconY = bounds.height() - iconPaddingBottom - (d == null ? 0 : d.getIntrinsicHeight());
							contentY = iconY - iconPaddingTop - h2;
						}

						if ( bounds.width() >= w2 )
						{
							contentX = (bounds.width() - w2) / 2;
						}
						else
						{
							Resources res = getResources();
							final int ww = res
									.getDimensionPixelSize(R.dimen.functionbar_button_width);
							contentX = (ww - w2) / 2;
						}
					}
					else
					{
						if ( w >= 0 && h >= 0 )
						{
							contentX = (bounds.width() - w2) / 2;
							contentY = (bounds.height() - h2) / 2;
						}
					}
				}
				needsLayout = false;
			}

			// With a background, the state drawable mirrors the background's state so the two
			// always show the same state.
			if ( backgroundDrawable == null )
			{
				if ( isEnabled() )
				{
					if ( drawBG )
						stateDrawable.setState(STATE_SETS[1]);
					else
						stateDrawable.setState(STATE_SETS[2]);
				}
				else
				{
					stateDrawable.setState(STATE_SETS[0]);
				}
			}
			else
			{
				stateDrawable.setState(backgroundDrawable.getState());
			}

			canvas.save();

			// Unpadded content rotates about the view centre; for example, orientation 90 rotates
			// by 270 about (w/2, h/2) before moving to (`contentX`, `contentY`).
			if ( this.paddingLeft == 0 && this.paddingTop == 0 )
			{
				if ( interpolCenterOrientation >= 0 )
					canvas.rotate(360 - interpolCenterOrientation, w / 2, h / 2);
				else
					canvas.rotate(360 - orientation, w / 2, h / 2);

				canvas.translate(contentX, contentY);
			}
			else
			{
				// The pivot is the drawable's centre inside the padding. At 180 and 270 the left
				// padding is measured from the right edge, and at 270 the top padding from the
				// bottom. Other angles get no rotation or translation.
				if ( orientation == 0 || orientation == 90 )
				{
					if ( interpolCenterOrientation >= 0 )
						canvas.rotate(360 - interpolCenterOrientation, this.paddingLeft + w2 / 2,
								this.paddingTop + h2 / 2);
					else
						canvas.rotate(360 - orientation, this.paddingLeft + w2 / 2,
								this.paddingTop + h2 / 2);

					canvas.translate(this.paddingLeft, this.paddingTop);
				}
				else if ( orientation == 180 )
				{
					if ( interpolCenterOrientation >= 0 )
						canvas.rotate(360 - interpolCenterOrientation, w
								- (this.paddingLeft + w2 / 2), this.paddingTop + h2 / 2);
					else
						canvas.rotate(360 - orientation, w - (this.paddingLeft + w2 / 2),
								this.paddingTop + h2 / 2);

					canvas.translate(w - w2 - this.paddingLeft, this.paddingTop);
				}
				else if ( orientation == 270 )
				{
					if ( interpolCenterOrientation >= 0 )
						canvas.rotate(360 - interpolCenterOrientation, w
								- (this.paddingLeft + w2 / 2),
								h
										- (this.paddingTop + h2 / 2));
					else
						canvas.rotate(360 - orientation, w - (this.paddingLeft + w2 / 2), h
								- (this.paddingTop + h2 / 2));

					canvas.translate(w - w2 - this.paddingLeft, h - h2 - this.paddingTop);
				}
			}

			if ( iconOffset != null )
			{
				// The axes are swapped by orientation because the offset is applied in the already
				// rotated canvas.
				if ( orientation % 180 == 0 )
					canvas.translate(iconOffset[1], -iconOffset[0]);
				else
					canvas.translate(-iconOffset[0], iconOffset[1]);
			}

			stateDrawable.draw(canvas);

			// The tint is painted over the current clip after the drawable, and only while pressed
			// or checked with a nonnegative `pressedTint`.
			if ( drawBG && pressedTint >= 0 )
			{
				canvas.drawColor(pressedTint);
			}

			canvas.restore();

		}

		if ( labels != null)
		{
			if ( isPressed() || isFocused() || isChecked() )
			{
				textPaint.setColor(getResources().getColor(R.color.effect_list_item_press));
			}
			else
				textPaint.setColor(getResources().getColor(R.color.effect_list_item_normal));

			float textHeight = textPaint.getTextSize();
			int line = labels.length;

			// Combined bounds take the top from the first line, the bottom from the last, and left
			// and right from the widest line. The bottom then grows by one text height per extra
			// line, so three lines at size 20 add 40.
			if ( line > 1 )
			{
				for ( int i = 0; i < labels.length; i++ )
				{
					textPaint.getTextBounds(labels[i], 0,
							labels[i].length(), tmpBounds);

					if ( i == 0 )
						textBounds.top = tmpBounds.top;
					if ( i == (labels.length - 1) )
						textBounds.bottom = tmpBounds.bottom;
					if ( tmpBounds.width() > textBounds.width() )
					{
						textBounds.left = tmpBounds.left;
						textBounds.right = tmpBounds.right;
					}
				}
				textBounds.bottom += (line - 1) * textHeight;
			}
			else
			{
				textPaint.getTextBounds(labels[0], 0,
						labels[0].length(), textBounds);
			}

			float textpivot_X = 0f;
			float textpivot_Y = 0f;

			// At 0 degrees the pivot is the centre of the text placed at the left margin, and at
			// 180 degrees it is mirrored from the right edge. At 90 and 270 degrees it sits half a
			// text height inside the vertical offset.
			if ( orientation == 0 )
			{
				textpivot_X = textOffsetX + textBounds.width() / 2;
				textpivot_Y = h / 2f;
			}
			else if ( orientation == 90 )
			{
				textpivot_X = textOffsetY + textHeight / 2f;
				textpivot_Y = h / 2f;
			}
			else if ( orientation == 180 )
			{
				textpivot_X = w - (textOffsetX + textBounds.width() / 2);
				textpivot_Y = h / 2f;
			}
			else if ( orientation == 270 )
			{
				textpivot_X = w - (textOffsetY + textHeight / 2f);
				textpivot_Y = h / 2f;
			}

			canvas.save();
			// During an animation the interpolated angle is used; at rest, orientation 0 needs no
			// rotation.
			if ( interpolCenterOrientation >= 0 )
				canvas.rotate(360 - interpolCenterOrientation, textpivot_X, textpivot_Y);
			else if ( orientation != 0 )
				canvas.rotate(360 - orientation, textpivot_X, textpivot_Y);

			final int tw = textBounds.width();
			final int th = textBounds.height();

			if ( orientation == 0 )
			{
				if ( line > 1 )
				{
					for ( int i = 0; i < labels.length; i++ )
					{
						canvas.drawText(labels[i],
								textOffsetX,
								i * textHeight - textBounds.top + (h - th) / 2,
								textPaint);
					}
				}
				else
				{
					// The baseline centres a single line vertically; for example, h 60 and th 20
					// give 20 + 20 = 40.
					canvas.drawText(labels[0],
							textOffsetX,
							th + (h - th) / 2,
							textPaint);
				}
			}
			else if ( orientation == 90 || orientation == 270 )
			{
				// The 90 and 270 cases share coordinates that are expressed in the rotated canvas
				// around the pivot. Any other orientation draws no label.
				if ( line > 1 )
				{
					for ( int i = 0; i < labels.length; i++ )
					{
						textPaint.getTextBounds(labels[i], 0,
								labels[i].length(), tmpBounds);

						canvas.drawText(
								labels[i],
								textpivot_X - h / 2 + (h - tw) / 2 + (tw - tmpBounds.width()) / 2,
								i * textHeight + textOffsetY * 2 - w - ((line - 1) * textHeight) / 2,
								textPaint);
					}
				}
				else
				{
					canvas.drawText(labels[0],
							textpivot_X - h / 2 + (h - tw) / 2,
							textOffsetY * 2 - w,
							textPaint);
				}
			}
			else if ( orientation == 180 )
			{
				if ( line > 1 )
				{
					for ( int i = 0; i < labels.length; i++ )
					{
						canvas.drawText(labels[i],
								w - tw - textOffsetX,
								i * textHeight - textBounds.top + (h - th) / 2,
								textPaint);

					}
				}
				else
				{
					canvas.drawText(labels[0],
							w - tw - textOffsetX,
							h - (h - th) / 2,
							textPaint);
				}
			}
			canvas.restore();
		}

		// At the top position the alternate icon shows when selected and the default icon
		// otherwise; the bottom position reverses this. A missing icon draws nothing.
		if ( iconPosition >= 0 )
		{
			canvas.save();
			canvas.translate(iconX, iconY);
			if ( iconPosition == 0 )
			{
				if ( checked )
				{
					if ( iconAlternate != null )
						iconAlternate.draw(canvas);
				}
				else if ( iconDefault != null )
					iconDefault.draw(canvas);
			}
			else if ( iconPosition == 1 )
			{
				if ( checked )
				{
					if ( iconDefault != null )
						iconDefault.draw(canvas);
				}
				else if ( iconAlternate != null )
					iconAlternate.draw(canvas);
			}
			canvas.restore();
		}
		// Redrawing every frame keeps the rotation moving; the times are cleared at the end, which
		// stops the loop.
		if ( animStartTime > 0 || animEndTime > 0 )
			invalidate();
	}
}
