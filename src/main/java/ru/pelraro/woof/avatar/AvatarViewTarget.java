package ru.pelraro.woof.avatar;

import android.graphics.Bitmap;
import android.view.View;

import java.lang.ref.WeakReference;

import ru.pelraro.woof.dao.UiContact;

/**
 * Avatar callback bound to one view. The view is held weakly, so the loader drops the callback
 * (isDestroyed) once the view is gone.
 */
public abstract class AvatarViewTarget<V extends View> implements AvatarCallback {

    private final WeakReference<V> viewRef;

    protected AvatarViewTarget(V view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public boolean isDestroyed() {
        return viewRef.get() == null;
    }

    @Override
    public void onAvatarLoaded(UiContact contact, Bitmap bitmap) {
        final V view = viewRef.get();
        if (view != null) {
            setAvatar(view, contact, bitmap);
        }
    }

    protected abstract void setAvatar(V view, UiContact contact, Bitmap bitmap);
}
