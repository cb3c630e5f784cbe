package ru.pelraro.woof.controller.transfer;

import android.content.Context;

import com.cyrevia.fileslib.Callback;
import com.cyrevia.fileslib.DownloadTasks;
import com.cyrevia.fileslib.Logger;
import com.cyrevia.fileslib.UrlTaskBuilder;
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
import ru.pelraro.woof.chat.model.ChatMessage2;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.controller.client.ClientInfo;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.storage.MediaStorage;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.StreamUtils;

public class DownloadController extends DownloadControllerBase<Callback, Object> {

    /**
     * The scheduler pulls its settings from this controller lazily, so the session id and client
     * given to it are the values current at request time.
     */
    private final DownloadScheduler downloadManager = new DownloadScheduler(new com.cyrevia.fileslib.DownloadManager() {
        @Override
        public File getTempDir() {
            File filesDownloadTempDir = new File(context.getFilesDir(), "files-download-temp");
            // mkdirs returns false when the directory already exists; the result is ignored either
            // way.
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
        public Logger getLogger() {
            return controller.logger;
        }

        @Override
        public String getUserAgent() {
            return clientInfo.userAgent();
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }
    });

    Context context;
    String downloadDir;

    MediaStorage fileStorage;
    DownloadQueue chatController;

    String sessionId;
    ClientInfo clientInfo;

    /**
     * Tasks beyond the first go into the unbounded queue, so no more than one core thread is
     * created; the max of 3 is never reached.
     */
    final ExecutorService executor = new ThreadPoolExecutor(1, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public final Future<?> download(ChatMessage2 message) {
        BaseDownloadTask fileDownloadTask;
        if (message instanceof ChatPhotoMessage) {
            ChatPhotoMessage photoMessage = (ChatPhotoMessage) message;
            // Animated article previews download the snippet's preview URL, or an empty URL when
            // there is no preview; other photos use the file URL.
            String url = photoMessage.hasContentType() && photoMessage.getContentType().equals("article-gif")
                    ? photoMessage.snippet != null && photoMessage.snippet.hasPreview() ? photoMessage.snippet.getPreview().url : ""
                    : message.fileInfo.url;
            DownloadTasks.Builder builder = new DownloadTasks.Builder();
            fileDownloadTask = new UrlTaskBuilder(builder, url).build((DownloadCallback) getOrCreateHandler(message));
        } else {
            // Non-photo messages are fetched by file id into downloadDir.
            fileDownloadTask = new DownloadTasks.Builder(downloadDir).withFileId(message.getFileId()).build((DownloadCallback) getOrCreateHandler(message));
        }
        return downloadManager.submit2(fileDownloadTask);
    }

    /**
     * One callback per message holds its own retry counter and file name, which getOrCreateHandler
     * reuses for repeated downloads.
     */
    @Override
    protected final Callback createHandler(Object key) {
        final ChatMessage2 message = (ChatMessage2) key;
        return new DownloadCallback() {

            private String fileName;
            private int attempts;
            private final int retryLimit = 3;

            @Override
            public boolean loadFromStorage() {

                // check storage
                attempts = 0;

                FileInputStream original = null;
                try {
                    if ((original = fileStorage.open(message, ImageQuality.ORIGINAL)) != null) {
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
                int what = message.fileInfo.type & 0xffffff;
                if (what == 16) {
                    saveToGallery(message, file, fileName);
                } else {
                    try {
                        fileStorage.save(message, ImageQuality.ORIGINAL, file);
                        onDownloaded(message);
                    } catch (IOException e) {
                        onSaveFailed(message);
                    }
                }
            }

            @Override
            public long getId() {
                long id = message.getId();
                // An id of 0 is reported as -1.
                if (id == 0) {
                    id = -1;
                }
                return id;
            }

            @Override
            public void onProgress(int pc) {
                // Any progress resets the retry counter, so only consecutive failures count
                // against the limit.
                attempts = 0;
                notifyProgress(message, pc);
            }

            @Override
            public void onFinished() {
                notifyInProgress(message, false);
                notifyAdded(message);
            }

            @Override
            public void onCancelled() {
                notifyInProgress(message, false);
                onDownloadCancelled(message);
            }

            @Override
            public void onInterrupted() {
                notifyInProgress(message, false);
            }

            @Override
            public boolean shouldRetry() {
                try {
                    // The post-increment compare allows retryLimit + 1 retries: with limit 3,
                    // attempts 0 to 3 retry and the fifth call gives up.
                    if (attempts++ > retryLimit) {
                        onDownloadFailed(message);
                        return false;
                    }
                    // Waits one second between retries on the download thread; an interrupt stops
                    // retrying without reporting a failure.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return false;
                }

                return true;
            }

            @Override
            public void onRemoved() {
                notifyRemoved(message);
            }
        };
    }

    public interface DownloadListener {
    }

    private final Broadcaster<DownloadListener> listeners = new ListenerList<>(DownloadListener.class);

    @Override
    public final Subscription addListener(DownloadEvents listener) {
        return super.addListener(listener);
    }

    void onDownloadFailed(ChatMessage2 message) {
        chatController.enqueue(message);
    }

    void notifyInProgress(ChatMessage2 message, boolean downloading) {
        listeners.getProxy();
    }

    void onDownloaded(ChatMessage2 message) {
        notifyInProgress(message, true);
        notifyChanged(message);
    }

    void onMimeDetected(ChatMessage2 message, String fileName) {
        ChatMessage2.updateFileName();
        notifyChanged(message);
    }

    void onSizeDetected(ChatMessage2 message, long totalSize) {
        ChatMessage2.updateFileSize();
        notifyChanged(message);
    }

    void onMimeChanged(ChatMessage2 message, String mime) {
        message.setMimeType(mime);
        notifyChanged(message);
    }

    void onSaveFailed(ChatMessage2 message) {
        notifyUpdated(message);
    }

    void onDownloadCancelled(ChatMessage2 message) {
        chatController.remove(message);
    }

    void saveToGallery(ChatMessage2 message, File file, String fileName) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // With no storage dir available the file is neither copied nor reported.
        File dir = IoUtils.getStorageDir(context, message.fileInfo.mimeType, "");

        if (dir == null) {
            return;
        }

        // The name comes from the server, so it may hold path parts such as ".." that point
        // outside dir.
        String destination = dir.getAbsolutePath() + "/" + fileName;

        File outputFile = new File(destination);

        try {
            // Canonical paths resolve ".." and symlinks, so a name escaping dir is rejected before
            // anything is written.
            if (!isInsideDirectory(dir, outputFile)) {
                onSaveFailed(message);
                return;
            }
            inputStream = new BufferedInputStream(new FileInputStream(file));
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            StreamUtils.copy(inputStream, outputStream);

            ChatMessage2.markSavedToGallery();
            onDownloaded(message);

        } catch (IOException ex) {
            onSaveFailed(message);
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as "/a/bc" from passing as inside "/a/b".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

}
