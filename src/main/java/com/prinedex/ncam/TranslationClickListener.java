package com.prinedex.ncam;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.prinedex.l10n.L10NResourceActivity;

/**
 * The About dialog's translation button: closes the dialog and opens the translation editor.
 */
class TranslationClickListener implements View.OnClickListener {

    final AboutShowListener parent;
    private final Dialog dialog;

    TranslationClickListener(AboutShowListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        parent.activity.startActivity(new Intent(parent.activity, L10NResourceActivity.class));
    }
}
