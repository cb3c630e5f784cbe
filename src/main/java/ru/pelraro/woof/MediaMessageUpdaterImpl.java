package ru.pelraro.woof;

import android.content.Context;

/**
 * The process-wide MediaMessageUpdater.
 */
public final class MediaMessageUpdaterImpl implements MediaMessageUpdater {
    private static MediaMessageUpdaterImpl instance_;
    private boolean waitingForAfterInject_ = true;

    public static synchronized MediaMessageUpdaterImpl getInstance(Context context) {
        if (instance_ == null) {
            instance_ = new MediaMessageUpdaterImpl();
        }
        return instance_;
    }

    public void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
        }
    }
}
