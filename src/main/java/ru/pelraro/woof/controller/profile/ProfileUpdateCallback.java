/*
 * Passes a ProtoClient operation result on to a ProfileUpdateListener: success calls onSuccess and
 * failure calls onError. Both methods call listener directly, so it must be non-null.
 */
package ru.pelraro.woof.controller.profile;

import ru.pelraro.woof.controller.proto.ProtoClient;

public final class ProfileUpdateCallback implements ProtoClient.OperationCallback {
    final AvatarUploader uploader;
    final AvatarUploader.AvatarCallbacks.ProfileUpdateListener listener;
    final String avatarExpression;

    public ProfileUpdateCallback(AvatarUploader uploader, AvatarUploader.AvatarCallbacks.ProfileUpdateListener listener, String avatarExpression) {
        this.uploader = uploader;
        this.listener = listener;
        this.avatarExpression = avatarExpression;
    }

    @Override
    public final void onSuccess() {
        listener.onSuccess();
    }

    @Override
    public final void onFailure() {
        listener.onError();
    }
}
