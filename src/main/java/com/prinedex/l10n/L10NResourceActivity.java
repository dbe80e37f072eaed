/*
 * Hosts the translation editor: it loads a TranslationStore for the current language, shows the
 * string list, and opens an EditFragment beside the list (two-pane layout) or in place of it with
 * a back-stack entry. Edits flow from EditFragment.saveEdit into saveTranslation, and onPause
 * writes the store's file for the current language. The options menu offers mount, unmount,
 * mailing the translation file, clearing it and the search panel; mount and unmount ask for
 * confirmation through managed dialogs. Both fragments read the language and store from this
 * activity when they attach, so onCreate sets them first.
 */
package com.prinedex.l10n;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.gaoguai.ncam.magic.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class L10NResourceActivity extends FragmentActivity implements L10NListEventsCallback {

  /**
   * Regular expressions handed to the store through setExcludePatterns; names such as
   * "l10n_title", "foo_notused" or "bar_nol10n" each match one of them.
   */
  private final static String[] excludePatterns = new String[] {
    "^l10n.*",
    ".*notused$", 
    ".*nol10n$" 
  };
  
  /**
   * Languages whose strings cannot be edited by the user.
   */
  private final static String[] supportedLanguages = new String[] { "ko" };

  /**
   * Current language code; package-private so SendMailClickListener can read it directly.
   */
  String language;
  private boolean twoPane;
  private TranslationStore translationStore;
  private boolean untranslatedOnly;

	/**
	 * Returns false only when lang equals an entry of supportedLanguages, which holds just "ko";
	 * null or any other code gives true. For example, "ja" gives true, so EditFragment locks
	 * editing and confirmClearAll refuses only for "ko".
	 */
	public static boolean isUnsupportedLanguage(String lang) {
		
		for (String s : supportedLanguages) 
			if (s.equals(lang)) return false;

		return true;
	}
	

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		// The language and store are set up before super.onCreate. Fragments restored there call
		// getTranslationStore() and getLanguage() from onAttach.
		language = getSavedLanguage(this);
		if (language == null)
			language = getResources().getConfiguration().locale.getLanguage();
		loadTranslations();
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l10n_resources_view);

        // Two-pane mode is chosen by whether the inflated layout contains the editor container.
        twoPane = findViewById(R.id.l10n_edit_fragment) != null;

        // On a restore the FragmentManager recreates the list fragment itself, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ListFragment list = new ListFragment();
            SharedPreferences prefs = getSharedPreferences("translation_support", Context.MODE_PRIVATE);
            if (prefs != null) {
                // Passes the stored search-panel flag before the fragment's views exist;
                // ListFragment.onViewCreated applies it.
                list.setAdvancedSearch(prefs.getBoolean("advanced_search", false));
            }
            ft.replace(R.id.l10n_list_fragment, list, "List");
            ft.commit();
        }
    }

    /**
     * Builds a fresh store each time; a failed load shows a toast but keeps the activity open with
     * whatever the store holds.
     */
    private void loadTranslations()
    {
		translationStore = new TranslationStore(this);
		translationStore.setExcludePatterns(excludePatterns);

        try {
			translationStore.load(language, false);
		} catch (Exception e) {
			showToast(R.string.l10n_toast_cant_read_resource, false);
		}
    }
    	
   public String getLanguage()
   {
    	return language;
    }
    
    public TranslationStore getTranslationStore() {
		return translationStore;
	}

	@Override
    public void onBackPressed() {
        ListFragment listFragment = (ListFragment) getSupportFragmentManager().findFragmentByTag("List");
        // A visible search panel is closed by the first back press, which also stores false in the
        // preference; only the next press leaves as usual.
        if (listFragment != null && listFragment.isAdvancedSearch()) {
            listFragment.setAdvancedSearch(false);
            listFragment.applyAdvancedSearch(false);
        } else {
            super.onBackPressed();
        }
    }

    /* From L10NListEventsCallback */
    public void onStringSelected(StringRes stringRes) { showEditor(stringRes); }
    
    /**
     * Reuses an existing editor by swapping its string; otherwise it creates one that receives the
     * string through its arguments bundle. In two-pane mode the new editor is added next to the
     * list; in single-pane mode it replaces the list and goes on the back stack, so back returns
     * to the list.
     */
    private void showEditor(StringRes stringRes) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment detailFrag = fm.findFragmentByTag("Edit");
        if (detailFrag != null) {
            updateEditor(stringRes);
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            EditFragment editedFragment = new EditFragment();
            Bundle b = new Bundle();
            b.putParcelable("INTENT_EXTRA_STRING_RES", stringRes);
            editedFragment.setArguments(b);
            if (twoPane) {
                ft.add(R.id.l10n_edit_fragment, editedFragment, "Edit");
            } else {
                ft.replace(R.id.l10n_list_fragment, editedFragment, "Edit");
                ft.addToBackStack(null);
            }
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
            // commit() is asynchronous, so the new fragment may not be found by tag yet; it then
            // loads the string from its arguments in its own onViewCreated.
            updateEditor(stringRes);
        }
    }
    
    private void updateEditor(StringRes stringRes) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment detailFrag = fm.findFragmentByTag("Edit");
        if (detailFrag != null) {
            ((EditFragment)detailFrag).setStringRes(stringRes);
        }
    }
    

    @Override
    protected void onPause() {
        // FragmentActivity pauses its fragments during super.onPause, so an open editor's saveEdit
        // has put its text into the store before the file is saved below.
        super.onPause();

        saveTranslations();
    }

    /**
     * prepare runs before put on every call; in single-pane mode the list is hidden behind the
     * editor, so only two-pane mode refreshes it at once.
     */
    public void saveTranslation(StringRes stringRes) {
        translationStore.prepare(language);
        translationStore.put(language, stringRes);

        if (twoPane) {
            refreshList();
        }
    }

    public void saveTranslations() {
        try {
			// On failure the toast is shown with finishIf set, which closes the activity.
			translationStore.save(language, false);
		} catch (Exception e) {
			showToast(R.string.l10n_toast_cant_write_resource, true);
			Log.e("TranslationListActiviyt", e.getMessage(), e);
		}
    }
    
    /* From L10NListEventsCallback */
    public void onLanguageChanged(String language)
    {
        // Reloads the store for the new code; the choice is not written to preferences and the
        // list is not refreshed here.
        this.language = language;
    	try {
			translationStore.load(language, false);
		} catch (Exception e) {
			showToast(R.string.l10n_toast_cant_read_resource, false);
			Log.e("TranslationListActiviyt", "Failed to load string messages.", e);
		}
    }

    /**
     * reloadStrings re-queries the store and updates the translated count; nothing happens while
     * no list fragment is attached.
     */
    public void refreshList() {
        ListFragment list = (ListFragment) getSupportFragmentManager().findFragmentByTag("List");
        if (list != null) {
            list.reloadStrings();
        }
    }
    
    public void refreshEditor()
    {
    	// The editor is removed only in two-pane mode, where it sits beside the list; in
    	// single-pane mode the back stack manages it.
    	if (twoPane) {
            FragmentManager fm = getSupportFragmentManager();
	        EditFragment edit = (EditFragment) fm.findFragmentByTag("Edit");
	        if (edit != null) {
	            FragmentTransaction ft = fm.beginTransaction();
	            ft.remove(edit);
	            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
	            ft.commit();
	        }
    	}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called each time the menu is about to show; the menu is cleared and rebuilt, and the
        // numeric ids added here are the ones switched on in onOptionsItemSelected.
        super.onCreateOptionsMenu(menu);
		menu.clear();

        menu.add(0, 6, 0, R.string.l10n_list_menu_mount_mytranslation).setIcon(R.drawable.l10n_ic_menu_mount);
        menu.add(0, 7, 1, R.string.l10n_list_menu_unmount_mytranslation).setIcon(R.drawable.l10n_ic_menu_unmount);
        menu.add(0, 2, 2, R.string.l10n_list_menu_send_mail).setIcon(R.drawable.l10n_ic_menu_send);
        menu.add(0, 3, 3, R.string.l10n_list_menu_all_clear).setIcon(R.drawable.l10n_ic_menu_close_clear_cancel);
        menu.add(0, 4, 4, R.string.l10n_list_menu_search).setIcon(android.R.drawable.ic_menu_search);

        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	int id = item.getItemId();

    	switch (id) {
    	case 6: {	// mount
    		
    		List<StringRes> strings = getTranslationStore().getStrings(language, null);
    		// Mounting is offered only when at least one string counts as translated; otherwise a
    		// short toast explains why.
    		if (TranslationStore.countTranslated(strings) == 0)			
            	Toast.makeText(this, R.string.l10n_toast_no_translated_string, Toast.LENGTH_SHORT).show();
    		else 
	    		showDialog(mountDialog, null);
            break;
    	}
    	
    	case 7: {	// unmount
    		showDialog(unmountDialog, null);
            break;
    	}
    	
    	case 2: {	// send to developer
            
            List<StringRes> translateds = getTranslationStore().getStrings(language, null);
            
            // Counts strings whose user translation is non-empty after all double quotes are
            // removed. For example, "\"\"" counts as empty and "\"Hi\"" counts; with zero, no mail
            // is offered.
            int translated = 0;
            for (StringRes t : translateds) {
    			if (t.getUserTranslation() != null) {
                    String trans = t.getUserTranslation().replaceAll("\"", "");
                    if (trans != null && ! trans.equals(""))
    			    	translated++;
    			}
    		}
            
            if (translated > 0)
            	confirmSendMail();
            else
            	showToast(R.string.l10n_toast_no_user_resource, false);
            
            break;
   	}

		case 3:	// clear all
			confirmClearAll();
			break;
    		
    	case 4: {	// search
            
    		ListFragment list = (ListFragment) getSupportFragmentManager().findFragmentByTag("List");
            // Toggles the panel and saves the new state; applyAdvancedSearch also writes the same
            // preference key.
            boolean newState = !list.isAdvancedSearch();	// toggle
            list.applyAdvancedSearch(newState);
            SharedPreferences prefs = getSharedPreferences("translation_support", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("advanced_search", newState);
                editor.commit();
                list.setAdvancedSearch(newState);
            }
            
            break;
    	}
    		
    	case 5: {	// untranslated only
            
    		this.untranslatedOnly = !untranslatedOnly;
            ListFragment list = (ListFragment) getSupportFragmentManager().findFragmentByTag("List");
            list.reloadStrings();
            
            break;
    	}
    	}
    	
    	// Every item, including unknown ids, is reported as handled.
    	return true;
    }
    
    /**
     * Ids for showDialog and onCreateDialog, separate from the menu item ids.
     */
    private final static int mountDialog = 1;
    private final static int unmountDialog = 2;
	
   /* create dialog definition */
    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
    	
    	Dialog dialog;
    	
    	// With managed dialogs the activity calls this once per id and reuses the result on later
    	// showDialog calls. The unmount dialog shares the mount cancel listener, and any other id
    	// returns null.
    	if (id == mountDialog) {

    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setCancelable(true);
    		builder.setTitle(R.string.l10n_dialog_mount_title);
    		builder.setMessage(R.string.l10n_dialog_mount_msg);
    		builder.setIcon(android.R.drawable.ic_dialog_info);	
    		builder.setPositiveButton(android.R.string.ok,	new MountOkListener(this));
    		builder.setNegativeButton(android.R.string.cancel, new MountCancelListener(this));

			dialog = builder.create();
    		
    	} else if (id == unmountDialog) {

    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setCancelable(true);
    		builder.setTitle(R.string.l10n_dialog_unmount_title);
    		builder.setMessage(R.string.l10n_dialog_unmount_msg);
    		builder.setIcon(android.R.drawable.ic_dialog_info);	
    		builder.setPositiveButton(android.R.string.ok,	new UnmountOkListener(this) );
    		builder.setNegativeButton(android.R.string.cancel, new MountCancelListener(this));

			dialog = builder.create();
    		
    	} else {
    		dialog = null;
    	}

		return dialog;

    }
    
    /**
     * Writes the current language's file, then resets the store, saves again with the true flag
     * and kills the process. Nothing after killProcess runs, and the next launch starts in a new
     * process.
     */
    final void saveAndExit() {
      	
    	saveTranslations();
    	
    	TranslationStore.reset(this);
        translationStore.save(language, true);
    	
    	android.os.Process.killProcess(android.os.Process.myPid()); 
    }
    
    /**
     * Same reset and process kill as saveAndExit, but nothing is saved first.
     */
    final void exitApp() {

    	TranslationStore.reset(this);
    	
    	android.os.Process.killProcess(android.os.Process.myPid()); 
    }
    
    /**
     * Sends the translation files of the given languages by mail.
     */
	void sendMail(List<String> languages) {

		TranslationStore store = getTranslationStore();
		// Saved first so the attached files hold the latest edits.
		saveTranslations();
        
		Intent it = new Intent();
		// One language sends a single Uri with ACTION_SEND; any other count, including zero, uses
		// ACTION_SEND_MULTIPLE with a list of Uris.
		if (languages.size() == 1)
			it.setAction(Intent.ACTION_SEND);	// single mail
		else
			it.setAction(Intent.ACTION_SEND_MULTIPLE);	// multi mail
		
		String subject = buildMailSubject(languages);
		String body = buildMailBody(languages);

		it.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getString(R.string.common_app_email___nol10n)});
		it.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		it.putExtra(android.content.Intent.EXTRA_TEXT, body);

		it.setType("text/plain");
		
		if (languages.size() != 1) {

			ArrayList<Uri> atts = new ArrayList<Uri>();
			for (int i = 0; i < languages.size(); i++) {

				Uri u = store.getFileUri(languages.get(i));
				atts.add(u);
			}

			it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, atts);
		
		} else {

			Uri u = store.getFileUri(languages.get(0));
			System.out.println("Attach " + u);
			it.putExtra(Intent.EXTRA_STREAM, u);
		}

		try {
			// The chooser lets the user pick a mail app, with request code 200. If nothing can be
			// started, a warning is logged and a toast shown without finishing.
			startActivityForResult(
					Intent.createChooser(it, null),
				200);
		} catch (Exception e) {
			Log.w("TranslationListActiviyt", "sendMail()", e);
			showToast(R.string.l10n_list_mailer_not_found, false);
		}
	}

	/**
	 * Joins codes with ", ", leaving it out after any entry equal to the last one. For example,
	 * ["ja","ko"] under default locale en_US gives "[<app name>] Translation Request (Language:
	 * ja, ko / en_US)". A null list gives a null subject.
	 */
	private String buildMailSubject(List<String> languages) {

		if (languages == null)
			return null;

		StringBuilder buf = new StringBuilder();
		for (String s : languages) {
			buf.append(s);
			if (! s.equals(languages.get(languages.size() - 1)))
				buf.append(", ");
		}

		return "[" + getString(R.string.common_app_name___nol10n) + "] Translation Request (Language: "
				+ buf.toString() 
				+ " / " + Locale.getDefault() + ")";
	}

	/**
	 * Returns null when the package info can't be read. The "System Locale" line holds the edited
	 * language's English name (for example "ko" becomes "Korean"), and the supporter line is a
	 * placeholder for the sender to fill in.
	 */
	private String buildMailBody(List<String> languages) {

		PackageManager pm = getPackageManager();

		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("TranslationListActiviyt", " Error on getting mail content : ", e);
			return null;
		}

		StringBuilder buf = new StringBuilder();
		for (String s : languages) {
			buf.append(s);
			if (! s.equals(languages.get(languages.size() - 1)))
				buf.append(", ");
		}

		String version = pi.versionName;

		StringBuilder text = new StringBuilder();
		text.append("Application : ").append(getString(R.string.common_app_name___nol10n)).append("/").append(version).append(" \n");
		text.append("System Locale : ").append(new Locale(language).getDisplayLanguage(Locale.US)).append(" \n");
		text.append("Supporting Languages : ").append(buf).append(" \n");
		text.append("Supporter Name : ").append("<YOUR NAME HERE. Will be displayed in about page>").append(" \n");

		return text.toString();
	}

	private void confirmClearAll() {

		// For "ko", the one code isUnsupportedLanguage rejects, clearing is refused with a toast.
		// Other languages get a confirmation filled with the English language name and "strings_"
		// plus the code, for example "Japanese" and "strings_ja".
		if (! L10NResourceActivity.isUnsupportedLanguage(language)) {
			showToast(R.string.l10n_toast_no_user_resource, false);
			return;
		}
		
		TranslationStore store = getTranslationStore();
		String confirm = String.format(getResources().getString(R.string.l10n_list_all_clear_confirm), new Locale(language).getDisplayLanguage(Locale.US), "strings_" + language);
		AlertDialog d = new AlertDialog.Builder(this)
			.setMessage(confirm)
			.setPositiveButton(android.R.string.ok, new ClearAllOkListener(this, store))
			.setNegativeButton(android.R.string.cancel, null)
			.create();
		d.show();
	}
	
    /**
     * Shows a long toast; with finishIf true the activity also finishes.
     */
    final void showToast(int rid, boolean finishIf) {

    	Toast.makeText(this, rid, Toast.LENGTH_LONG).show();
    	
    	if (finishIf)
    		finish();
    }
    
	/**
	 * Returns the stored "current_language" or, when absent, the default locale's language, for
	 * example "en"; it returns "" only when no preferences object comes back.
	 */
	public static String getSavedLanguage(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("translation_support", Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString("current_language", /*defValue*/Locale.getDefault().getLanguage());
        }

        return "";
    }

    private void confirmSendMail() {

    	// Uses the same format arguments as confirmClearAll; OK hands over to
    	// SendMailClickListener and Cancel just dismisses.
    	String confirm = String.format(getResources().getString(R.string.l10n_list_send_mail_confirm), new Locale(language).getDisplayLanguage(Locale.US), "strings_" + language);
		AlertDialog d = new AlertDialog.Builder(this)
				.setMessage(confirm)
				.setPositiveButton(android.R.string.ok, new SendMailClickListener(this))
  			    .setNegativeButton(android.R.string.cancel, null)
  			    .create();
		d.show();
    }
}
