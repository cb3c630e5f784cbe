/*
 * Base for every presenter here: it holds the shared active flag, an optional progress view and a
 * finish listener. Subclasses implement start, stop and pause, call setContentProgress with a 0..1
 * fraction, and call onContentFinished when content ends.
 */
package ru.pelraro.woof.media;

import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.widget.StrokeProgressView;

public abstract class MediaPresenter {

    public StrokeProgressView progressView;

    /**
     * Set by the caller; subclasses check it before starting playback or re-posting progress
     * updates.
     */
    public boolean active;

    /**
     * Starts with whatever CallbackHolder.getDefault returns, so onContentFinished calls it
     * without a null check; setting it to null would make that call throw.
     */
    public PlaybackFinishListener progressListener = CallbackHolder.getDefault(PlaybackFinishListener.class);

    final void setContentProgress(float progress) {
        // The progress view is optional; without one, progress values are simply dropped.
        if (progressView != null) {
            progressView.setContentProgess(progress);
        }
    }

    void onContentFinished() {
        // Progress is forced to full before the listener is notified.
        setContentProgress(1);
        progressListener.onPlaybackFinished();
    }

    public abstract void start();

    public abstract void stop();

    public abstract void pause();
}
