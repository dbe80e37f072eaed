/*
 * As the image source help dialog appears, fills its message and its checkbox label with localized
 * strings from LocaleStrings and unticks the checkbox. The dismiss listener later reads that box
 * to decide whether the help shows again.
 */
package com.prinedex.ncam;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;
import com.gaoguai.ncam.magic.R;
import com.prinedex.l10n.LocaleStrings;

class ImageSourceHelpShowListener implements DialogInterface.OnShowListener {

    final MainActivity activity;
    private final Dialog dialog;
    
    ImageSourceHelpShowListener(MainActivity parent, Dialog dialog) {
        this.activity = parent;
        this.dialog = dialog;
    }
    
    @Override
    public void onShow(DialogInterface dialog) {
        String msg;
        TextView view;
        view = (TextView) this.dialog.findViewById(R.id.show_image_source_help_msg);
        msg = LocaleStrings.getString(activity, R.string.main_dialog_msg_image_source_select_info);
        view.setText(msg);
        view = (TextView) this.dialog.findViewById(R.id.show_image_source_help);
        msg = LocaleStrings.getString(activity, R.string.main_dialog_msg_image_source_select_check);
        view.setText(msg);
        CheckBox checkBox = (CheckBox)
                this.dialog.findViewById(R.id.show_image_source_help_checkbox);
        // Each showing starts unticked, which the dismiss handler turns into mode 1, keeping the
        // help on.
        checkBox.setChecked(false);
        
    }
}
