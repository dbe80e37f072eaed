/*
 * Handles the OK of the clear-all confirmation: it resets the editor, leaves the edit screen,
 * drops every user translation of the activity's language and saves them, then refreshes the list.
 */
package com.prinedex.l10n;

import android.content.DialogInterface;

class ClearAllOkListener implements DialogInterface.OnClickListener {

	final L10NResourceActivity activity;
	private final TranslationStore store;

	ClearAllOkListener(L10NResourceActivity activity, TranslationStore store) {
		this.activity = activity;
		this.store = store;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.refreshEditor();
		activity.getSupportFragmentManager().popBackStackImmediate();
		store.clearAll(activity.language);
		activity.refreshList();
	}
}
