package ru.pelraro.woof.controller.registration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persisted registration fields in the "PhoneRegistrationPersistentState" preferences file. Keys
 * must match between the getters and the editor.
 */
public final class RegistrationPreferences extends org.androidannotations.api.b.k {
    public RegistrationPreferences(Context context) {
        super(context.getSharedPreferences("PhoneRegistrationPersistentState", 0));
    }

    public final PreferencesEditor edit() {
        return new PreferencesEditor(this.bng);
    }

    /**
     * Missing values read as an empty string, not null. Callers test them with isEmpty.
     */
    public final org.androidannotations.api.b.m getCountryCode() {
        return this.ak("countryCode", "");
    }

    public final org.androidannotations.api.b.m getPhoneNumber() {
        return this.ak("phoneNumber", "");
    }

    public final org.androidannotations.api.b.m getSessionId() {
        return this.ak("verificationSessionId", "");
    }

    public final org.androidannotations.api.b.i getRequestStartTime() {
        return this.eK("requestStartTime");
    }

    public static final class PreferencesEditor extends org.androidannotations.api.b.e<PreferencesEditor> {
        PreferencesEditor(SharedPreferences preferences) {
            super(preferences);
        }

        public final org.androidannotations.api.b.l<PreferencesEditor> countryCode() {
            return this.eG("countryCode");
        }

        public final org.androidannotations.api.b.l<PreferencesEditor> phoneNumber() {
            return this.eG("phoneNumber");
        }

        /**
         * This is the same key as getSessionId, "verificationSessionId". Renaming one side would
         * break resuming a session.
         */
        public final org.androidannotations.api.b.l<PreferencesEditor> sessionId() {
            return this.eG("verificationSessionId");
        }

        public final org.androidannotations.api.b.h<PreferencesEditor> requestStartTime() {
            return this.eI("requestStartTime");
        }
    }
}
