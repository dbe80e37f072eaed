/*
 * Saves the fragment's edit after every change to the watched text. The before-change and
 * on-change callbacks do nothing, so each keystroke writes through saveEdit.
 */
package com.prinedex.l10n;

import android.text.Editable;
import android.text.TextWatcher;

class EditTextWatcher implements TextWatcher {

	final EditFragment fragment;

	EditTextWatcher(EditFragment fragment) {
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
		fragment.saveEdit();
	}
}
