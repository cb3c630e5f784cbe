/*
 * Turns download events for one shared media file into ShareFileListener results. The extension
 * passed to setFileName names the cache file. onFileReady moves the downloaded file there and
 * hands back a share URI, while fatal errors, cancellations, failures and retry requests all end
 * in listener.onError. Size, progress and content-type events are ignored.
 */
package ru.pelraro.woof.screen.send;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

import com.cyrevia.fileslib.download.DownloadCallback;

import ru.pelraro.util.MimeTypes;
import ru.pelraro.woof.util.IoUtils;

final class FileDownloadCallback implements DownloadCallback {
    final ShareFileCache outer;
    final String baseName;
    final ShareFileCache.ShareFileListener listener;
    /**
     * Starts empty and is replaced by the extension taken from the name given to setFileName;
     * onFileReady reads it to name the cache file.
     */
    private String fileExtension;

    FileDownloadCallback(ShareFileCache outer, String baseName, ShareFileCache.ShareFileListener listener) {
        this.outer = outer;
        this.baseName = baseName;
        this.listener = listener;
        fileExtension = "";
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public long getId() {
        // No id is tracked for share downloads, so a fixed -1 is returned.
        return -1;
    }

    @Override
    public void setContentType(String s) {

    }

    @Override
    public void setFileName(String newFileName){
        final String fileExtensionFromName = MimeTypes.getExtension(newFileName);
        fileExtension = fileExtensionFromName;
    }

    @Override
    public void setTotalSize(long l) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onFatalError() {
        listener.onError();
    }

    /**
     * A failed share download is not retried; it ends like a cancellation, with onError.
     */
    @Override
    public boolean shouldRetry() {
        onCancelled();
        return false;
    }

    @Override
    public void onCancelled() {
        listener.onError();
    }

    @Override
    public void onFailed() {
        listener.onError();
    }

    @Override
    public void onFileReady(File file) {
        // The target is built by ShareFileCache.getCacheFile, the same naming used for cache
        // lookups: baseName, a dot, then the extension.
        final File resultFile = outer.getCacheFile(baseName, fileExtension);
        try {
            resultFile.createNewFile();
            IoUtils.moveFile(file, resultFile);
        } catch (IOException ioex) {
            // A failed create or move is reported through onFatalError, which calls
            // listener.onError; the return keeps the listener from also getting a URI.
            onFatalError();
            return;
        }
        final Uri resultUri = outer.toShareUri(resultFile);
        listener.onFileReady(resultUri);
    }

    @Override
    public void onProgress(int i) {
    }
}
