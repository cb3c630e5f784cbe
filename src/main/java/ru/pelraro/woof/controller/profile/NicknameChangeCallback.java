package ru.pelraro.woof.controller.profile;

import ru.pelraro.woof.controller.proto.ProtoClient;

/**
 * Result of a nickname change (ChangeNameDialog): the server's answer goes to the dialog's
 * ProfileUpdateListener.
 */
public final class NicknameChangeCallback implements ProtoClient.OperationCallback {

    final AvatarUploader uploader;
    final AvatarUploader.AvatarCallbacks.ProfileUpdateListener listener;
    final String nickname;

    public NicknameChangeCallback(AvatarUploader uploader, AvatarUploader.AvatarCallbacks.ProfileUpdateListener listener, String nickname) {
        this.uploader = uploader;
        this.listener = listener;
        this.nickname = nickname;
    }

    @Override
    public void onSuccess() {
        listener.onSuccess();
    }

    @Override
    public void onFailure() {
        listener.onError();
    }
}
