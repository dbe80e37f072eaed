/*
 * When the about dialog appears, gives its translation button a TranslationClickListener that
 * holds this listener and the dialog, so the click handler can reach the activity and the dialog.
 */
package com.prinedex.ncam;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import com.gaoguai.ncam.magic.R;

class AboutShowListener implements DialogInterface.OnShowListener {

    final MainActivity activity;
    private final Dialog dialog;
    
    AboutShowListener(MainActivity parent, Dialog dialog) {
        activity = parent;
        this.dialog = dialog;
    }
    
    @Override
    public void onShow(DialogInterface dialog) {
        View button = this.dialog.findViewById(R.id.about_btn_make_translation);
        button.setOnClickListener(new TranslationClickListener(this, this.dialog));
    }

}
