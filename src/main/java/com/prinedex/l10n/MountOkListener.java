/*
 * The OK button of the mount dialog hands over to the activity's saveAndExit.
 */
package com.prinedex.l10n;

import android.content.DialogInterface;

class MountOkListener implements DialogInterface.OnClickListener {

	final L10NResourceActivity activity;

	MountOkListener(L10NResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveAndExit();
	}
}
