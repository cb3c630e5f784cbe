package ru.pelraro.woof.controller.registration;

import android.content.Context;

/**
 * Wraps the private shared-preferences file "RegistrationPersistentState" and exposes one boolean
 * field, postRegistrationFinished, which reads false until it is written.
 */
public final class RegistrationPersistentState extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {
    public RegistrationPersistentState(Context context) {
        super(context.getSharedPreferences("RegistrationPersistentState", Context.MODE_PRIVATE));
    }

    public final org.androidannotations.api.sharedpreferences.BooleanPrefField postRegistrationFinished() {
        return booleanField("postRegistrationFinished", false);
    }
}
