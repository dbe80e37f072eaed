/*
 * Filters the fragment's list as the user types: after each change, the whole search text becomes
 * the query and the strings are reloaded at once.
 */
package com.prinedex.l10n;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

	final ListFragment fragment;

	SearchTextWatcher(ListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		fragment.searchQuery = s.toString();
		fragment.reloadStrings();
	}
}
