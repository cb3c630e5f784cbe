/*
 * Decodes, resizes, rotates, crops, encodes and saves bitmaps, tints drawables, and renders views
 * or drawables into bitmaps. Decoders take their options from createDecodeOptions, which gives
 * every options object on a thread the same 16 KiB scratch buffer. decodeScaled and
 * extractVideoFrame follow one path: decode or grab a frame, then keep it if it already lies
 * between the screen size and the maximum size, or else pass it to scaleAndCrop. scaleAndCrop uses
 * computeScale to choose a scale and a centred crop. decodeScaled also reads the EXIF orientation
 * and rotates the result.
 */
package ru.pelraro.woof.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.woof.settings.AppFeature;

@SuppressWarnings({"ConstantConditions", "IfStatementWithIdenticalBranches", "TryFinallyCanBeTryWithResources", "ForLoopReplaceableByForEach", "deprecation"})
public final class BitmapUtils {
    private static final ThreadLocal<byte[]> decodeBuffer = new ThreadLocal<>();

    public static boolean compressToJpeg(InputStream inputStream, OutputStream toStream, long maxSize) throws IOException {
        final BitmapFactory.Options options = createDecodeOptions();
        // Below this limit the image is decoded at full size. At or above it, a bounds-only pass
        // measures the image first, so the stream's reset must return it to the start.
        if (maxSize >= 358400L) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.reset();

            // Downsample until the decoded image holds about 1280x1280 pixels or less
            final float areaRatio = options.outWidth * options.outHeight / 1.6384E06F;
            // Worked example: 4000x3000 gives 12,000,000 / 1,638,400 ≈ 7.3. Sample sizes 1, 2 and
            // 4 are tried, and 4 (16 ≥ 7.3) decodes the image at 1000x750.
            options.inSampleSize = 1;
            while (options.inSampleSize * options.inSampleSize < areaRatio) {
                options.inSampleSize <<= 1;
            }

            options.inJustDecodeBounds = false;
        }

        options.inMutable = true;
        boolean result = true;
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        if (bitmap != null) {
            // Quality is fixed at 80; a failed decode makes the method return false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, toStream);
        } else {
            result = false;
        }

        return result;
    }

    public static void saveBitmap(Bitmap bitmap, File file, int quality, Bitmap.CompressFormat format) {
        if(bitmap != null) {
            if (file.exists()) {
                file.delete();
            }

            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    boolean hasAlpha = bitmap.hasAlpha();
                    if (format == null) {
                        // When no format is given, images with alpha go to PNG so transparency
                        // survives, and opaque ones go to JPEG.
                        format = hasAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                    }

                    bitmap.compress(format, quality, out);
                    // sync pushes the bytes to the device before close, so the file is complete
                    // once this returns normally.
                    out.getFD().sync();
                } finally {
                    IoUtils.closeQuietly(out);
                }
            } catch (IOException e) {
                // Any write failure removes the partly written file.
                file.delete();
            }
        }
    }

    public static BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Creates the 16 KiB array lazily, once per thread; every options object made on that
        // thread shares it as inTempStorage.
        if (decodeBuffer.get() == null) {
            decodeBuffer.set(new byte[16 * 1024]);
        }
        options.inTempStorage = decodeBuffer.get();
        return options;
    }

    public static Bitmap decodeScaled(final FileInputStream fileInputStream, int maxWidth, int maxHeight, int screenWidth, int screenHeight) throws IOException {
        try {
            Bitmap result = null;
            // Orientation is read first because it decides which bound each side is compared with.
            // The EXIF read moves the stream, hence the rewind to position 0 before each decode.
            int orientation = getOrientation(fileInputStream);
            BitmapFactory.Options options = createDecodeOptions();

            options.inJustDecodeBounds = true;
            fileInputStream.getChannel().position(0);
            BitmapFactory.decodeStream(fileInputStream, null, options);

            // At 90 or 270 degrees the stored width becomes the displayed height, so the bounds
            // are swapped. Example: stored 4000x3000 at 90 degrees with max 1080x1920 gives
            // min(4000/1920, 3000/1080) = min(2, 2) = 2, which decodes 2000x1500. A ratio under 1
            // gives 0, which the decoder treats as no downsampling.
            if (orientation == 90 || orientation == 270) {
                options.inSampleSize = Math.min(options.outWidth / maxHeight,
                        options.outHeight / maxWidth);
            } else {
                options.inSampleSize = Math.min(options.outHeight / maxHeight,
                        options.outWidth / maxWidth);
            }

            options.inJustDecodeBounds = false;

            options.inMutable = true;
            fileInputStream.getChannel().position(0);
            Bitmap cropped = BitmapFactory.decodeStream(fileInputStream, null, options);

            if (cropped != null) {
                final int height = cropped.getHeight();
                final int width = cropped.getWidth();

                // If both sides already lie between the screen size and the maximum, only rotation
                // is applied.
                if (screenWidth <= width && width <= maxWidth && screenHeight <= height && height <= maxHeight) {
                    result = rotate(cropped, orientation);
                } else {
                    result = scaleAndCrop(cropped, maxWidth, maxHeight, screenWidth, screenHeight, width, height, orientation);
                }
            }

            return result;
        } catch (NullPointerException e) {
            return null;
        } catch (OutOfMemoryError e) {
            throw new IOException(e);
        }
    }

    public static int getOrientationFromPath(String path) {
        // Returns -1 for an empty path, an unreadable file, or an orientation with no mapping.
        int degree = -1;

        if (!TextUtils.isEmpty(path)) {
            FileInputStream in = null;

            try {
                in = new FileInputStream(path);
                degree = getOrientation(in);
            } catch (IOException e) {
            } finally {
                ViewUtils.closeQuietly(in);
            }
        }

        return degree;
    }

    private static int getOrientation(InputStream inputStream) {
        // Stays -1 for undefined, mirrored or transposed codes, and on a read failure.
        int orientation = -1;

        try {
            if (inputStream != null) {
                android.support.media.ExifInterface exif = new android.support.media.ExifInterface(inputStream);
                int orientationCode = exif.getAttributeInt("Orientation", android.support.media.ExifInterface.ORIENTATION_UNDEFINED);

                // EXIF orientation codes mapped to rotation degrees
                switch (orientationCode) {
                    case 6:
                        orientation = 90;
                        break;
                    case 8:
                        orientation = 270;
                        break;
                    case 3:
                        orientation = 180;
                        break;
                    case 1:
                        orientation = 0;
                        break;
                }
            }
        } catch (IOException e) {
            Logger.logError(AppFeature.MISC, e.getMessage(), e);
        }

        return orientation;
    }

    public static Bitmap rotate(Bitmap cropped, int orientation) {
        Bitmap result = cropped;

        // For 0 and the -1 unknown value, the same instance is returned; otherwise a new filtered
        // bitmap is created from the input.
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            result = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(), cropped.getHeight(), matrix, true);
        }

        return result;
    }

    /**
     * The drawable resource with every pixel tinted to the colour; a fresh copy, so other users of
     * the resource keep their colours.
     */
    public static android.graphics.drawable.Drawable getTintedDrawable(android.content.res.Resources resources, int drawableRes, int color) {
        android.graphics.drawable.Drawable drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(
                android.support.v4.content.res.ResourcesCompat.getDrawable(resources, drawableRes, null).mutate());
        android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static byte[] toJpegBytes(Bitmap bitmap, int quality) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        return bytes.toByteArray();
    }

    // Scales the bitmap to the bounds and crops the overflow evenly from both sides
    private static Bitmap scaleAndCrop(Bitmap cropped, int maxWidth, int maxHeight, int screenWidth, int screenHeight, final int width, final int height, int orientation) {
        float scale;

        // One-element arrays serve as out-parameters for computeScale's crop offset. Only the axis
        // passed in is written, so the other offset stays 0.
        final int[] offsetX = new int[1];
        final int[] offsetY = new int[1];

        // Compares aspect ratios by cross-multiplying, which avoids division. The test is true
        // when the image is relatively taller than the bounds, so its vertical side is fitted and
        // cropped. At 90 or 270 degrees the bound pairs are swapped to match the side that ends up
        // vertical.
        if (height * maxWidth > maxHeight * width) {
            if (orientation == 90 || orientation == 270) {
                scale = computeScale(maxWidth, screenWidth, screenHeight, height, width, offsetY);
            } else {
                scale = computeScale(maxHeight, screenHeight, screenWidth, height, width, offsetY);
            }
        } else {
            if (orientation == 90 || orientation == 270) {
                scale = computeScale(maxHeight, screenHeight, screenWidth, width, height, offsetX);
            } else {
                scale = computeScale(maxWidth, screenWidth, screenHeight, width, height, offsetX);
            }
        }

        Matrix matrix = new Matrix();

        if (orientation > 0) {
            matrix.preRotate(orientation, maxWidth / 2, maxHeight / 2);
        }

        matrix.postScale(scale, scale);

        // The subset is cut from the unrotated source in stored-pixel coordinates. Each dimension
        // loses its offset on both sides, which gives the centred crop; filtering is off.
        return Bitmap.createBitmap(cropped, offsetX[0], offsetY[0], width - offsetX[0] * 2, height - offsetY[0] * 2, matrix, false);
    }

    public static Bitmap scale(Bitmap cropped, int width, int height) {
        int actualWidth = cropped.getWidth();
        int actualHeight = cropped.getHeight();

        Matrix matrix = new Matrix();
        matrix.setScale((float) width / actualWidth, (float) height / actualHeight);

        return Bitmap.createBitmap(cropped, 0, 0, actualWidth, actualHeight, matrix, true);
    }

    // Parameter names describe the side being fitted: for the vertical case, callers pass the
    // height and its matching bounds here. Example: width 3000, height 4000, max width 1080,
    // screen 1080x1920. The first scale, 1080/3000 = 0.36, leaves the height at 1440, under 1920.
    // So the scale becomes 1920/4000 = 0.48, and the offset (3000 - 1080/0.48)/2 = 375 trims 375
    // source pixels from each side.
    private static float computeScale(int maxWidth, int screenWidth, int screenHeight, final int width, final int height, final int[] offset) {
        float scale;

        if (width > screenWidth) {
            /*
                After this the width will be equal to maxWidth
             */
            scale = (float)maxWidth / width;

            /*
                After this the height will be more or equal to screenHeight
             */
            if (height * scale < screenHeight) {
                scale = (float)screenHeight / height;
                offset[0] = (int)((width - maxWidth / scale) / 2);
            }
        } else {
            scale = (float)screenHeight / height;

            /*
                After this the width will be less or equal to maxWidth
             */
            if (width * scale > maxWidth) {
                // The offset is in source pixels: the overflow after scaling, split over two sides
                // and divided back by the scale. Example: width 800, height 1000, screen height
                // 1920 and max 1080 give scale 1.92 and offset (1536 - 1080) / 3.84 = 118.
                offset[0] = (int)((width * scale - maxWidth) / (2 * scale));
            }
        }

        return scale;
    }

    public static Bitmap extractVideoFrame(String contentPath, int maxWidth, int maxHeight, int screenWidth, int screenHeight) {
        try {
            Bitmap result = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap img = null;

            try {
                // A bad path or unreadable media is logged and leaves img null, so the method
                // returns null.
                retriever.setDataSource(contentPath);
                img = retriever.getFrameAtTime();
            } catch (RuntimeException ex) {
                Logger.logError(AppFeature.MISC, "Failed to retrieve frame", ex);
            } finally {
                try {
                    // Runs in finally whether or not a frame was read; a failed release is only
                    // logged.
                    retriever.release();
                } catch (Exception ex) {
                    Logger.logError(AppFeature.MISC, "Failed to release retriever", ex);
                }
            }

            if (img != null) {
                final int height = img.getHeight();
                final int width = img.getWidth();

                if (screenWidth <= width && width <= maxWidth && screenHeight <= height && height <= maxHeight) {
                    result = img;
                } else {
                    result = scaleAndCrop(img, maxWidth, maxHeight, screenWidth, screenHeight, width, height, 0);
                }
            }

            return result;
        } catch (OutOfMemoryError e) {
            // Running out of memory here gives null rather than an exception.
            return null;
        }
    }

    public static Drawable loadTintedDrawable(Resources resources, int iconRes, int color) {
        return iconRes == 0 ? null : tintDrawable(resources.getDrawable(iconRes), color);
    }

    public static Drawable tintDrawable(Drawable d, int color) {
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        Drawable tinted = null;

        if (d != null) {
            // The bounds are copied before wrapping and restored on the result, so the tinted
            // drawable draws where the original did. mutate keeps the tint off other drawables
            // loaded from the same resource.
            Rect previousBounds = d.copyBounds();
            tinted = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
            android.support.v4.graphics.drawable.DrawableCompat.setTintList(tinted.mutate(), colorStateList);
            tinted.setBounds(previousBounds);
        }

        return tinted;
    }

    public static Bitmap decodeFile(File cachedImageFile, BitmapFactory.Options options) {
        Bitmap bitmap = null;

        try {
            if (cachedImageFile.exists()) {
                FileInputStream fileInputStream = new FileInputStream(cachedImageFile);
                try {
                    try {
                        // A caller's options object is used as given, but inMutable is set on it,
                        // and the caller sees that change.
                        if (options == null) {
                            options = createDecodeOptions();
                        }

                        options.inMutable = true;
                        bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
                    } catch (OutOfMemoryError error) {
                        Logger.logInfo(AppFeature.MISC, "Load file failed: {}. File size: {}", error.toString(), cachedImageFile.length());
                    }
                } finally {
                    ViewUtils.closeQuietly(fileInputStream);
                }
            }
        } catch (IOException ex) {
        }

        return bitmap;
    }

    public static Bitmap viewToBitmap(View v, int width, int height) {
        // Must run on the UI thread. The view's layout params are replaced, then the view is
        // measured exactly at width x height and laid out at the origin, so draw has a size to
        // use.
        ReleaseUtils.assertUiThread();
        v.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        v.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new android.graphics.Canvas(bitmap);
            // If createBitmap throws, null is returned; if draw throws, the bitmap is returned as
            // drawn so far.
            v.draw(canvas);
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // The bounds are restored after drawing, so the drawable keeps its place wherever else it
        // is used.
        Rect previousBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        drawable.setBounds(previousBounds);

        return bitmap;
    }

    public static Bitmap crop(Bitmap source, Rect rect) {
        return Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
    }
}
