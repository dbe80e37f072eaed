/*
 * When the image source help dialog is dismissed, records from its checkbox whether the help
 * should appear again and passes that choice to the activity.
 */
package com.prinedex.ncam;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import com.gaoguai.ncam.magic.R;

class ImageSourceHelpDismissListener implements DialogInterface.OnDismissListener {

    final MainActivity activity;
    private final Dialog dialog;
    
    ImageSourceHelpDismissListener(MainActivity parent, Dialog dialog) {
        this.activity = parent;
        this.dialog = dialog;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // A nonnegative mode stores 0 for a ticked box and 1 otherwise, enables help only for 1,
        // and sends message 12; a negative mode is just set to 1.
        if (activity.imageSourceHelpMode >= 0) {
            CheckBox checkBox = (CheckBox)
                    this.dialog.findViewById(R.id.show_image_source_help_checkbox);
            activity.imageSourceHelpMode = checkBox.isChecked() ? 0 : 1;
            activity.setShowImageSourceHelp(activity.imageSourceHelpMode == 1);
            activity.handler.sendEmptyMessage(12);
        } else {
            activity.imageSourceHelpMode = 1;
        }
    }
    
}
