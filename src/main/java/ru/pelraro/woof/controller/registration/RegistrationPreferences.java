/*
 * Gives typed access to the private shared-preferences file for a registration in progress:
 * country code, phone number, verification session id and request start time. The getters return
 * fields that default to an empty string or 0. edit returns a chained editor whose field methods
 * write the same keys, and apply finishes the write. The reader and the editor name each key
 * separately, so the two sets of key strings must stay identical.
 */
package ru.pelraro.woof.controller.registration;

import android.content.Context;
import android.content.SharedPreferences;

public final class RegistrationPreferences extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {
    public RegistrationPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        super(context.getSharedPreferences("PhoneRegistrationPersistentState", Context.MODE_PRIVATE));
    }

    public final PreferencesEditor edit() {
        return new PreferencesEditor(this.getSharedPreferences());
    }

    public final org.androidannotations.api.sharedpreferences.StringPrefField getCountryCode() {
        return this.stringField("countryCode", "");
    }

    public final org.androidannotations.api.sharedpreferences.StringPrefField getPhoneNumber() {
        return this.stringField("phoneNumber", "");
    }

    public final org.androidannotations.api.sharedpreferences.StringPrefField getSessionId() {
        // The stored key differs from the method name; the editor's sessionId writes the same
        // string.
        return this.stringField("verificationSessionId", "");
    }

    public final org.androidannotations.api.sharedpreferences.LongPrefField getRequestStartTime() {
        return this.longField("requestStartTime", 0L);
    }

    /**
     * Each field method returns a field editor whose put hands back this editor, which allows
     * chains such as edit().countryCode().put(x).phoneNumber().put(y).apply().
     */
    public static final class PreferencesEditor extends org.androidannotations.api.sharedpreferences.EditorHelper<PreferencesEditor> {
        PreferencesEditor(SharedPreferences preferences) {
            super(preferences);
        }

        public final org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor> countryCode() {
            return this.stringField("countryCode");
        }

        public final org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor> phoneNumber() {
            return this.stringField("phoneNumber");
        }

        public final org.androidannotations.api.sharedpreferences.StringPrefEditorField<PreferencesEditor> sessionId() {
            return this.stringField("verificationSessionId");
        }

        public final org.androidannotations.api.sharedpreferences.LongPrefEditorField<PreferencesEditor> requestStartTime() {
            return this.longField("requestStartTime");
        }
    }
}
