/*
 * Produces shareable URIs for media by placing copies in a cache directory. shareMedia first tries
 * the local media store through getOrDownloadFile; if that yields nothing, it submits a download
 * whose FileDownloadCallback moves the result into the same directory. shareUpload instead writes
 * a pending upload, re-encoded for some quality settings, straight into a cache file. Results go
 * to a ShareFileListener as a URI from toShareUri or as onError. The public fields and the two
 * strings must be set before any call; ensureCacheDir creates the directory and deletes files
 * older than one hour.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import com.cyrevia.fileslib.DownloadManager;
import com.cyrevia.fileslib.TaskLogger;
import com.cyrevia.fileslib.TaskSpec;
import com.cyrevia.fileslib.download.DownloadScheduler;
import com.cyrevia.fileslib.upload.UploadSource;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.controller.client.ClientInfo;
import ru.pelraro.woof.controller.upload.source.FileUploadSource;
import ru.pelraro.woof.controller.upload.source.VideoCompressStream;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaItem;
import ru.pelraro.woof.media2.MediaStorage;
import ru.pelraro.woof.util.DeviceUtils;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.ViewUtils;

public class ShareFileCache {
    public Context context;
    public MediaStorage mediaStore;
    public ru.pelraro.woof.controller.transfer.DownloadManager networkComponent;
    public ClientInfo accountInfo;
    /**
     * Volatile, so a directory assigned on one thread is visible to the download manager and to
     * background work on other threads.
     */
    public volatile File cacheDir;
    String clientName;
    String fileProviderAuthority;

    /**
     * The anonymous DownloadManager reads this object's fields each time a getter is called, so
     * the scheduler sees their values at call time rather than at construction.
     */
    private final DownloadScheduler downloader = new DownloadScheduler(new DownloadManager() {

        @Override public File getDirectory() {
            return cacheDir;
        }

        @Override public OkHttpClient getHttpClient() {
            return networkComponent.httpClientProvider.client;
        }

        @Override public ExecutorService getExecutor() {
            return Executors.newSingleThreadExecutor();
        }

        @Override public TaskLogger getLogger() {
            return networkComponent.logger;
        }

        @Override public String getBaseUrl() {
            return accountInfo.userAgent();
        }

        @Override public String getSavePath() {
            return clientName;
        }
    });

    public void shareUpload(final ChatSender.PendingMedia media, final ShareFileListener listener) {
        final MediaUploadInfo uploadInfo = media.uploadInfo;
        final String fileName = uploadInfo.filePath;
        // The upload path becomes a file URI only so its last segment can name the cache file:
        // /storage/clips/a.mp4 gives cacheDir/a.mp4.
        final Uri uri = Uri.parse("file://" + uploadInfo.filePath);
        final String name = uri.getLastPathSegment();
        final File outFile = new File(cacheDir, name);
        // Transcoding writes straight into the cache file; a false result means the write failed,
        // and the listener gets onError instead of a URI.
        final boolean transcodeSuccess = transcodeFile(fileName, outFile.getAbsolutePath(), uploadInfo);
        if (!transcodeSuccess) {
            listener.onError();
        } else {
            final Uri shareUri = toShareUri(outFile);
            listener.onFileReady(shareUri);
        }
    }

    public void shareMedia(MediaItem<?> item, final ShareFileListener listener) {
        final String name = item.getTitle2();
        final String ext;
        // the low 24 bits of the type give the media kind
        switch (item.media.type & 0xffffff) {
            // A type of 0x01000004 masks to 4 and selects mp4; kinds with no case fall to the
            // default extension.
            case 2:
                ext = "jpeg";
                break;

            case 4:
                ext = "mp4";
                break;

            case 256:
                ext = "gif";
                break;

            default:
                ext = "";
        }
        // A cached or media-store copy is used when available; null sends the request to the
        // downloader.
        final File cacheFile = getOrDownloadFile(name, ext);
        if (cacheFile == null) {
            // The download is keyed by the item's title, and its callback names the result with
            // the extension from its own setFileName, not with ext.
            downloader.submit2(new TaskSpec.DownloadSpec()
                    .createFactory(name).create(new FileDownloadCallback(this, name, listener)));
        } else {
            Uri shareUri = toShareUri(cacheFile);
            listener.onFileReady(shareUri);
        }
    }

    /**
     * Returns the cache file, first copying it from the media store's ORIGINAL-quality stream if
     * it is not there yet. Returns null when the copy fails, after deleting the partial file so a
     * later existence check does not take it for a finished copy.
     */
    File getOrDownloadFile(String name, String ext) {
        File cacheFile = getCacheFile(name, ext);
        // An existing file is returned as is, without checking its age or contents; only
        // cleanOldFiles removes it, once it is older than an hour.
        if (cacheFile.exists()) {
            return cacheFile;
        } else {
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                in = mediaStore.openStream(MediaStorage.getKey(name, ImageQuality.ORIGINAL), ImageQuality.ORIGINAL);
                out = new FileOutputStream(cacheFile);
                IoUtils.copyStream(in, out);
                return cacheFile;
            } catch (IOException e) {
                cacheFile.delete();
            } finally {
                // Both streams are closed on every path, including after a failed open.
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
            return null;
        }
    }

    final File getCacheFile(String title2, String ext) {
        return new File(cacheDir, title2 + '.' + ext);
    }

    /**
     * Chooses how to read the upload, writes it to outFileName and returns whether that write
     * succeeded.
     */
    boolean transcodeFile(String inFileName, String outFileName, MediaUploadInfo uploadInfo) {
        final File inFile = new File(inFileName);
        final File outFile = new File(outFileName);
        final UploadSource uploadSource;
        // quality 4 with a thumbnail is re-encoded before sharing
        if (uploadInfo.quality == 4
                && !TextUtils.isEmpty(uploadInfo.thumbnailPath)) {
            // Only this branch re-encodes; every other upload is read from the input file through
            // FileUploadSource.
            uploadSource = new VideoCompressStream(context, inFile, uploadInfo);
        } else {
            uploadSource = new FileUploadSource(inFile);
        }

        return writeUploadToFile(uploadSource, outFile);
    }

    /**
     * Copies the whole source to outFile. When the source has a trailer, its bytes are then
     * written starting at offset 0, over the beginning of what was copied. On IOException the
     * error is reported and false is returned; the source and the stream are closed in every case.
     */
    private static boolean writeUploadToFile(UploadSource uploadSource, File outFile) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
            ViewUtils.copyStream(uploadSource, out);
            if (uploadSource.hasTrailer()) {
                // Moving the channel position also moves the stream's write position, so the next
                // write replaces the file's first bytes instead of appending.
                out.getChannel().position(0);
                out.write(uploadSource.getTrailer());
            }
            return true;
        } catch (IOException e) {
            ErrorReporter.report(e);
        } finally {
            IoUtils.closeQuietly(uploadSource);
            IoUtils.closeQuietly(out);
        }
        return false;
    }

    /**
     * Creates the directory if it is missing, then removes stale files; cacheDir must already be
     * set.
     */
    public void ensureCacheDir() {
        cacheDir.mkdirs();
        cleanOldFiles();
    }

    // expected to run on a background thread
    void cleanOldFiles() {
        final File cacheDir = this.cacheDir;
        if (cacheDir.exists()) {
            final File[] files = cacheDir.listFiles();
            // listFiles returns null when the directory cannot be listed, and that case is skipped
            // like an empty directory.
            if (files != null && files.length != 0) {
                for (File file : files) {
                    // A file modified 70 minutes ago is deleted, while one modified 50 minutes ago
                    // stays; the current time is read again for each file.
                    if (file.lastModified() < System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1)) {
                        file.delete();
                    }
                }
            }
        }
    }

    final Uri toShareUri(File file) {
        return DeviceUtils.isAtLeastNougat() ? FileProvider.getUriForFile(context, fileProviderAuthority, file) : Uri.fromFile(file);
    }

    /**
     * Result callback for a share request: onFileReady receives the URI built by toShareUri, and
     * onError marks a failed request.
     */
    public interface ShareFileListener {
        void onFileReady(Uri uri);
        void onError();
    }
}
