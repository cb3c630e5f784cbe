/*
 * Uploads a profile avatar through a shared ProtoClient and passes the protocol's callbacks on.
 * The four-argument uploadAvatar decodes the image file and calls updateNickname; only after that
 * succeeds does it send the bitmap as JPEG, with the crop rectangle, to uploadCroppedAvatar,
 * passing the caller's callback through. The two-argument form sends ready bytes and reports
 * through AvatarUploadCallback to the listeners list. fetchAvatar forwards checkNick's status
 * events to the caller's listener. protocol must be set before any call.
 */
package ru.pelraro.woof.controller.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;

import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.util.BitmapUtils;

public class AvatarUploader {

    public ProtoClient protocol;

    /**
     * notifySuccess and notifyError call the proxy from getProxy instead of walking the list
     * themselves.
     */
    public ListenerList<AvatarCallbacks.AvatarListener> listeners = new ListenerList<>(AvatarCallbacks.AvatarListener.class);

    /**
     * Package-private so AvatarUploadCallback can reach it; SingletonAvatarUploader overrides both
     * notify methods.
     */
    void notifySuccess() {
        listeners.getProxy().onSuccess();
    }

    void notifyError() {
        listeners.getProxy().onError();
    }

    public final void fetchAvatar(String expression, final AvatarCallbacks.AvatarStatusListener listener) {
        // Each event is passed on unchanged, so the caller's listener must be non-null when
        // checkNick reports.
        protocol.checkNick(expression, new AvatarCallbacks.AvatarStatusListener() {
            @Override
            public final void onStart(String event) {
                listener.onStart(event);
            }

            @Override
            public final void onProgress(String event) {
                listener.onProgress(event);
            }

            @Override
            public final void onFinish(String event) {
                listener.onFinish(event);
            }

            @Override
            public final void onError() {
                listener.onError();
            }
        });
    }

    public void uploadAvatar(final String imFile, String imPath, final Rect imRect, final ProtoClient.OperationCallback callback) {
        final Bitmap bitmap = BitmapFactory.decodeFile(imPath);
        // An undecodable file or an empty imFile fails at once through the callback, with no
        // network call; for example, an imPath naming a missing file makes decodeFile return null.
        if (bitmap == null || TextUtils.isEmpty(imFile)) {
            callback.onFailure();
            return;
        }
        protocol.updateNickname(imFile, new ProtoClient.OperationCallback() {
            @Override
            public final void onSuccess() {
                // The bitmap is encoded at quality 80, and the caller's callback gets the outcome
                // of this second request, not of updateNickname.
                protocol.uploadCroppedAvatar(BitmapUtils.toJpegBytes(bitmap, 80), imRect, callback);
            }

            @Override
            public final void onFailure() {
                // A failed updateNickname skips the image upload entirely.
                callback.onFailure();
            }
        });
    }

    /** The profile's new avatar; the uploader's listeners hear the result. */
    public void uploadAvatar(byte[] image, Rect rect) {
        // The outcome reaches notifySuccess or notifyError, which the singleton subclass posts to
        // the main thread.
        protocol.uploadCroppedAvatar(image, rect, new AvatarUploadCallback(this));
    }

    /**
     * AvatarListener serves the listeners list and AvatarUploadCallback, ProfileUpdateListener
     * serves ProfileUpdateCallback, and AvatarStatusListener serves fetchAvatar.
     */
    public interface AvatarCallbacks {
        public interface AvatarListener {
            void onSuccess();
            void onError();
        }

        public interface ProfileUpdateListener {
            void onSuccess();
            void onError();
        }

        public interface AvatarStatusListener {
            void onStart(String event);
            void onProgress(String event);
            void onFinish(String event);
            void onError();
        }

    }
}
