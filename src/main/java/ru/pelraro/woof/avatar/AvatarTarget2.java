package ru.pelraro.woof.avatar;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import ru.pelraro.woof.dao.UiContact;

/**
 * AvatarTarget whose loaded avatar keeps its square shape with rounded corners of the given radius
 * (showcase cells); without a bitmap the contact's default avatar is shown, as in AvatarTarget.
 */
public class AvatarTarget2 extends AvatarViewTarget<ImageView> {

    private final float cornerRadius;

    public AvatarTarget2(@NonNull ImageView view, float cornerRadius) {
        super(view);
        this.cornerRadius = cornerRadius;
    }

    @Override
    protected void setAvatar(ImageView view, UiContact contact, @Nullable Bitmap bitmap) {
        if (bitmap == null) {
            view.setImageDrawable(AvatarDrawables.drawableForContact(contact, view.getResources()));
        } else {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
            drawable.setCornerRadius(cornerRadius);
            view.setImageDrawable(drawable);
        }
    }
}
