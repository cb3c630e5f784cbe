/*
 * Writes bitmaps to files in an overlays folder under the app's private files directory. Each file
 * name comes from the clock and a counter shared by the whole process. createOverlayFile picks the
 * path and takes its name part from generateResultName. compressJpeg or compressPng then fill the
 * file, and they report failure by returning false instead of throwing.
 */
package ru.pelraro.woof.editor;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.woof.util.ViewUtils;

public class ImageSaver {

    /**
     * Static, so it is shared by every instance. It goes up once per generated name, so two names
     * taken in the same millisecond get different counter terms.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    Context context;

    /**
     * If the folder can't be made, opening the stream in compressJpeg or compressPng throws an
     * IOException, and they return false.
     */
    File createOverlayFile(String name, boolean png) {
        final File overlayFolder = new File(context.getFilesDir(), "overlays");
        if (!overlayFolder.exists()) {
            overlayFolder.mkdirs();
        }

        return new File(overlayFolder, "overlay_" + name + (png ? ".png" : ".jpeg"));
    }

    static String generateResultName() {
        long time = System.currentTimeMillis();
        int count = counter.incrementAndGet();
        // The time is folded to 32 bits by XOR of its high and low words, then the counter term is
        // added. Example: with count 1 the term is (527 + 1) * 31 = 16368, so the name is
        // "result_" plus the absolute value of the folded time plus 16368.
        return "result_" + Math.abs(Long.valueOf(time ^ (time >>> 32)).intValue() + (527 + count) * 31);
    }

    boolean compressJpeg(Bitmap bitmap, File savedImage) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(savedImage);
            // JPEG quality is 80. flush and the descriptor sync push the bytes to storage before
            // true is returned, and the finally block closes the stream on every path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.flush();
            stream.getFD().sync();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            ViewUtils.closeQuietly(stream);
        }
    }

    boolean compressPng(Bitmap bitmap, File savedImage) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(savedImage);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.getFD().sync();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            ViewUtils.closeQuietly(stream);
        }
    }
}
