/*
 * Wraps a private SharedPreferences file holding two boolean flags, hasNewEvents and
 * hasChangesWasStored, both false by default, with a matching editor that writes the same keys.
 */
package ru.pelraro.woof.controller.contacts;

import android.content.Context;
import android.content.SharedPreferences;

public final class UnknownContactsPreferences extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {
    public UnknownContactsPreferences(Context context_) {
        // The file name is the context's class name with the package prefix and dot stripped, plus
        // "_UnknownContactsPreferences". Example: package ru.pelraro.woof with class
        // ru.pelraro.woof.App gives App_UnknownContactsPreferences, and a class outside the
        // package keeps its full name.
        super(context_.getSharedPreferences((context_.getClass().getName().startsWith(context_.getPackageName()) && (context_.getClass().getName().length() > context_.getPackageName().length()) && (context_.getClass().getName().charAt(context_.getPackageName().length()) == '.') ? context_.getClass().getName().substring(context_.getPackageName().length() + 1) : context_.getClass().getName()) + "_UnknownContactsPreferences", Context.MODE_PRIVATE));
    }

    public final org.androidannotations.api.sharedpreferences.BooleanPrefField newEvents() {
        return booleanField("hasNewEvents", false);
    }

    public final org.androidannotations.api.sharedpreferences.BooleanPrefField changesStored() {
        return booleanField("hasChangesWasStored", false);
    }

    public static final class UnknownContactsPrefsEditor extends org.androidannotations.api.sharedpreferences.EditorHelper<UnknownContactsPrefsEditor> {
        /**
         * Package-private; UnknownContactsManager builds it from the same SharedPreferences to
         * write both flags in one apply.
         */
        UnknownContactsPrefsEditor(SharedPreferences preferences) {
            super(preferences);
        }

        public final org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<UnknownContactsPrefsEditor> newEvents() {
            return booleanField("hasNewEvents");
        }

        public final org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<UnknownContactsPrefsEditor> changesStored() {
            return booleanField("hasChangesWasStored");
        }
    }
}
