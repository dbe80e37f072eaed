/*
 * Ties the untranslated-only checkbox to the fragment: each toggle stores the new state and
 * reloads the list, so the filter applies at once.
 */
package com.prinedex.l10n;

import android.widget.CompoundButton;

class UntranslatedOnlyListener implements CompoundButton.OnCheckedChangeListener {

	final ListFragment fragment;

	UntranslatedOnlyListener(ListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		fragment.untranslatedOnly = isChecked;
		fragment.reloadStrings();
	}
}
