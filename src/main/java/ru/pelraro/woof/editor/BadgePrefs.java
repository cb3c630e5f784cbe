/*
 * Holds badge-related preference state and the keys stored under it. Each key name gets a
 * "Badges_" prefix, so the preference entries are grouped apart from other keys.
 */
package ru.pelraro.woof.editor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Badge-related preferences holder.
 */
public class BadgePrefs {

    public Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    public enum BadgePrefKey implements PrefKey {

        /** Time of last update of badge list. */
        LAST_UPDATE_TIME;

        @Override
        public String getKey() {
            // Builds the key from the enum constant name, e.g. LAST_UPDATE_TIME becomes
            // "Badges_LAST_UPDATE_TIME"; renaming a constant changes its stored key.
            return "Badges_" + name();
        }
    }

    public interface PrefKey {

        public String getKey();
    }
}
