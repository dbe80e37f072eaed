package com.prinedex.l10n;

import android.content.Context;

/**
 * The app's strings as the camera screens show them: the user's translation where one is mounted.
 */
public class LocaleStrings {

    public static String getString(Context context, int resId) {
        String name = context.getResources().getResourceEntryName(resId);
        String text = TranslationStore.readStrings(TranslationStore.getFile(context, null, true)).get(name);
        return text != null && text.length() > 0 ? text : context.getString(resId);
    }
}
