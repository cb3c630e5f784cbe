/*
 * Handles crop results by storing the new rectangle on the name screen and redrawing the preview.
 * The bitmap argument is not used, because showAvatarPreview decodes the image again from its
 * path.
 */
package ru.pelraro.woof.screen.registration;

import android.graphics.Bitmap;
import android.graphics.Rect;

import ru.pelraro.woof.screen.AvatarCropScreen;

final class NameScreenCropListener implements AvatarCropScreen.CropListener
{

    final NameScreen screen;

    NameScreenCropListener(NameScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onCropped(Bitmap bitmap, Rect rect) {
        screen.rect = rect;
        screen.showAvatarPreview();
    }
}
