/*
 * Typed wrapper over a private SharedPreferences file named "VersionPreferences", built on the
 * androidannotations helper classes. The reader exposes versionHistory as a string with an empty
 * default, and the nested Editor writes that key plus an int lastVersion.
 */
package ru.pelraro.woof;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;

public final class VersionPreferences extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {
    public VersionPreferences(Context context) {
        super(context.getSharedPreferences("VersionPreferences", Context.MODE_PRIVATE));
    }

    public final org.androidannotations.api.sharedpreferences.StringPrefField versionHistory() {
        // The key string must match the Editor's so that values written there are read back here.
        return stringField("versionHistory", "");
    }

    public static final class Editor extends EditorHelper<Editor> {
        public Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public final org.androidannotations.api.sharedpreferences.StringPrefEditorField<Editor> versionHistory() {
            return stringField("versionHistory");
        }

        /**
         * lastVersion can be written through the Editor, but this class has no reader accessor for
         * it.
         */
        public final IntPrefEditorField<Editor> lastVersion() {
            return intField("lastVersion");
        }
    }
}
