/*
 * Shows a chosen image in a crop view under a circular aperture and hands the selected region back
 * to a listener. On every layout with positive right and bottom, initView recomputes the aperture
 * geometry through AvatarCropMath, moves the aperture view and pads the crop view so that its
 * unpadded area is the aperture's bounding square. onDoneClick maps that square through the
 * inverse image matrix into bitmap pixels, decodes the file again and passes the bitmap and rect
 * to the listener, then removes the screen from its host. initView needs the view fields assigned
 * before it runs.
 */
package ru.pelraro.woof.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;

import life.o.ContainerHost;

import ru.pelraro.widget.CropImageView;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.profile.avatar.AvatarApertureView;
import ru.pelraro.woof.profile.avatar.AvatarCropMath;

@SuppressLint("ViewConstructor")
public class AvatarCropScreen extends Screen {
    CropImageView cropView;
    View rootView;
    AvatarApertureView apertureView;
    Button doneButton;

    final AvatarCropMath.CropRect cropParams = new AvatarCropMath.CropRect();
    final AvatarChoiceScreen.AvatarSelection choice;
    final ActivityHost host;
    final CropListener cropListener;

    public AvatarCropScreen(final Context context, final AvatarChoiceScreen.AvatarSelection choice,
                            final CropListener cropListener) {
        super(context);
        this.choice = choice;
        // The context must be a ContainerHost, or construction fails with a ClassCastException.
        host = (ContainerHost) context;
        this.cropListener = cropListener;
    }

    void onDoneClick() {
        // Blocks a second tap from delivering the crop twice; it is not re-enabled because the
        // screen removes itself below.
        doneButton.setClickable(false);
        Rect cropRect = new Rect();
        // The bounds are the view area minus the crop padding, which is the aperture square in
        // view coordinates.
        cropView.bounds.set(cropView.cropPadding.left, cropView.cropPadding.top,
                cropView.getWidth() - cropView.cropPadding.right,
                cropView.getHeight() - cropView.cropPadding.bottom);
        // If the image matrix cannot be inverted, cropRect stays at 0,0,0,0 and the listener still
        // receives that empty rect.
        if (cropView.getImageMatrix().invert(cropView.matrix)) {
            cropView.matrix.mapRect(cropView.bounds);
            // The int casts truncate, so a mapped left of 10.9 becomes 10.
            cropRect.set((int) cropView.bounds.left, (int) cropView.bounds.top,
                    (int) cropView.bounds.right, (int) cropView.bounds.bottom);
        }
        // The rect is in the pixel space of this bitmap because initView decodes the same file the
        // same way for the crop view.
        Bitmap bitmap = BitmapFactory.decodeFile(choice.imagePath);
        cropListener.onCropped(bitmap, cropRect);
        host.removeLifecycleContainer(this);
    }

    void onBackClick() {
        host.removeLifecycleContainer(this);
    }

    void initView() {
        Bitmap sourceBitmap = BitmapFactory.decodeFile(choice.imagePath);
        cropView.setImageBitmap(sourceBitmap);
        rootView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                                       final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                // Skips layouts that run before the root has a size.
                if (right > 0 && bottom > 0) {
                    AvatarCropMath.computeRect(getContext(), right - left, bottom - top, cropParams);
                    // Move the aperture when any of its geometry has changed
                    if (apertureView.x != cropParams.x || apertureView.y != cropParams.y
                            || apertureView.radius != cropParams.radius) {
                        apertureView.x = cropParams.x;
                        apertureView.y = cropParams.y;
                        apertureView.radius = cropParams.radius;
                        if (apertureView.overlay != null) {
                            apertureView.requestLayout();
                        }
                    }
                    // Right and bottom padding leave a square of side 2·radius. Example: width
                    // 1080, x 40, radius 500 gives right padding 1080 − 40 − 1000 = 40. Height
                    // 1920, y 400 gives bottom padding 1920 − 400 − 1000 = 520.
                    cropView.setCropPadding(new CropImageView.Padding(
                            cropParams.x,
                            cropParams.y,
                            right - left - cropParams.x - 2 * cropParams.radius,
                            bottom - top - cropParams.y - 2 * cropParams.radius));
                }
            }
        });
    }

    /**
     * Receives the full decoded bitmap and the crop rect in that bitmap's pixels; the rect can be
     * empty when the matrix was not invertible.
     */
    public interface CropListener {
        void onCropped(final Bitmap bitmap, final Rect cropParams);
    }
}
