/*
 * The OK button of the unmount dialog ends the app through the activity's exitApp.
 */
package com.prinedex.l10n;

import android.content.DialogInterface;

class UnmountOkListener implements DialogInterface.OnClickListener {

	final L10NResourceActivity activity;

	UnmountOkListener(L10NResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.exitApp();
	}
}
