/*
 * When the spinner picks a language other than the one shown, this saves the fragment's
 * translations, switches the language, stores the choice, tells any callback and reloads the
 * strings.
 */
package com.prinedex.l10n;

import android.view.View;
import android.widget.AdapterView;

class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {

	final ListFragment fragment;

	LanguageSelectedListener(ListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String language = fragment.locales[position].getLanguage();
		// Selecting the language already shown returns early, so nothing is saved or reloaded.
		if (language.equals(fragment.language)) return;

		// The save runs before the field changes, so the pending edits go to the old language.
		fragment.saveAllTranslations();
		fragment.language = language;
		ListFragment.saveLanguage(fragment.getActivity(), language);
		if (fragment.callback != null) {
			fragment.callback.onLanguageChanged(language);
		}
		fragment.reloadStrings();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
