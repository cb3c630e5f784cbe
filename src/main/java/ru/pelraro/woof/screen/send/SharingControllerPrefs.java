/*
 * Stores sharing preferences in a private SharedPreferences file named after the context's class,
 * so each context class gets its own file. getPreferableItems reads a string field whose default
 * is empty.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;

public final class SharingControllerPrefs extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {
    public SharingControllerPrefs(Context context) {
        super(context.getSharedPreferences(getLocalClassName(context) + "_SharingControllerPrefs", Context.MODE_PRIVATE));
    }

    // class name relative to the package, or the full name when it lies outside it
    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String name = context.getClass().getName();
        int length = packageName.length();
        // With package com.ex, class com.ex.ui.Main gives the file ui.Main_SharingControllerPrefs.
        // Class com.exa.Main has 'a' at index 6, fails the dot check and keeps its full name.
        return name.startsWith(packageName) && name.length() > length
                && name.charAt(length) == '.' ? name.substring(length + 1) : name;
    }

    public final org.androidannotations.api.sharedpreferences.StringPrefField getPreferableItems() {
        return stringField("preferableItems", "");
    }
}
