/*
 * Opens a GIF through the image source named in a loader result, wraps the opened stream's file
 * descriptor in a GifDrawable and passes it to the listener through notifyLoaded. The stream stays
 * in a field until close() or a failed load releases it.
 */
package ru.pelraro.woof.chat.memechat;

import java.io.FileInputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.util.IoUtils;

public class GifFileLoader {

    private FileInputStream gifStream;

    public GifLoadListener listener;

    public void load(ImageLoader.GifResult result) {

        try {
            // openStream may return null, in which case no drawable is built and the listener is
            // not called.
            gifStream = result.imageSource.openStream(result.key, result.type);
            if (gifStream != null) {
                GifDrawable drawable = new GifDrawable(gifStream.getFD());
                notifyLoaded(drawable);
            }
        } catch (IOException e) {
            // On an I/O error the stream is closed and cleared before the error is reported, so a
            // later close() has nothing left to release.
            IoUtils.closeQuietly(gifStream);
            gifStream = null;
            ErrorReporter.report(e);
        }
    }

    void notifyLoaded(GifDrawable drawable) {
        GifLoadListener listener = this.listener;
        if (listener != null) {
            listener.onGifLoaded(drawable);
        }
    }

    public final void close() {
        IoUtils.closeQuietly(gifStream);
        gifStream = null;
    }

    public interface GifLoadListener {
        void onGifLoaded(GifDrawable drawable);
    }
}
