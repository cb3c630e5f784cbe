package ru.pelraro.woof.controller.contacts;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences file named after the context class, with the package prefix stripped, plus
 * "_UnknownContactsPreferences".
 */
public final class UnknownContactsPreferences extends org.androidannotations.api.b.k {
    public UnknownContactsPreferences(Context context_) {
        super(context_.getSharedPreferences((context_.getClass().getName().startsWith(context_.getPackageName()) && (context_.getClass().getName().length() > context_.getPackageName().length()) && (context_.getClass().getName().charAt(context_.getPackageName().length()) == '.') ? context_.getClass().getName().substring(context_.getPackageName().length() + 1) : context_.getClass().getName()) + "_UnknownContactsPreferences", Context.MODE_PRIVATE));
    }

    public final org.androidannotations.api.b.d newEvents() {
        return eJ("hasNewEvents");
    }

    public final org.androidannotations.api.b.d changesStored() {
        return eJ("hasChangesWasStored");
    }

    public static final class UnknownContactsPrefsEditor extends org.androidannotations.api.b.e<UnknownContactsPrefsEditor> {
        UnknownContactsPrefsEditor(SharedPreferences preferences) {
            super(preferences);
        }

        public final org.androidannotations.api.b.c<UnknownContactsPrefsEditor> newEvents() {
            return eH("hasNewEvents");
        }

        public final org.androidannotations.api.b.c<UnknownContactsPrefsEditor> changesStored() {
            return eH("hasChangesWasStored");
        }
    }
}
