/*
 * Capture-screen frame layout. After inflation it attaches a shared touch handler to the
 * switch-camera button. It also rotates that button and the shot button to a given orientation. An
 * optional `HitArea` can claim a gesture that starts outside it, before any child sees that
 * gesture.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.gaoguai.ncam.magic.R;

public class CaptureLayer extends FrameLayout
{

	HitArea touchInterceptor;

	public CaptureLayer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public CaptureLayer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CaptureLayer(Context context)
	{
		super(context);
	}

	/**
	 * Field initialisers run in every constructor right after `super`, so the handler always
	 * receives this fully constructed layer.
	 */
	private CaptureTouchHandler touchListener = new CaptureTouchHandler(this);

	private EffectItemView switchCameraButton;

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// The inflated layout must contain `capture_switch_camera` as an `EffectItemView`;
		// otherwise the cast or the listener call fails.
		switchCameraButton = (EffectItemView) findViewById(R.id.capture_switch_camera);
		switchCameraButton.setOnTouchListener(touchListener);

	}

	/**
	 * Call this only after inflation, because `switchCameraButton` is assigned in
	 * `onFinishInflate`.
	 */
	public void rotateButtons(int orientation)
	{
		switchCameraButton.rotateTo(orientation);
		((EffectItemView) findViewById(R.id.capture_shot)).rotateTo(orientation);

		invalidate();
	}

	/**
	 * Passing null removes the interceptor, so touches then go to the children as usual.
	 */
	public void setTouchInterceptor(HitArea area)
	{
		touchInterceptor = area;
	}
	public void reset()
	{

	}
	/**
	 * Only ACTION_DOWN is tested. Returning true takes the whole gesture from the children.
	 * hideIfTouchedOutside receives raw screen coordinates, not view-local ones.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if ( ev.getAction() == MotionEvent.ACTION_DOWN )
		{
			int rx = (int) ev.getRawX();
			int ry = (int) ev.getRawY();

			// With no interceptor, or when the area reports the touch as inside, the decision
			// falls through to `FrameLayout`'s default.
			if ( touchInterceptor != null && touchInterceptor.hideIfTouchedOutside(rx, ry) )
			{
				return true;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

}
