/*
 * Lists the string resources of one language, sorted with StringResComparator, with a language
 * spinner, an untranslated-only check box, a translated count and an optional search panel.
 * onAttach takes the callback and TranslationStore from L10NResourceActivity. onCreateView reads
 * the saved language, fills the spinner and builds the adapter, and onViewCreated applies the
 * search-panel flag. Clicks go to the callback's onStringSelected, and reloadStrings re-queries
 * the store with the current language, searchQuery and untranslatedOnly. The "translation_support"
 * preferences hold the language and search-panel flag shared with the activity.
 */
package com.prinedex.l10n;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gaoguai.ncam.magic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ListFragment extends android.support.v4.app.ListFragment {

    /**
     * Rows in display order; onListItemClick indexes into it, and each load or reload sorts it
     * again.
     */
    List<StringRes> strings;
    Locale[] locales;
    private String[] languageNames;
    private Spinner langSpinner;
    /**
     * Set by the activity from preferences before the view exists, then replaced by saved state on
     * a restore.
     */
    boolean advancedSearch = false;

    String language;
    String searchQuery;
    boolean untranslatedOnly;
    private View rootView;
    L10NListEventsCallback callback;
    private TranslationStore translationStore;
    private TextWatcher searchWatcher = new SearchTextWatcher(this);
    private Adapter adapter;

    @Override
    public void onAttach(Activity ac)
    {
        super.onAttach(ac);
        // Only an L10NResourceActivity supplies the callback and store; under any other host both
        // stay null and loadListAdapter sets no adapter.
        if (ac != null && (ac instanceof L10NResourceActivity)) {
            try {
                L10NResourceActivity activity = (L10NResourceActivity) ac;
                callback = activity;
                translationStore = activity.getTranslationStore();
            } catch (ClassCastException e) {
                ac.finish();
                throw new ClassCastException(""+ac.toString() + " must implement " + L10NListEventsCallback.class.getSimpleName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.l10n_resources_list, container, false);

        language = getSavedLanguage(getActivity());
        // Falls back to the configuration locale only when no language comes back; the activity is
        // then told and the list reloaded.
        if (language == null) {
            language = getResources().getConfiguration().locale.getLanguage();
            if (callback != null) {
                callback.onLanguageChanged(language);
            }
            reloadStrings();
        }
        // populateLanguages also hides the search panel and stores false, which onViewCreated then
        // replaces with the advancedSearch field.
        populateLanguages();
        loadListAdapter();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored value wins over the one the activity set from preferences.
        if (savedInstanceState != null) {
            advancedSearch = savedInstanceState.getBoolean("advanced_search");
        }

        // reflect
        applyAdvancedSearch(advancedSearch);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("advanced_search", advancedSearch);
    }

    public void setAdvancedSearch(boolean searchView) {
        this.advancedSearch = searchView;
    }

    public boolean isAdvancedSearch() {
        return advancedSearch;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // send position to activity
        if (callback != null) {
            // Relies on position matching the order of strings.
            callback.onStringSelected(strings.get(position));
        }
    }

    public static String getSavedLanguage(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("translation_support", Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString("current_language", Locale.getDefault().getLanguage());
        }

        return "";
    }

    /**
     * commit writes synchronously; getSavedLanguage here and in the activity read the key back.
     */
    public static void saveLanguage(Context context, String lang) {
        SharedPreferences prefs = context.getSharedPreferences("translation_support", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("current_language", lang);
        editor.commit();
    }

    /**
     * Each time the panel is shown, the search watcher is added to the quick-search field. In both
     * cases the flag is written to preferences, so the call from populateLanguages also overwrites
     * it.
     */
    public void applyAdvancedSearch(boolean advancedSearch) {
        View searchLayout = rootView.findViewById(R.id.control_layout);
        if (advancedSearch) {
            searchLayout.setVisibility(View.VISIBLE);
            EditText search = (EditText) rootView.findViewById(R.id.edit_quicksearch);
            search.addTextChangedListener(searchWatcher);
        } else {
            searchLayout.setVisibility(View.GONE);
        }

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("translation_support", Context.MODE_PRIVATE).edit();
        editor.putBoolean("advanced_search", advancedSearch);
        editor.commit();
    }

    private void populateLanguages() {
        applyAdvancedSearch(false);
        Locale[] loc = Locale.getAvailableLocales();

        ArrayList<Locale> unique_locs = new ArrayList<Locale>();
        for (Locale l : loc)
            if (l.getCountry().length() == 0)	// to remove for example 'en_US'
                unique_locs.add(l);

        // --- to remove special locale like 'zh'
        Locale special = null;
        // Keeps the last language starting with "zh" and drops it from the list; one Locale per
        // code in special_locale_codes is appended in its place.
        for (Locale l : unique_locs) {
            if (l.getLanguage().startsWith("zh")) {
                special = l;
            }
        }
        if (special != null) {
            unique_locs.remove(special);
        }

        String[] specialLocaleCode = null;
        String[] specialLocale = null;

        if (special != null) {

            specialLocaleCode = getResources().getStringArray(R.array.special_locale_codes);
            specialLocale = getResources().getStringArray(R.array.special_locale_names);

            for (String s : specialLocaleCode) {
                Locale one = new Locale(s);
                unique_locs.add(one);
            }
        }
        // --- end special locale

        locales = new Locale[unique_locs.size()];
        int loccount=0;
        for (Locale l : unique_locs)
        {
            locales[loccount] = l;
            loccount++;
        }

        loccount = locales.length;
        languageNames = new String[locales.length];
        int currentLanguage = 0;
        for (int i = 0; i < loccount; i++) {
            String countryCode = " [" + locales[i] +"] ";

            // "zh" entries take their name from special_locale_names at the index of the matching
            // code; with no match the label shows "null".
            if (special != null && locales[i].getLanguage().startsWith("zh")) {
                int loc_idx = 0;
                String localeName = null;
                for (String s : specialLocaleCode) {
                    if (locales[i].getLanguage().equalsIgnoreCase(s)) {
                        localeName = specialLocale[loc_idx];
                    }
                    loc_idx++;
                }
                languageNames[i] = "\u202D " + localeName + countryCode;
            } else {
                languageNames[i] = "\u202D " + locales[i].getDisplayName(Locale.US) + countryCode;
            }

            // The spinner starts on the entry whose language equals the current one, or on the
            // first entry if none does.
            if (language != null && language.equals(locales[i].getLanguage())) {
                currentLanguage = i;
            }
        }

        langSpinner = (Spinner) rootView.findViewById(R.id.lang_spinner);
        if (langSpinner != null) {
            ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, languageNames);
            languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            langSpinner.setAdapter(languageAdapter);
            langSpinner.setOnItemSelectedListener(new LanguageSelectedListener(this));
            langSpinner.setSelection(currentLanguage);   // select the current language
        }

        CheckBox untranslatedOnlyCheck = (CheckBox)rootView.findViewById(R.id.check_untranslated_only);
        untranslatedOnlyCheck.setOnCheckedChangeListener(new UntranslatedOnlyListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the translated count so edits made while the fragment was paused show on
        // return.
        updateTranslatedRate();
    }


    private void loadListAdapter() {

        // Without a store no adapter is set.
        if (translationStore == null)
            return;

        strings = translationStore.getStrings(language, searchQuery);

        Collections.sort(strings, new StringResComparator());

        adapter = new ResourceListAdapter(this);
        setListAdapter((ListAdapter) adapter);
    }

    /**
     * Uses getUntranslatedStrings when untranslatedOnly is set. It needs the adapter built by
     * loadListAdapter, because it calls notifyDataSetChanged on it.
     */
    public void reloadStrings() {
        if (untranslatedOnly) {
            strings = translationStore.getUntranslatedStrings(language, searchQuery);
        } else {
            strings = translationStore.getStrings(language, searchQuery);
        }

        Collections.sort(strings, new StringResComparator());
        ((BaseAdapter)adapter).notifyDataSetChanged();
        updateTranslatedRate();
    }

    private void updateTranslatedRate() {
        // For example, 12 translated strings out of 40 formats the label resource with 12 and 40.
        int total = strings.size();
        int translated = TranslationStore.countTranslated(strings);

        String rate = getResources().getString(R.string.l10n_list_label_translated, translated, total);
        if (rate != null && rootView != null) {
            TextView percent = (TextView)rootView.findViewById(R.id.rate_text);
            percent.setText(rate);
        }
    }

    public void saveAllTranslations() {
        try {
            translationStore.save(language, false);
        } catch (Exception e) {
            // A write failure shows a toast but leaves the activity open.
            showToast(R.string.l10n_toast_cant_write_resource);
            Log.e("L10NResourceList", e.getMessage(), e);
        }
    }

    private void showToast(int rid) {
        Toast.makeText(getActivity(), rid, Toast.LENGTH_LONG).show();
    }
}
