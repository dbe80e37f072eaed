/*
 * Keeps the app's strings for one language in memory, keyed by resource name, and reads and writes
 * the user's translations as string-resource XML. Every per-language public method calls prepare
 * first. prepare reloads from the user file whenever another language is asked for, so in-memory
 * changes to the held language that were not saved are lost then. save writes only non-empty user
 * translations, and readStrings parses such a file back into a name-to-text map. getFile chooses
 * between the per-language user file and the single mounted copy.
 */
package com.prinedex.l10n;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Xml;

import com.gaoguai.ncam.magic.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's strings for one language at a time, with the user's translations of them. Those live
 * in strings_&lt;lang&gt;.xml (Android string-resource XML) in the app's external files folder;
 * the mounted copy, which LocaleStrings reads, in its private files folder.
 */
public class TranslationStore {

    private final Context context;
    /**
     * Regular expressions matched against the whole resource name; load leaves out any name that
     * matches one. The array is empty by default, and it is applied only in load.
     */
    private String[] excludePatterns = new String[0];
    /**
     * The language the map holds. It is null until the first load, so the first prepare always
     * loads.
     */
    private String language;
    /**
     * Keeps the order in which load inserted the fields. put on an existing name replaces the
     * value but keeps its place.
     */
    private final Map<String, StringRes> strings = new LinkedHashMap<String, StringRes>();

    public TranslationStore(Context context) {
        this.context = context;
    }

    public void setExcludePatterns(String[] patterns) {
        excludePatterns = patterns;
    }

    /**
     * Reads the app's strings for the language and the user's translations from the user file, or
     * from the mounted copy when mounted is true.
     */
    public void load(String language, boolean mounted) {
        this.language = language;
        strings.clear();
        // Root-locale resources give the default text; the language's resources give the app's own
        // translation.
        Resources def = localized(Locale.ROOT);
        Resources lang = localized(new Locale(language));
        // With mounted true, getFile ignores the language and the one mounted copy is read. A
        // missing file gives an empty map, so every user translation starts as null.
        Map<String, String> user = readStrings(getFile(context, language, mounted));
        // Each public static field of R.string is one string resource, and its int value is the
        // resource id.
        for (Field field : R.string.class.getFields()) {
            String name = field.getName();
            if (isExcluded(name)) continue;
            int id;
            try {
                // getInt(null) reads the static value. A field that can't be read is skipped
                // instead of failing the whole load.
                id = field.getInt(null);
            } catch (IllegalAccessException e) {
                continue;
            }
            String text = def.getString(id);
            String translation = lang.getString(id);
            // Where the language's text equals the default (for example, when the language has no
            // entry of its own), translation is stored as null, and isTranslated does not count
            // it.
            strings.put(name, new StringRes(name, text,
                    translation.equals(text) ? null : translation, user.get(name)));
        }
    }

    /**
     * Writes the user's translations of the held language, to the mounted copy when mounted is
     * true.
     */
    public void save(String language, boolean mounted) {
        // If another language is held, prepare first reloads this one from its user file, so the
        // file is written back from what it already held.
        prepare(language);
        File file = getFile(context, language, mounted);
        try {
            file.getParentFile().mkdirs();
            // FileOutputStream truncates the file, so the written document replaces the old one
            // entirely.
            OutputStream out = new FileOutputStream(file);
            try {
                XmlSerializer xml = Xml.newSerializer();
                xml.setOutput(out, "UTF-8");
                xml.startDocument("UTF-8", null);
                xml.startTag(null, "resources");
                for (StringRes s : strings.values()) {
                    // Null and empty user translations are skipped, so clearing a string removes
                    // its element from the file.
                    if (s.getUserTranslation() == null || s.getUserTranslation().length() == 0) continue;
                    xml.startTag(null, "string").attribute(null, "name", s.getName());
                    xml.text(s.getUserTranslation()).endTag(null, "string");
                }
                xml.endTag(null, "resources");
                xml.endDocument();
            } finally {
                // The stream is closed even when serialising throws.
                out.close();
            }
        } catch (Exception e) {
            // Any failure becomes an unchecked IllegalStateException that names the file.
            throw new IllegalStateException("Can't write " + file, e);
        }
    }

    /** Loads the language unless it is the one held. */
    public void prepare(String language) {
        // Asking again for the held language costs nothing. A reload reads the user file, never
        // the mounted copy.
        if (!language.equals(this.language)) {
            load(language, false);
        }
    }

    public void put(String language, StringRes string) {
        prepare(language);
        // Replaces the held entry of that name, or appends it if the name is new. Nothing is
        // written until save.
        strings.put(string.getName(), string);
    }

    /** Drops every user translation of the language and saves. */
    public void clearAll(String language) {
        // The translations are cleared in memory and then written, leaving a file with an empty
        // resources element.
        prepare(language);
        for (StringRes s : strings.values()) {
            s.setUserTranslation(null);
        }
        save(language, false);
    }

    public List<StringRes> getStrings(String language, String query) {
        return filter(language, query, false);
    }

    public List<StringRes> getUntranslatedStrings(String language, String query) {
        return filter(language, query, true);
    }

    /**
     * With untranslatedOnly set, strings that isTranslated counts are skipped. A null query keeps
     * the rest; otherwise a string is kept when the query occurs, ignoring case, in its name,
     * default text, app translation or user translation. For example, the query "OK" keeps a
     * string whose default text is "Ok". The list is new, but its items are the held objects, so
     * changing one changes the store.
     */
    private List<StringRes> filter(String language, String query, boolean untranslatedOnly) {
        prepare(language);
        List<StringRes> list = new ArrayList<StringRes>();
        for (StringRes s : strings.values()) {
            if (untranslatedOnly && isTranslated(s)) continue;
            if (query == null || matches(s.getName(), query) || matches(s.getDefaultString(), query)
                    || matches(s.getTranslation(), query) || matches(s.getUserTranslation(), query)) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Counts the strings that have a non-empty user or app translation. For (user "Hallo", app
     * null), (null, null) and ("", "Bonjour"), the count is 2.
     */
    public static int countTranslated(List<StringRes> strings) {
        int count = 0;
        for (StringRes s : strings) {
            if (isTranslated(s)) count++;
        }
        return count;
    }

    /** Removes the mounted copy. */
    public static void reset(Context context) {
        // When nothing is mounted, delete does nothing. LocaleStrings then finds an empty map and
        // falls back to the app's own strings.
        getFile(context, null, true).delete();
    }

    public Uri getFileUri(String language) {
        // Gives the Uri of the language's user file, whether or not that file exists yet.
        return Uri.fromFile(getFile(context, language, false));
    }

    /**
     * The mounted copy sits in the private files folder under one fixed name for every language.
     * User files sit in the external files folder, one per language, such as strings_de.xml for
     * "de".
     */
    static File getFile(Context context, String language, boolean mounted) {
        if (mounted) {
            return new File(context.getFilesDir(), "strings_mounted.xml");
        }
        return new File(context.getExternalFilesDir(null), "strings_" + language + ".xml");
    }

    /** The name and text of each string in a string-resource file; empty when there is none. */
    static Map<String, String> readStrings(File file) {
        Map<String, String> map = new HashMap<String, String>();
        if (!file.exists()) return map;
        try {
            InputStream in = new FileInputStream(file);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // Walks every event to the end of the document. For each string element, nextText
                // reads its text and moves to the end tag. Other elements are passed over, a
                // repeated name keeps the later text, and a string without a name attribute goes
                // under the null key.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                        String name = parser.getAttributeValue(null, "name");
                        map.put(name, parser.nextText());
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't read " + file, e);
        }
        return map;
    }

    private Resources localized(Locale locale) {
        // Copies the current configuration and changes only its locale, so other qualifiers still
        // pick the resources. The app's own context is left unchanged.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(locale);
        return context.createConfigurationContext(conf).getResources();
    }

    private boolean isExcluded(String name) {
        for (String pattern : excludePatterns) {
            // String.matches must match the whole name: "debug_.*" excludes debug_info but not
            // my_debug_x.
            if (name.matches(pattern)) return true;
        }
        return false;
    }

    private static boolean isTranslated(StringRes s) {
        return (s.getUserTranslation() != null && s.getUserTranslation().length() > 0)
                || (s.getTranslation() != null && s.getTranslation().length() > 0);
    }

    private static boolean matches(String text, String query) {
        // Both strings are lowercased in the root locale, so matching does not depend on the
        // device's locale. A null text never matches.
        return text != null && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }
}
