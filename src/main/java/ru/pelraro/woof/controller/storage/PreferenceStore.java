/*
 * Holds the app's default SharedPreferences with one Editor, taken once at construction and shared
 * by every user of the store, plus a Gson instance; edits made through that editor persist only
 * when a caller commits or applies them.
 */
package ru.pelraro.woof.controller.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

public class PreferenceStore {
    public final Gson gson = new Gson();
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }
}
