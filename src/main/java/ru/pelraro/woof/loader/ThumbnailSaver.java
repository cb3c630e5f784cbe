/*
 * Writes thumbnails for a media item into MediaStorage: the tiny one is decoded and re-encoded as
 * JPEG, and the max one is copied unchanged from its input stream.
 */
package ru.pelraro.woof.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaItem;
import ru.pelraro.woof.media2.MediaStorage;
import ru.pelraro.woof.media2.ThumbnailWriters;
import ru.pelraro.woof.util.ViewUtils;

public class ThumbnailSaver {

    MediaStorage storage;

    final void storeTinyThumbnail(final MediaItem element, InputStream updateInputStream) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // RGB_565 keeps 2 bytes per pixel and no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inBitmap = null;
        final Bitmap updateBitmap = BitmapFactory.decodeStream(updateInputStream, null, options);

        // decodeStream returns null for data it cannot decode; that becomes an IOException before
        // anything is saved.
        if (updateBitmap == null) {
            throw new IOException("Couldn't decode bitmap");
        }

        storage.save(element, ImageQuality.TINY_THUMBNAIL, new ThumbnailWriters.StreamWriter() {
            @Override
            public boolean write(OutputStream output) {
                // JPEG at quality 90; the result of compress is passed back to the storage.
                return updateBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);

            }
        });
    }

    final void storeMaxThumbnail(final MediaItem element, final InputStream input) throws IOException {
        storage.save(element, ImageQuality.MAX_THUMBNAIL, new ThumbnailWriters.StreamWriter() {
            @Override
            public boolean write(OutputStream out) {
                try {
                    ViewUtils.copyStream(input, out);
                } catch (IOException e) {
                    // write cannot throw IOException, so a copy failure is returned as false. The
                    // input stream is read only when the storage calls write.
                    return false;
                }
                return true;
            }
        });
    }
}
