package ru.pelraro.woof;

import android.content.Context;

/**
 * The process-wide KeyEventDispatcher, made with the application context.
 */
public final class PrefsHelper extends KeyEventDispatcher {
    private static PrefsHelper instance_;

    private PrefsHelper(Context context) {
        super();
    }

    public static synchronized PrefsHelper getInstance(Context context) {
        if (instance_ == null) {
            instance_ = new PrefsHelper(context.getApplicationContext());
        }
        return instance_;
    }
}
