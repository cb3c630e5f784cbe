/*
 * Holds media messages until a flush hands them all to the download manager. Each enqueue restarts
 * a one-minute timer that triggers the flush.
 */
package ru.pelraro.woof.controller.transfer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.controller.network.EventSource;

public class PendingDownloadQueue {

    EventSource eventSource;
    DownloadManager downloadManager;

    private final List<MediaMessage> pending = new ArrayList<>();

    private final Runnable flushTask = new Runnable() {
        @Override
        public final void run() {
            flush();
        }
    };

    public void enqueue(MediaMessage caller) {
        pending.add(caller);
        ReleaseUtils.removeCallbacks(flushTask);
        // Example: enqueues at 0 s and 30 s leave one flush due at 90 s.
        ReleaseUtils.postDelayed(flushTask, TimeUnit.MINUTES.toMillis(1L));
    }

    public void remove(MediaMessage message) {
        pending.remove(message);
    }

    void flush() {
        ReleaseUtils.removeCallbacks(flushTask);
        // Iterates a copy. If scheduleDownload throws, clear is skipped and every message stays
        // pending.
        for (MediaMessage chatMessage : new ArrayList<>(pending)) {
            downloadManager.scheduleDownload(chatMessage);
        }
        pending.clear();
    }
}
