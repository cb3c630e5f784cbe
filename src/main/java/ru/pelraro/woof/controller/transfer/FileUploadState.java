/*
 * Holds the state of one upload for the files library. Each stage is logged, updates media storage
 * where needed, and is forwarded to the callback proxy of its UploadCallbackHolder. On success, it
 * stores the uploaded file and a thumbnail under the server file id. It then signals success and
 * calls the uploader's saveUploadInfo, which removes the upload record.
 */
package ru.pelraro.woof.controller.transfer;

import com.cyrevia.fileslib.upload.UploadSource;
import com.cyrevia.fileslib.upload.UploadStateHolder;
import com.cyrevia.fileslib.upload.dto.UploadResponse;

import java.io.File;
import java.io.IOException;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.util.Logger;

final class FileUploadState extends UploadStateHolder {

    final FileUploader.UploadCallbackHolder holder;
    final MediaUploadInfo info;

    FileUploadState(FileUploader uploader, FileUploader.UploadCallbackHolder holder, MediaUploadInfo info) {
        super();
        this.uploader = uploader;
        this.holder = holder;
        this.info = info;
    }

    final FileUploader uploader;

    @Override
    public final void applyResponse(UploadResponse response, UploadSource source) {

        Logger.info("File uploaded {}", response.toString());

        final FileUploader.UploadCallbackHolder holder = this.holder;
        final MediaUploadInfo info = this.info;

        try {
            // The original-quality file is looked up by the source name. Public uploads use it as
            // the source file, others as the target file.
            File file = uploader.mediaStorage.getFile(ImageQuality.ORIGINAL, source.getName());
            if (info.isPublic) {
                source.setSourceFile(file);
            } else {
                source.setTargetFile(file);
            }
            uploader.mediaStorage.createThumbnail(info.filePath, UploadResponse.Data.getFileid(response.data), ImageQuality.MAX_THUMBNAIL);
            uploader.mediaStorage.cacheFile(UploadResponse.Data.getFileid(response.data), file);
        } catch (IOException e) {
            // An IOException is only reported. onUploaded below still fires, so listeners hear of
            // the upload even if caching failed.
            ErrorReporter.report(e);
        }

        holder.callbackProxy.onUploaded(response, source);
    }

    @Override
    public final ru.pelraro.woof.controller.profile.RequestSigner getUrlSigner() {
        return uploader.uploadParams;
    }

    @Override
    public final boolean isSuccessful(UploadResponse response) {
        // Every listener must accept the response: the first refusal stops the loop, and with no
        // listeners the response counts as successful.
        boolean success = true;
        for (FileUploader.UploadCallback listener : holder.listeners) {
            if (!listener.shouldAccept(response)) {
                success = false;
                break;
            }
        }
        return success;
    }

    @Override
    public final long getId() {
        // An id of 0 is passed on as -1. Example: id 0 gives -1, id 7 gives 7.
        return info.id == 0 ? -1 : info.id;
    }

    @Override
    public final boolean isActive() {
        Logger.info("File upload started");
        return true;
    }

    @Override
    public final void onProgress(int progress) {
        Logger.info("File upload progress {}", progress);
        holder.callbackProxy.onProgress(progress);
    }

    @Override
    public final void onFinished() {
        final FileUploader.UploadCallbackHolder holder = this.holder;
        final MediaUploadInfo info = this.info;
        holder.callbackProxy.onSuccess();
        // Runs after onSuccess, so listeners are told before the record is removed.
        // FileUploadService may hand the removal to a "DAO" task.
        uploader.saveUploadInfo(info);
    }

    @Override
    public final void onFailed() {
        Logger.info("File upload failure");
        holder.callbackProxy.onFailure();
    }

    @Override
    public final boolean shouldRetry() {
        Logger.info("File upload restart");
        boolean res = true;
        try {
            // Each retry is delayed by one second on the calling thread.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interrupt during the wait ends retrying: listeners get onCancelled and false is
            // returned.
            onCancelled();
            res = false;
        }
        return res;
    }

    @Override
    public final void onCancelled() {
        Logger.info("File upload cancel");
        final FileUploader.UploadCallbackHolder holder = this.holder;
        holder.callbackProxy.onCancelled();
    }

    @Override
    public final void onFatalError() {
        Logger.info("File upload fatality");
        final FileUploader.UploadCallbackHolder holder = this.holder;
        holder.callbackProxy.onFatal();
    }
}
