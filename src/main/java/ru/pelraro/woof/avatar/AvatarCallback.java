package ru.pelraro.woof.avatar;

import android.graphics.Bitmap;

import ru.pelraro.woof.dao.UiContact;

/**
 * Avatar load receiver. isDestroyed reports whether the receiver has been torn down.
 */
public interface AvatarCallback {

    boolean isDestroyed();

    void onAvatarLoaded(UiContact contact, Bitmap bitmap);
}
