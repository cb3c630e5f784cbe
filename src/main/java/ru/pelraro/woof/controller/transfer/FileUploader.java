/*
 * Holds what an upload needs plus a single upload thread, and lets several UploadCallback
 * listeners follow one upload through UploadCallbackHolder. Most fields are package-visible and
 * set by FileUploadService.getInstance_. FileUploadConfig and FileUploadState read them while an
 * upload runs.
 */
package ru.pelraro.woof.controller.transfer;

import android.content.Context;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.cyrevia.fileslib.upload.UploadContext;
import com.cyrevia.fileslib.upload.UploadSource;
import com.cyrevia.fileslib.upload.dto.UploadResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ru.pelraro.woof.controller.client.ClientInfo;
import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.controller.profile.ProfileRequestSigner;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.media2.MediaStorage;
import ru.pelraro.woof.util.CallbackHolder;

public class FileUploader {

    String uploadInitUrl;
    String clientName;
    UploadContext uploadClient;
    MediaStorage mediaStorage;
    ClientInfo userSession;
    ProfileRequestSigner uploadParams;
    DaoManager uploadInfoSource;
    ProfileStore profileProvider;
    HttpClientProvider httpClientProvider;
    Context context;

    /**
     * One thread, so tasks submitted here run one after another; thread names follow
     * file-upload-%d, starting at file-upload-0.
     */
    final ExecutorService executor;

    interface UploadCallback {

        /**
         * A false return from any listener makes FileUploadState.isSuccessful reject the response.
         */
        boolean shouldAccept(UploadResponse response);

        void onProgress(int progress);

        void onSuccess();

        void onFailure();

        void onCancelled();

        void onFatal();

        void onUploaded(UploadResponse response, UploadSource source);
    }

    /**
     * Inner class, so each holder belongs to one FileUploader instance.
     */
    final class UploadCallbackHolder {

        /**
         * Copy-on-write, so listeners may be added while FileUploadState.isSuccessful iterates,
         * without ConcurrentModificationException.
         */
        final List<UploadCallback> listeners = new CopyOnWriteArrayList<>();
        final UploadCallback callbackProxy =
                CallbackHolder.broadcastIterable(UploadCallback.class, listeners);

        Future<?> future;

        public UploadCallbackHolder() {
        }

        public final void addListener(UploadCallback listener) {
            listeners.add(listener);
        }
    }

    public FileUploader() {
        ThreadFactoryBuilder builder = new ThreadFactoryBuilder();
        builder.setNameFormat("file-upload-%d");
        executor = Executors.newSingleThreadExecutor(builder.build());
    }

    /**
     * The files-library environment of this uploader's tasks, for its UploadContext.
     */
    final com.cyrevia.fileslib.DownloadManager createUploadListener() {
        return new FileUploadConfig(this);
    }

    void saveUploadInfo(MediaUploadInfo uploadInfo) {
        // Removes the record from the DAO; FileUploadState.onFinished calls this once an upload
        // finishes.
        uploadInfoSource.getMediaUploadInfoDao().delete(uploadInfo);
    }
}
