/*
 * Runs loadBest in a loop on an executor thread until the loader's stopped flag is set, reusing
 * one buffer across calls.
 */
package ru.pelraro.woof.loader;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.media2.MediaItem;

public final class ElementLoaderWorker implements Runnable {
    final ElementLoader loader;

    public ElementLoaderWorker(ElementLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        List<MediaItem> buffer = new ArrayList<MediaItem>();

        while (!loader.stopped) {
            try {
                loader.loadBest(buffer);
            } catch (InterruptedException e) {
                // цикл сам проверяет флаг stopped
            } catch (RuntimeException e) {
                ErrorReporter.report(e);
            } finally {
                // The buffer and busy flag are reset after every call, even a failed one, and
                // notifyAll wakes workers waiting for background work.
                buffer.clear();
                synchronized (loader.lock) {
                    loader.busy = false;
                    loader.lock.notifyAll();
                }
            }
        }
    }
}
