/*
 * How the string list reports a chosen string or language to its host.
 */
package com.prinedex.l10n;

public interface L10NListEventsCallback {

    void onStringSelected(StringRes string);
    void onLanguageChanged(String language);
}
