/*
 * Turns a ProtoClient upload result into AvatarUploader notifications: each callback first calls
 * the optional listener and then the uploader's notifySuccess or notifyError.
 */
package ru.pelraro.woof.controller.profile;

import ru.pelraro.woof.controller.proto.ProtoClient;

public final class AvatarUploadCallback implements ProtoClient.OperationCallback {
    final AvatarUploader uploader;
    final AvatarUploader.AvatarCallbacks.AvatarListener listener;

    public AvatarUploadCallback(AvatarUploader uploader) {
        this.uploader = uploader;
        this.listener = null;
    }

    @Override
    public final void onSuccess() {
        // This constructor leaves listener null, so it is checked before use; the uploader is
        // notified either way.
        if (listener != null) {
            listener.onSuccess();
        }
        uploader.notifySuccess();
    }

    @Override
    public final void onFailure() {
        if (listener != null) {
            listener.onError();
        }
        uploader.notifyError();
    }
}
