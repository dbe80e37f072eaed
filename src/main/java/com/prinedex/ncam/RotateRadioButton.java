/*
 * Radio button that paints an extra state-list icon over its normal drawing, turned to an angle.
 * It can also paint a bitmap built from a rotating drawable composited over the background. Styled
 * attributes supply the icon (index 0) and the background (index 1), plus a flag (index 2) that
 * sets up the paints and builds that bitmap. dispatchDraw eases the icon from fromAngle to angle
 * while the current time is inside the animStartTime to animEndTime window, and it keeps redrawing
 * until that window is cleared.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RadioButton;
import com.gaoguai.ncam.magic.R;
import com.prinedex.tiffany.widget.RotationAnimator;

public class RotateRadioButton extends RadioButton {
    
    private RotationAnimator animator = new RotationAnimator();
    private Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Both are zero when no rotation runs; dispatchDraw treats a nonzero start as running and
     * zeroes both once the end has passed.
     */
    private long animStartTime = 0L;
    private long animEndTime = 0L;
    
    /**
     * Angles are in degrees; drawing rotates by 360 minus the angle, which turns the picture
     * counterclockwise by the angle.
     */
    private int angle;
    private int fromAngle;
    private Drawable rotatingDrawable;
    private Drawable backgroundDrawable;
    private Drawable iconDrawable;
    private int iconOffsetX;
    private int iconOffsetY;
    private Bitmap rotatedBitmap;
    private Paint bitmapPaint;
    private Paint maskPaint;
    
    public RotateRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, RadioStyleables.ROTATE_RADIO_BUTTON, defStyle, 0);
        
        // Both drawable attributes are cast to StateListDrawable, so any other drawable type
        // throws ClassCastException here.
        backgroundDrawable = (StateListDrawable) a.getDrawable(1);
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0,
                    backgroundDrawable.getIntrinsicWidth(), backgroundDrawable.getIntrinsicHeight());
            setBackgroundDrawable(backgroundDrawable);
        }
        
        iconDrawable = (StateListDrawable) a.getDrawable(0);
        if (iconDrawable != null) {
            int iconW = iconDrawable.getIntrinsicWidth();
            int iconH = iconDrawable.getIntrinsicHeight();
            // An icon needs the background attribute as well, since the background's size is read
            // here.
            int w = backgroundDrawable.getIntrinsicWidth();
            int h = backgroundDrawable.getIntrinsicHeight();
            iconDrawable.setBounds(0, 0, iconW, iconH);
            // center the icon on the background, or on the default button size if it does not fit
            if (w < iconW || h < iconH) {
                Resources r = getResources();
                w = r.getDimensionPixelSize(R.dimen.functionbar_multiview_button_width);
                h = r.getDimensionPixelSize(R.dimen.functionbar_multiview_button_height);
                // Both branches use the same formula, only with different sizes; a 48-pixel icon
                // on a 64-pixel button is placed 8 pixels in from the left and 8 pixels plus the
                // top padding down.
                iconOffsetX = (w - iconW) / 2;
                iconOffsetY = (h - iconH) / 2 + getPaddingTop();
            } else {
                iconOffsetX = (w - iconW) / 2;
                iconOffsetY = (h - iconH) / 2 + getPaddingTop();
            }
        }
        
        if (a.getBoolean(2, false)) {
            bitmapPaint = new Paint();
            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            // SRC_IN keeps source pixels only where the destination already has pixels, so the
            // rotated picture takes the background's shape.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            updateRotatedBitmap();
        }
        a.recycle();
        
        setClickable(true);
    }

    /**
     * Acts only when both drawables exist. It draws the rotating drawable turned about its center
     * into one bitmap, draws the centered background into a second bitmap, and composites the
     * first onto it with maskPaint. It then stores the first bitmap in rotatedBitmap.
     */
    private void updateRotatedBitmap() {
        if (rotatingDrawable != null && backgroundDrawable != null) {
            int w = rotatingDrawable.getIntrinsicWidth();
            int h = rotatingDrawable.getIntrinsicHeight();
            // dx and dy center the background inside the rotating drawable's area; sizes of 80 and
            // 64 pixels give an offset of 8.
            int dx = (w - backgroundDrawable.getIntrinsicWidth()) / 2;
            int dy = (h - backgroundDrawable.getIntrinsicHeight()) / 2;
            
            Bitmap rotatingBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas mask = new Canvas(rotatingBitmap);
            mask.rotate(360 - angle, w / 2, h / 2);
            rotatingDrawable.draw(mask);
            Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(src);
            canvas.translate(dx, dy);
            backgroundDrawable.draw(canvas);
            canvas.translate(-dx, -dy);
            canvas.drawBitmap(rotatingBitmap, 0, 0, maskPaint);
            Bitmap prev = rotatedBitmap;
            rotatedBitmap = rotatingBitmap;
            // The old bitmap is recycled only after the field points at the new one, so the field
            // is not left holding a recycled bitmap.
            if (prev != null) {
                prev.recycle();
            }
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
        int curAngle = -1;
        // curAngle stays -1 unless an animation is in progress. Once now passes the end, the
        // window is zeroed and one more redraw is posted to paint the final angle.
        if (animStartTime > 0) {
            long now = System.currentTimeMillis();
            if (now > animEndTime) {
                animStartTime = 0;
                animEndTime = 0;
                postInvalidate();
            } else {
                float t = RotationAnimator.computeProgress(now, animStartTime, animEndTime);
                t = interpolator.getInterpolation(t);
                curAngle = animator.interpolateOrientation(fromAngle, angle, t);
            }
        }
        
        if (rotatedBitmap != null) {
            // The negative offsets undo the centering used when the bitmap was built, which lines
            // it up with the background.
            int dx = -(rotatingDrawable.getIntrinsicWidth() - backgroundDrawable.getIntrinsicWidth()) / 2;
            int dy = -(rotatingDrawable.getIntrinsicHeight() - backgroundDrawable.getIntrinsicHeight()) / 2;
            canvas.drawBitmap(rotatedBitmap, dx, dy, bitmapPaint);
        }
        
        if (iconDrawable != null) {
            // The icon copies the background's drawable state, so both show the same state images.
            iconDrawable.setState(backgroundDrawable.getState());
            
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;
            canvas.save();
            // An animation angle takes priority; otherwise the fixed angle is used, and an angle
            // of 0 skips rotating.
            if (curAngle >= 0) {
                canvas.rotate(360 - curAngle, cx, cy);
            } else if (angle != 0) {
                canvas.rotate(360 - angle, cx, cy);
            }
            canvas.translate(iconOffsetX, iconOffsetY);
            iconDrawable.draw(canvas);
            canvas.restore();
        }
        
        // While the window is set, each frame requests another, which keeps the animation running.
        if (animStartTime > 0 || animEndTime > 0) {
            invalidate();
        }
    }
}
