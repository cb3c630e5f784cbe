package ru.pelraro.woof.editor;

import android.content.SharedPreferences;

/**
 * Named long values kept in one preferences file; CountersInjector opens the file and the editor
 * after injection.
 */
public class Counters {
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    public interface CounterKey {
        String getKey();
    }

    public enum CounterName implements CounterKey {
        /**
         * Time of the last successful badge download, in ms.
         */
        LAST_UPDATE_TIME;

        @Override
        public String getKey() {
            return name();
        }
    }
}
