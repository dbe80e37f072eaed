/*
 * The Cancel button of the mount dialog only dismisses the dialog. The held activity is not
 * touched.
 */
package com.prinedex.l10n;

import android.content.DialogInterface;

class MountCancelListener implements DialogInterface.OnClickListener {

	final L10NResourceActivity activity;

	MountCancelListener(L10NResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
