/*
 * Robolectric tests of the translation editor activity. They start it and drive its list fragment,
 * language spinner, menu items, dialogs and editor. They then check the listed strings, the "N of
 * M translated" rate text, the per-language file the store writes, and the intents, toasts and
 * process kills it produces. The helpers share the controller field, so start() must run before
 * anything that pauses, resumes or reads it. Helpers that start or click idle the main looper so
 * posted work finishes before the assertions. Translations are written straight through the store
 * and saveTranslation wherever a test only needs some translated string to exist.
 */
package com.prinedex.l10n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gaoguai.ncam.magic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class L10NResourceActivityTest {

    /**
     * Set by each start(); tests pause, resume and destroy through it. A later start() replaces
     * it, so controller.get() always names the newest activity.
     */
    private ActivityController<L10NResourceActivity> controller;

    /**
     * setup() creates, starts, resumes and shows the activity; the idle then lets fragment
     * transactions and posted tasks finish.
     */
    private L10NResourceActivity start() {
        controller = Robolectric.buildActivity(L10NResourceActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list fragment is looked up by its tag "List".
     */
    private static ListFragment list(L10NResourceActivity activity) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("List");
    }

    /**
     * The list is measured and laid out by hand at 480 by 4000 pixels. Its rows then exist as
     * child views before getChildAt is used; the tall height leaves room for many rows.
     */
    private static ListView listView(L10NResourceActivity activity) {
        ListView view = list(activity).getListView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        return view;
    }

    /**
     * Sets and saves a user translation on the first StringRes the store returns for that name in
     * the activity's current language. Nothing here refreshes the list, so callers reload, filter
     * or reopen before checking what it shows.
     */
    private static void translate(L10NResourceActivity activity, String name, String text) {
        StringRes s = activity.getTranslationStore().getStrings(activity.language, name).get(0);
        s.setUserTranslation(text);
        activity.saveTranslation(s);
    }

    /**
     * Presses the positive button of the last AlertDialog shown, then idles so work posted by its
     * click handler runs.
     */
    private static void clickPositive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Robolectric's showDialog calls onCreateDialog(int) alone, so the dialog is made here. */
    private static void clickManagedDialogOk(L10NResourceActivity activity) {
        // The id is the one from the last showDialog call; passing a null Bundle selects the
        // two-argument onCreateDialog.
        activity.onCreateDialog(shadowOf(activity).getLastShownDialogId(), null).show();
        clickPositive();
    }

    private static String rate(L10NResourceActivity activity) {
        return ((TextView) activity.findViewById(R.id.rate_text)).getText().toString();
    }

    @Test
    public void listShowsTheAppsStringsSortedWithoutExcludedOnes() {
        L10NResourceActivity activity = start();
        // The names must come sorted and must exclude the l10n-prefixed and nol10n-suffixed ones.
        List<StringRes> strings = list(activity).strings;
        // The empty string sorts before any name, so the first check passes. Each later name must
        // be strictly greater, which also rules out duplicates.
        String previous = "";
        for (StringRes string : strings) {
            String name = string.getName();
            assertFalse(name, name.startsWith("l10n") || name.endsWith("nol10n"));
            assertTrue(previous.compareTo(name) < 0);
            previous = name;
        }
        assertTrue(strings.size() > 0);
        // A fresh start has nothing translated, so the rate reads 0 of the total.
        assertEquals("0 of " + strings.size() + " translated", rate(activity));

        // One saved translation; after reloadStrings the count must rise to 1 while the total
        // stays the same.
        translate(activity, "main_dialog_error_title", "Fehler");
        list(activity).reloadStrings();
        assertEquals("1 of " + strings.size() + " translated", rate(activity));
        // Row 0 of the laid-out list must show the first sorted name.
        View row = listView(activity).getChildAt(0);
        assertEquals(strings.get(0).getName(), ((TextView) row.findViewById(R.id.key_string)).getText().toString());
    }

    @Test
    public void pickedLanguageReloadsTheListAndIsRemembered() {
        L10NResourceActivity activity = start();
        ListFragment list = list(activity);
        // Spinner positions of French and English in the fragment's locale array.
        int fr = -1, en = -1;
        for (int i = 0; i < list.locales.length; i++) {
            if (list.locales[i].getLanguage().equals("fr")) fr = i;
            if (list.locales[i].getLanguage().equals("en")) en = i;
        }
        Spinner spinner = (Spinner) activity.findViewById(R.id.lang_spinner);
        // Choosing French must change both the fragment's language and the activity's.
        spinner.setSelection(fr);
        idle();
        assertEquals("fr", list.language);
        assertEquals("fr", activity.getLanguage());
        translate(activity, "main_dialog_error_title", "Erreur");
        // Switching away to English must leave the French translation saved as a file.
        spinner.setSelection(en);
        idle();
        assertTrue(TranslationStore.getFile(activity, "fr", false).exists());
        // Back on French, the saved translation is counted again: 1 of the total.
        spinner.setSelection(fr);
        idle();
        assertEquals("1 of " + list.strings.size() + " translated", rate(activity));
        // The activity is destroyed and a new one started; the French choice and its count must
        // survive into the new instance.
        controller.pause().stop().destroy();

        L10NResourceActivity again = start();
        assertEquals("fr", again.getLanguage());
        assertEquals("1 of " + list(again).strings.size() + " translated", rate(again));
    }

    @Test
    public void searchPanelFiltersTheList() {
        L10NResourceActivity activity = start();
        View panel = activity.findViewById(R.id.control_layout);
        // The search panel starts hidden. Menu item 4 shows it and stores advanced_search as true.
        assertEquals(View.GONE, panel.getVisibility());
        shadowOf(activity).clickMenuItem(4);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(activity.getSharedPreferences("translation_support", 0).getBoolean("advanced_search", false));
        // Back first closes the panel rather than finishing the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(4);
        int all = list(activity).strings.size();
        EditText search = (EditText) activity.findViewById(R.id.edit_quicksearch);
        // The quick search TOAST must leave exactly 2 strings, and clearing the text must restore
        // the full count.
        search.setText("TOAST");
        assertEquals(2, list(activity).strings.size());
        search.setText("");
        assertEquals(all, list(activity).strings.size());

        // After one translation, checking untranslated-only must drop exactly that string: all
        // minus 1.
        translate(activity, "main_dialog_error_title", "Fehler");
        ((CheckBox) activity.findViewById(R.id.check_untranslated_only)).setChecked(true);
        assertEquals(all - 1, list(activity).strings.size());
    }

    @Test
    public void editedTranslationIsSavedAndShownOnePane() throws Exception {
        L10NResourceActivity activity = start();
        ListView view = listView(activity);
        StringRes first = list(activity).strings.get(0);
        // In the default layout, clicking row 0 opens the Edit fragment, which shows that string's
        // name.
        view.performItemClick(view.getChildAt(0), 0, 0);
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Edit"));
        assertEquals(first.getName(), ((TextView) activity.findViewById(R.id.res_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.user_string)).setText("Mein Text");
        // Pausing alone must write the typed text into the English translation file; no save is
        // called here.
        controller.pause();
        File file = TranslationStore.getFile(activity, "en", false);
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("Mein Text"));

        // After resuming, Back returns to the list, whose first row must now show the edited text.
        controller.resume();
        activity.onBackPressed();
        idle();
        View row = listView(activity).getChildAt(0);
        assertEquals("Mein Text", ((TextView) row.findViewById(R.id.user_string)).getText().toString());
    }

    @Test
    public void editorSitsBesideTheListInLandscape() {
        // With +land the editor sits in l10n_edit_fragment while the list stays visible beside it.
        RuntimeEnvironment.setQualifiers("+land");
        L10NResourceActivity activity = start();
        ListView view = listView(activity);
        view.performItemClick(view.getChildAt(0), 0, 0);
        idle();
        assertTrue(list(activity).isVisible());
        View editor = activity.getSupportFragmentManager().findFragmentByTag("Edit").getView();
        assertEquals(R.id.l10n_edit_fragment, ((View) editor.getParent()).getId());
        ((EditText) editor.findViewById(R.id.user_string)).setText("Live");
        // Text typed in the editor must reach the list row at once, with no save or Back.
        View row = listView(activity).getChildAt(0);
        assertEquals("Live", ((TextView) row.findViewById(R.id.user_string)).getText().toString());
    }

    @Test
    public void clearAllRemovesUserTranslationsEvenFromAnOpenEditorAndIsRefusedForKorean() throws Exception {
        // Runs once in portrait and once in landscape. Each start() makes a new activity and
        // replaces the controller.
        for (String layout : new String[] {"+port", "+land"}) {
            RuntimeEnvironment.setQualifiers(layout);
            L10NResourceActivity activity = start();
            // Two translations: a named one and the first listed string, whose editor is then left
            // open.
            translate(activity, "main_dialog_error_title", "Fehler");
            translate(activity, list(activity).strings.get(0).getName(), "Offen");
            ListView view = listView(activity);
            view.performItemClick(view.getChildAt(0), 0, 0);
            idle();
            // Menu item 3 is clear-all. After confirming, nothing may count as translated. The
            // pause, which saves an open editor as the previous test showed, must not write Offen
            // back to the file.
            shadowOf(activity).clickMenuItem(3);
            clickPositive();
            controller.pause();
            assertEquals(0, TranslationStore.countTranslated(activity.getTranslationStore().getStrings("en", null)));
            assertTrue(rate(activity).startsWith("0 of"));
            File file = TranslationStore.getFile(activity, "en", false);
            assertFalse(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("Offen"));
        }

        // Stores Korean as the language through the newest activity, so the next start opens in
        // Korean.
        ListFragment.saveLanguage(controller.get(), "ko");
        L10NResourceActivity korean = start();
        // Dialogs are reset so that a null latest dialog shows clear-all opened none and only
        // showed the no_user_resource toast.
        ShadowAlertDialog.reset();
        shadowOf(korean).clickMenuItem(3);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(korean.getString(R.string.l10n_toast_no_user_resource), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendMailAttachesTheTranslationOrToastsWhenNothingToSend() {
        L10NResourceActivity activity = start();
        // Menu item 2 with nothing translated only shows the no_user_resource toast.
        shadowOf(activity).clickMenuItem(2);
        assertEquals(activity.getString(R.string.l10n_toast_no_user_resource), ShadowToast.getTextOfLatestToast());

        translate(activity, "main_dialog_error_title", "Fehler");
        // With a translation, confirming must start a chooser around an ACTION_SEND to the app's
        // mail address. Its subject must name the language and it must attach an existing
        // strings_en.xml.
        shadowOf(activity).clickMenuItem(2);
        clickPositive();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.common_app_email___nol10n), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Language: en"));
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(file.getPath()).getName().equals("strings_en.xml") && new File(file.getPath()).exists());
    }

    @Test
    public void mountShowsTheUserTextThroughLocaleStringsAndUnmountRestoresIt() {
        L10NResourceActivity activity = start();
        // Menu item 6 with nothing translated only shows the no_translated_string toast.
        shadowOf(activity).clickMenuItem(6);
        assertEquals(activity.getString(R.string.l10n_toast_no_translated_string), ShadowToast.getTextOfLatestToast());

        translate(activity, "main_dialog_error_title", "Fehler");
        shadowOf(activity).clickMenuItem(6);
        // Mounting is confirmed through the managed dialog. LocaleStrings must then return the
        // user text, and the process must have been killed.
        clickManagedDialogOk(activity);
        assertEquals("Fehler", LocaleStrings.getString(activity, R.string.main_dialog_error_title));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Kill records are cleared so that the unmount's kill is checked on its own.
        ShadowProcess.clearKilledProcesses();

        // Menu item 7 unmounts: the string must read Error again, and the process must again be
        // killed.
        shadowOf(activity).clickMenuItem(7);
        clickManagedDialogOk(activity);
        assertEquals("Error", LocaleStrings.getString(activity, R.string.main_dialog_error_title));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
