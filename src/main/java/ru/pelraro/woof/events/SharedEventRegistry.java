package ru.pelraro.woof.events;

import android.content.Context;

/**
 * The process-wide EventRegistry, made with the application context.
 */
public final class SharedEventRegistry extends EventRegistry {
    private static SharedEventRegistry instance_;

    private SharedEventRegistry(Context context) {
        super(context);
    }

    public static synchronized SharedEventRegistry getSharedInstance(Context context) {
        if (instance_ == null) {
            instance_ = new SharedEventRegistry(context.getApplicationContext());
        }
        return instance_;
    }
}
