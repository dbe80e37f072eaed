/*
 * Holds one app string for the translation editor and carries it between components as a
 * Parcelable. Every field except the user's translation is fixed at construction. writeToParcel
 * writes the four strings and CREATOR reads them back in the same order, so a change to one must
 * be matched in the other.
 */
package com.prinedex.l10n;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One string of the app: its resource name, the default text, the app's own translation for the
 * language (null when it does not differ from the default) and the user's translation.
 */
public class StringRes implements Parcelable {

    private final String name;
    private final String defaultString;
    private final String translation;
    /**
     * This is the only mutable field. TranslationStore.clearAll sets it to null, and save skips it
     * when it is null or empty.
     */
    private String userTranslation;

    StringRes(String name, String defaultString, String translation, String userTranslation) {
        this.name = name;
        this.defaultString = defaultString;
        this.translation = translation;
        this.userTranslation = userTranslation;
    }

    public String getName() {
        return name;
    }

    public String getDefaultString() {
        return defaultString;
    }

    public String getTranslation() {
        return translation;
    }

    public String getUserTranslation() {
        return userTranslation;
    }

    public void setUserTranslation(String userTranslation) {
        this.userTranslation = userTranslation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(defaultString);
        // translation and userTranslation may be null; writeString accepts null, and readString
        // gives it back as null.
        out.writeString(translation);
        out.writeString(userTranslation);
    }

    public static final Parcelable.Creator<StringRes> CREATOR = new Parcelable.Creator<StringRes>() {
        @Override
        public StringRes createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the four reads fill name, default,
            // translation and user translation in the order they were written.
            return new StringRes(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public StringRes[] newArray(int size) {
            return new StringRes[size];
        }
    };
}
