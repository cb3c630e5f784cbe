package ru.pelraro.woof;

import android.content.Context;

/**
 * The process-wide AppState.
 */
public final class AppStateImpl extends AppState {
    private static AppStateImpl instance_;
    private final Context context_;
    private boolean waitingForAfterInject_ = true;

    private AppStateImpl(Context context) {
        context_ = context;
    }

    public static synchronized AppStateImpl getInstance(Context context) {
        if (instance_ == null) {
            instance_ = new AppStateImpl(context.getApplicationContext());
        }
        return instance_;
    }

    public synchronized void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            watch(context_);
        }
    }
}
