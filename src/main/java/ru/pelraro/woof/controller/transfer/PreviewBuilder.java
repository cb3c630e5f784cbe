/*
 * Builds the preview bitmap for an upload within min and max pixel bounds taken from dimension
 * resources. For video types it takes a frame from the file and, when a thumbnail path is set,
 * draws that image over a copy of the frame. Other types are decoded from the file, scaled to the
 * same bounds. It returns null when extraction yields nothing or reading the file throws an
 * IOException, which is logged.
 */
package ru.pelraro.woof.controller.transfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import life.o.R;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.dao.MediaContentType;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.BitmapUtils;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.Logger;

public class PreviewBuilder {

    Context context;

    final Bitmap buildPreview(MediaUploadInfo item) {
        Bitmap bitmap = null;
        boolean animation = false;
        String path = item.filePath;
        // Only video takes the frame path; audio and story items are decoded as image files.
        if (MediaContentType.isVideo(item.quality)) {
            animation = true;
        }

        int minWidth = context.getResources().getDimensionPixelSize(R.dimen.min_media_preview_width);
        int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.max_media_preview_width);
        int minHeight = context.getResources().getDimensionPixelSize(R.dimen.min_media_preview_height);
        int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.max_media_preview_height);

        if (animation) {
            bitmap = BitmapUtils.extractVideoFrame(path, maxWidth, maxHeight, minWidth, minHeight);
            String overlayPath = item.thumbnailPath;
            // The overlay is applied only when frame extraction succeeded and a thumbnail path is
            // set.
            if (overlayPath != null && bitmap != null) {
                bitmap = drawOverlay(bitmap, overlayPath);
            }
        } else {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(new File(item.filePath));
                bitmap = BitmapUtils.decodeScaled(fis, maxWidth, maxHeight, minWidth, minHeight);
            } catch (IOException e) {
                Logger.logError(AppFeature.MISC, "Failed to build preview", e);
            } finally {
                IoUtils.closeQuietly(fis);
            }
        }
        return bitmap;
    }

    /**
     * Draws the image from the overlay file on a mutable copy of the preview,
     * scaling it to the preview size if needed. Returns the preview itself when
     * no overlay can be applied.
     */
    private static Bitmap drawOverlay(Bitmap preview, String overlayPath) {
        if (overlayPath == null) {
            ErrorReporter.report(new NullPointerException("overlayPath == null"));
            return preview;
        }
        File overlayFile = new File(overlayPath);
        if (!overlayFile.exists()) {
            return preview;
        }
        // Canvas needs a mutable bitmap, so drawing goes onto a copy; if copying fails, the
        // unchanged preview is returned.
        Bitmap result = preview.copy(preview.getConfig(), true);
        if (result == null) {
            return preview;
        }
        Bitmap overlay = BitmapUtils.decodeFile(overlayFile, BitmapUtils.createDecodeOptions());
        if (overlay != null) {
            // The overlay is scaled to the preview size only when a dimension differs, then drawn
            // at the origin. If the overlay cannot be decoded, the unchanged copy is returned.
            Bitmap scaled = result.getWidth() != overlay.getWidth() || result.getHeight() != overlay.getHeight()
                    ? BitmapUtils.scale(overlay, result.getWidth(), result.getHeight())
                    : overlay;
            new Canvas(result).drawBitmap(scaled, 0.0F, 0.0F, null);
        }
        return result;
    }
}
