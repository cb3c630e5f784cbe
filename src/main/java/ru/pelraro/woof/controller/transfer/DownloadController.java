/*
 * Downloads media attached to chat messages through the fileslib scheduler, then stores each
 * finished file in the media storage or, for one media type, copies it to a public download
 * folder. download picks a URL or file id, wraps the per-message DownloadCallback from
 * getOrCreateHandler and submits the task. The anonymous DownloadManager supplies the scheduler
 * with its directory, HTTP client, executor, logger and the other settings. The callback passes
 * progress, name, size, MIME type and completion into the controller's on* methods, which persist
 * the message through notifyChanged or notifyUpdated and hand failed or cancelled messages to
 * chatController.
 */
package ru.pelraro.woof.controller.transfer;

import android.content.Context;

import com.cyrevia.fileslib.Callback;
import com.cyrevia.fileslib.TaskSpec;
import com.cyrevia.fileslib.TaskLogger;
import com.cyrevia.fileslib.HashedNameTaskFactory;
import com.cyrevia.fileslib.download.BaseDownloadTask;
import com.cyrevia.fileslib.download.DownloadCallback;
import com.cyrevia.fileslib.download.DownloadScheduler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.controller.client.ClientInfo;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaStorage;
import ru.pelraro.woof.util.IoUtils;

public class DownloadController extends DownloadControllerBase<Callback, Object> {

    /**
     * Each override reads context, controller, clientInfo or sessionId when it is called, so it
     * sees whatever those fields hold at that moment.
     */
    private final DownloadScheduler downloadManager = new DownloadScheduler(new com.cyrevia.fileslib.DownloadManager() {
        @Override
        public File getDirectory() {
            // mkdirs runs on every call; its result is ignored, so an existing folder is simply
            // returned.
            File filesDownloadTempDir = new File(context.getFilesDir(), "files-download-temp");
            filesDownloadTempDir.mkdirs();
            return filesDownloadTempDir;
        }

        @Override
        public OkHttpClient getHttpClient() {
            return controller.httpClientProvider.client;
        }

        @Override
        public ExecutorService getExecutor() {
            return executor;
        }

        @Override
        public TaskLogger getLogger() {
            return controller.logger;
        }

        @Override
        public String getBaseUrl() {
            // clientInfo must already be set when the scheduler asks for this value.
            return clientInfo.userAgent();
        }

        @Override
        public String getSavePath() {
            return sessionId;
        }
    });

    Context context;
    String downloadDir;

    MediaStorage fileStorage;
    PendingDownloadQueue chatController;

    String sessionId;
    ClientInfo clientInfo;

    /**
     * With an unbounded queue, ThreadPoolExecutor adds threads beyond the core size only when the
     * queue is full, so tasks run one after another on the single core thread.
     */
    final ExecutorService executor = new ThreadPoolExecutor(1, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public final Future<?> download(MediaMessage message) {
        BaseDownloadTask fileDownloadTask;
        // Photo messages build their task from a URL through HashedNameTaskFactory; every other
        // media message builds it from downloadDir and its file id.
        if (message instanceof ChatPhotoMessage) {
            ChatPhotoMessage photoMessage = (ChatPhotoMessage) message;
            // An "article-gif" photo with meta info takes the first snippet image's URL, or an
            // empty string when there is none; every other photo uses message.media.url.
            String url = photoMessage.hasMetaInfo() && "article-gif".equals(photoMessage.getContentType())
                    ? photoMessage.urlSnipResponse.getFirstImage() != null ? photoMessage.urlSnipResponse.getFirstImage().url : ""
                    : message.media.url;
            TaskSpec.DownloadSpec builder = new TaskSpec.DownloadSpec();
            // The cast holds because createHandler always returns a DownloadCallback; a repeated
            // download of the same message reuses its existing callback and retry counter.
            fileDownloadTask = new HashedNameTaskFactory(builder, url).create((DownloadCallback) getOrCreateHandler(message));
        } else {
            fileDownloadTask = new TaskSpec.DownloadSpec(downloadDir).createFactory(message.getFileId()).create((DownloadCallback) getOrCreateHandler(message));
        }
        // The scheduler's Future is returned unchanged to the caller.
        return downloadManager.submit2(fileDownloadTask);
    }

    /**
     * One callback per message holds its own retry counter and file name, which getOrCreateHandler
     * reuses until its download finishes.
     */
    @Override
    protected final Callback createHandler(Object key) {
        final MediaMessage message = (MediaMessage) key;
        return new DownloadCallback() {

            private String fileName;
            private int attempts;
            private final int retryLimit = 3;

            // Resets the retry counter, then returns false and reports the message downloaded when
            // the original-quality file is already stored; otherwise, including when opening
            // fails, it reports 0 progress and returns true.
            @Override
            public boolean isActive() {

                // check storage
                attempts = 0;

                FileInputStream original = null;
                try {
                    // Only whether a stream opens matters; it is closed in finally without being
                    // read.
                    if ((original = fileStorage.openStream(MediaStorage.buildKey(message, ImageQuality.ORIGINAL, true), ImageQuality.ORIGINAL)) != null) {
                        onDownloaded(message);
                        return false;
                    } else {
                        // not downloaded yet
                        notifyProgress(message, 0);
                        return true;
                    }
                } catch (IOException e) {
                    notifyProgress(message, 0);
                    return true;
                } finally {
                    IoUtils.closeQuietly(original);
                }
            }

            @Override
            public void setFileName(String fileName) {
                this.fileName = fileName;
                // The name is kept for onFileReady, which uses it as the target file name when
                // copying to the gallery.
                onMimeDetected(message, fileName);
            }

            @Override
            public void setTotalSize(long totalSize) {
                onSizeDetected(message, totalSize);
            }

            @Override
            public void setContentType(String mime) {
                onMimeChanged(message, mime);
            }

            @Override
            public void onFileReady(File file) {
                // files of type 16 are copied to a public directory instead of the media storage
                int what = message.media.type & 0xffffff;
                if (what == 16) {
                    saveToGallery(message, file, fileName);
                } else {
                    try {
                        // A failed cache copy goes to onSaveFailed, which saves the message
                        // without the downloaded notifications.
                        fileStorage.cacheFile(message.getFileId(), file);
                        onDownloaded(message);
                    } catch (IOException e) {
                        onSaveFailed(message);
                    }
                }
            }

            @Override
            public long getId() {
                long id = message.getId();
                // Id 0 is reported as -1; any other id passes through unchanged.
                if (id == 0) {
                    id = -1;
                }
                return id;
            }

            @Override
            public void onProgress(int pc) {
                // Progress resets the counter, so the limit counts only failures in a row with no
                // progress between them.
                attempts = 0;
                notifyProgress(message, pc);
            }

            @Override
            public void onFinished() {
                // After saving, notifyRemoved drops this callback, so a later download of the
                // message gets a fresh one.
                notifyInProgress(message, false);
                notifyAdded(message);
                notifyRemoved(message);
            }

            @Override
            public void onCancelled() {
                notifyInProgress(message, false);
                onDownloadCancelled(message);
            }

            @Override
            public void onFailed() {
                notifyInProgress(message, false);
            }

            @Override
            public boolean shouldRetry() {
                try {
                    // Post-increment compares the old value: calls that see 0 to 3 retry, so four
                    // retries are granted and the fifth call gives up and queues the message. Each
                    // retry first waits one second on the calling thread.
                    if (attempts++ > retryLimit) {
                        onDownloadFailed(message);
                        return false;
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt during the pause ends retrying without calling
                    // onDownloadFailed.
                    return false;
                }

                return true;
            }

            @Override
            public void onFatalError() {
                // Only drops the handler; the message is saved and reported only if it was in the
                // active task map.
                notifyRemoved(message);
            }
        };
    }

    public interface DownloadListener {
    }

    /**
     * Separate from the base class's DownloadEvents listeners; addListener subscribes to those,
     * not to this list.
     */
    private final Broadcaster<DownloadListener> listeners = new ListenerList<>(DownloadListener.class);

    @Override
    public final Subscription addListener(DownloadEvents listener) {
        return super.addListener(listener);
    }

    void onDownloadFailed(MediaMessage message) {
        // Reached once shouldRetry has used up its retries; the message goes back to
        // chatController's queue.
        chatController.enqueue(message);
    }

    void notifyInProgress(MediaMessage message, boolean downloading) {
        listeners.getProxy();
    }

    /**
     * Used both when the stored original is found and after a file is cached or copied; the
     * message is saved through notifyChanged.
     */
    void onDownloaded(MediaMessage message) {
        notifyInProgress(message, true);
        notifyChanged(message);
    }

    void onMimeDetected(MediaMessage message, String fileName) {
        MediaMessage.resetPreview();
        notifyChanged(message);
    }

    void onSizeDetected(MediaMessage message, long totalSize) {
        MediaMessage.clearPreview();
        notifyChanged(message);
    }

    void onMimeChanged(MediaMessage message, String mime) {
        message.setMimeType(mime);
        notifyChanged(message);
    }

    void onSaveFailed(MediaMessage message) {
        notifyUpdated(message);
    }

    void onDownloadCancelled(MediaMessage message) {
        // A cancelled message is taken out of chatController rather than requeued.
        chatController.remove(message);
    }

    void saveToGallery(MediaMessage message, File file, String fileName) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // The target folder depends on the MIME type; when none is returned, nothing is copied and
        // no listener is told.
        File dir = IoUtils.getDownloadFile(context, message.media.mimeType, "");

        if (dir == null) {
            return;
        }

        // fileName comes from the download's setFileName and may contain path parts; the canonical
        // check below rejects a name that resolves outside dir.
        String destination = dir.getAbsolutePath() + "/" + fileName;

        File outputFile = new File(destination);

        try {
            if (!isInsideDirectory(dir, outputFile)) {
                onSaveFailed(message);
                return;
            }
            inputStream = new BufferedInputStream(new FileInputStream(file));
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            IoUtils.copyStream(inputStream, outputStream);

            MediaMessage.releasePreview();
            onDownloaded(message);

        } catch (IOException ex) {
            onSaveFailed(message);
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks first, and the trailing separator stops a sibling
     * such as /sdcard/Download2 from matching /sdcard/Download; a name "../x" resolves to
     * /sdcard/x and fails.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

}
