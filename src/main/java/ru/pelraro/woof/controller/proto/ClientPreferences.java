/*
 * Wraps the private "ClientPreference" shared preferences file and exposes one string preference,
 * stored under key "client" with a fixed default.
 */
package ru.pelraro.woof.controller.proto;

import android.content.Context;

public final class ClientPreferences extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {

    public ClientPreferences(Context context) {
        super(context.getSharedPreferences("ClientPreference", Context.MODE_PRIVATE));
    }

    public final org.androidannotations.api.sharedpreferences.StringPrefField clientId() {
        return stringField("client", "icq");
    }
}
