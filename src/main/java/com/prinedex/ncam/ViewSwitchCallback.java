/*
 * Reacts to a view switch according to the view it came from. From 2 it lets the activity switch
 * to the target view. From 3 it slides in the effect layout and hides the capture layout. From 1
 * it does the reverse and sets layout mode 2.
 */
package com.prinedex.ncam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.gaoguai.ncam.magic.R;

class ViewSwitchCallback implements ViewSwitchListener {
    
    final MainActivity activity;
    
    ViewSwitchCallback(MainActivity parent) {
        activity = parent;
    }

    @Override
    public void onViewSwitched(int from, int to) {
        if (from == 2) {
            activity.switchView(to);
        } else if (from == 3) {
            activity.effectLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_fadein_right2left);
            activity.effectLayout.startAnimation(animation);
            activity.captureLayout.setVisibility(View.INVISIBLE);
        } else if (from == 1) {
            activity.captureLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_fadein_right2left);
            activity.captureLayout.startAnimation(animation);
            activity.effectLayout.setVisibility(View.INVISIBLE);
            // Only the switch toward the capture layout sets layout mode 2, the mode in which the
            // source popup treats only the capture switch camera button as inside.
            activity.setLayoutMode(2);
        }
    }
}
