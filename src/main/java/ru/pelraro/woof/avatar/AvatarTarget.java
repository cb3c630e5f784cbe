/*
 * Shows a contact's avatar in an ImageView, wrapping a loaded bitmap in a CircleBitmapDrawable and
 * using a contact-specific drawable from AvatarDrawables when the bitmap is null.
 */
package ru.pelraro.woof.avatar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.widget.CircleBitmapDrawable;

public class AvatarTarget extends AvatarViewTarget<ImageView> {

    public AvatarTarget(@NonNull ImageView view) {
        super(view);
    }

    @Override
    protected void setAvatar(ImageView view, UiContact contact, @Nullable Bitmap bitmap) {
        // A null bitmap shows the placeholder, so this one method covers both the "not loaded yet"
        // and "no avatar" states.
        final Resources resources = view.getResources();
        view.setImageDrawable(
                bitmap == null ? AvatarDrawables.drawableForContact(contact, resources) : new CircleBitmapDrawable(bitmap));
    }

}
