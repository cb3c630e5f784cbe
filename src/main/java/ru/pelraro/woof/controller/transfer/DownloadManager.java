/*
 * Starts a download for a media message unless one is already running, and records the Future of
 * each task it starts. Subclasses must fill downloadStore, taskRunner and httpClientProvider
 * before use.
 */
package ru.pelraro.woof.controller.transfer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.util.Logger;

public class DownloadManager {

    BaseUploadManager downloadStore;
    DownloadController taskRunner;

    public HttpClientProvider httpClientProvider;

    public final com.cyrevia.fileslib.TaskLogger logger = new com.cyrevia.fileslib.TaskLogger() {

        @Override
        public final void info(String message) {
            Logger.getFileSharingLogger().info(message);
        }

        @Override
        public final void error(String message, Exception e) {
            Logger.getFileSharingLogger().error(message, e);
        }
    };

    /**
     * Plain HashMap with no locking, keyed by message.
     */
    final Map<MediaMessage, Future<?>> activeTasks = new HashMap<>();
    final Broadcaster<DownloadEvents> downloadEvents = new ListenerList<>(DownloadEvents.class);


    public void scheduleDownload(MediaMessage message) {
        logInfo("message to download received: " + message.toString());
        if (!isInProgress(message)) {
            final Future<?> task = taskRunner.download(message);
            final Future<?> old = activeTasks.put(message, task);
            // A previous Future for an equal message means it was scheduled again while not
            // reported in progress. The old entry is put back and the call fails with
            // IllegalStateException.
            if (old != null) {
                activeTasks.put(message, old);
                throw new IllegalStateException();
            }
        } else {
            logInfo("already in progress: " + message.toString());
        }

    }

    public boolean isInProgress(MediaMessage message) {
        // A message with a null file id skips the store check, so only taskRunner decides.
        // Example: fileId null and no handler in taskRunner gives false.
        final boolean exists = (message.getFileId() != null && downloadStore.isUploading(message)) || taskRunner.containsHandler(message);
        return exists;
    }

    private void logInfo(String info) {
        logger.info(info);
    }
}
