/*
 * Handles shutter clicks. With previewSource 1 a click starts a timed shot: countdown messages 16,
 * 17 and 18 are posted at 300, 1300 and 2300 ms, and the shot message 15 at 3300 ms. A second
 * click while 15 is pending cancels the timed shot. Any other source posts 15 at once.
 */
package com.prinedex.ncam;

import android.graphics.drawable.Drawable;
import android.view.View;
import com.gaoguai.ncam.magic.R;

class ShotButtonClickListener implements View.OnClickListener {

    final MainActivity activity;
    
    ShotButtonClickListener(MainActivity parent) {
        activity = parent;
    }
    
    @Override
    public void onClick(View v) {
        if (activity.previewSource == 1) {
            // a pending timed shot is cancelled by a second click
            if (activity.handler.hasMessages(15)) {
                // Cancelling restores the plain shot drawable and removes all four pending
                // messages, so no later countdown step or shot fires.
                Drawable snap = activity.getResources().getDrawable(R.drawable.shot_button);
                activity.shutterButton.setStateDrawable(snap);
                activity.handler.removeMessages(15);
                activity.handler.removeMessages(16);
                activity.handler.removeMessages(17);
                activity.handler.removeMessages(18);
            } else {
                final int delayShot = 3300;
                final int delayCountdownThree = 300;
                final int delayCountdownTwo = 1300;
                final int delayCountdownOne = 2300;
                activity.handler.sendEmptyMessageDelayed(15, delayShot);
                activity.handler.sendEmptyMessageDelayed(16, delayCountdownThree);
                activity.handler.sendEmptyMessageDelayed(17, delayCountdownTwo);
                activity.handler.sendEmptyMessageDelayed(18, delayCountdownOne);
            }
        } else {
            activity.handler.sendEmptyMessage(15);
        }
    }
}
