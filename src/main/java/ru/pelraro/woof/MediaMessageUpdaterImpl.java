package ru.pelraro.woof;

import android.content.Context;

import com.b.a.a.a.a.Table;

import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.Media;
import ru.pelraro.woof.media2.MediaItem;

/**
 * The process-wide MediaMessageUpdater, over the app's database.
 */
public final class MediaMessageUpdaterImpl implements MediaMessageUpdater {
    private static MediaMessageUpdaterImpl instance_;
    private final Context context_;
    private boolean waitingForAfterInject_ = true;

    private MediaMessageUpdaterImpl(Context context) {
        context_ = context;
    }

    public static synchronized MediaMessageUpdaterImpl getInstance(Context context) {
        if (instance_ == null) {
            instance_ = new MediaMessageUpdaterImpl(context.getApplicationContext());
        }
        return instance_;
    }

    public void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void markMissing(MediaItem<?> item) {
        Table<Media> table = (Table<Media>) SynchronizedDaoManager.getInstance(context_).getMediaDao(item.media);
        table.delete(item.media);
    }
}
