/*
 * Callback that MediaPresenter.onContentFinished calls after setting progress to full.
 */
package ru.pelraro.woof.media;

public interface PlaybackFinishListener {

    void onPlaybackFinished();

}
