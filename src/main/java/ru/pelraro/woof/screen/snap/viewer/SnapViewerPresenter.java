/*
 * Snap page binder that sends every page event on to a VideoPresenter. attachView points the
 * player at the page's video, image and progress views, and bind, unbind, activate and deactivate
 * each run the base behaviour first and then drive the player. The player field must be set before
 * attachView is called.
 */
package ru.pelraro.woof.screen.snap.viewer;

import ru.pelraro.woof.media.PlaybackFinishListener;
import ru.pelraro.woof.media.VideoPresenter;
import ru.pelraro.woof.screen.snap.SnapItem;

class SnapViewerPresenter extends SnapPageBinder {

    VideoPresenter player;

    SnapViewerPresenter() {
        super();
    }

    @Override
    public void attachView(SnapPageView snapPageView) {
        super.attachView(snapPageView);
        player.bindViews(snapPageView.getVideoHolder(), snapPageView.getImageHolder());
        player.progressView = snapPageView.getProgressView();
        // When the player reports that playback has finished, the page's loading state is closed
        // through finishLoading.
        player.progressListener = new PlaybackFinishListener() {
            @Override
            public void onPlaybackFinished() {
                finishLoading();
            }
        };
    }

    @Override
    public void bind(SnapItem content) {
        super.bind(content);
        player.bind(content);
    }

    @Override
    public void unbind(SnapItem content) {
        super.unbind(content);
        player.unbind();
    }

    /**
     * Playback hooks the base binder calls; each one maps straight to the player.
     */
    @Override
    protected final void startPlayback() {
        player.start();
    }

    @Override
    protected final void pausePlayback() {
        player.pause();
    }

    /**
     * The active flag is set before start, so the player already counts as active when it starts;
     * setInactive clears the flag before stopping.
     */
    @Override
    public void setActive() {
        super.setActive();
        player.active = true;
        player.start();
    }

    @Override
    public void setInactive() {
        super.setInactive();
        player.active = false;
        player.stop();
    }
}
