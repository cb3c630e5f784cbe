/*
 * Decodes an image file to a bitmap and writes it next to the source as a raw file with an ".ayuv"
 * suffix. The file holds an 8-byte little-endian header of width then height, followed by four
 * bytes per pixel in row order. The height-to-width ratio is kept in aspectRatio, and outputPath
 * tells VideoCompressor.cleanup which file to delete.
 */
package com.cyrevia.ffmpeg.media.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class YuvConverter {
    private final File sourceFile;
    public String outputPath;
    private float aspectRatio;

    public YuvConverter(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    /**
     * Returns false without writing when the file is absent or can't be decoded. It also returns
     * false on a write error, which is only logged.
     */
    public final boolean convert() {
        if (sourceFile == null || !sourceFile.exists()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 makes getPixels yield packed 32-bit ARGB ints.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);
        if (bitmap == null) {
            return false;
        }
        try {
            // Height over width, so an image 1920 wide and 1080 high gives 0.5625.
            aspectRatio = (float) bitmap.getHeight() / bitmap.getWidth();
            writeYuv(bitmap);
            return true;
        } catch (IOException e) {
            Log.e("[YUV]", e.getMessage());
        }
        return false;
    }

    private void writeYuv(Bitmap bitmap) throws IOException {
        DataOutputStream out = null;
        try {
            // Set before the stream opens, so even a partly written file is recorded for deletion.
            outputPath = sourceFile.getAbsolutePath() + ".ayuv";
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputPath)));
            ByteBuffer bufResolution = ByteBuffer.allocate(8);
            bufResolution.order(ByteOrder.LITTLE_ENDIAN);
            bufResolution.putInt(bitmap.getWidth());
            bufResolution.putInt(bitmap.getHeight());
            out.write(bufResolution.array());

            int colors[] = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            for (int i = 0; i < bitmap.getHeight(); ++i) {
                for (int j = 0; j < bitmap.getWidth(); ++j) {
                    int c = colors[i * bitmap.getWidth() + j];
                    // Unpacks alpha, red, green and blue from the ARGB int; each pixel is written
                    // as A, Y, U, V.
                    int a = (c >> 24) & 0xff;
                    int r = (c >> 16) & 0xff;
                    int g = (c >> 8) & 0xff;
                    int b = c & 0xff;
                    out.writeByte(a);
                    // Luma is 16 plus a weighted sum of RGB: black gives 16, and white gives
                    // (int)(0.859 × 255) + 16 = 235.
                    out.writeByte(((int) (0.257F * r + 0.504F * g + 0.098F * b) + 16) & 0xff);
                    // U and V are centred on 128. For a gray pixel the three coefficients cancel,
                    // so both come out at about 128. The cast truncates toward zero, and & 0xff
                    // keeps the low byte.
                    out.writeByte(((int) (-0.148F * r - 0.291F * g + b * 0.439F) + 128) & 0xff);
                    out.writeByte(((int) (r * 0.439F - g * 0.368F - b * 0.071F) + 128) & 0xff);
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
