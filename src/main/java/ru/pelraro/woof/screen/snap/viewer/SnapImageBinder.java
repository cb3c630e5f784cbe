/*
 * Binds an image snap to a page by delegating to an ImageMediaPresenter. attachView points the
 * presenter at the page's image and progress views, bind and unbind pass items through, and
 * setActive or setInactive start or stop it. When the presenter reports playback finished,
 * finishLoading marks the page's content done.
 */
package ru.pelraro.woof.screen.snap.viewer;

import ru.pelraro.woof.media.ImageMediaPresenter;
import ru.pelraro.woof.media.PlaybackFinishListener;
import ru.pelraro.woof.screen.snap.SnapItem;

class SnapImageBinder extends SnapPageBinder {

    ImageMediaPresenter mediaPlayer;

    @Override
    public void attachView(final SnapPageView view) {
        // mediaPlayer must already be set, as the Impl's newInstance does, or these assignments
        // throw.
        super.attachView(view);
        mediaPlayer.imageView = view.getImageHolder();
        mediaPlayer.progressView = view.getProgressView();
        mediaPlayer.progressListener = new PlaybackFinishListener() {
            @Override
            public void onPlaybackFinished() {
                finishLoading();
            }
        };
    }

    @Override
    public void bind(final SnapItem item) {
        super.bind(item);
        mediaPlayer.bind(item);
    }

    @Override
    public void unbind(final SnapItem item) {
        super.unbind(item);
        mediaPlayer.unbind();
    }

    @Override
    protected final void pausePlayback() {
        mediaPlayer.pause();
    }

    @Override
    protected final void startPlayback() {
        mediaPlayer.start();
    }

    @Override
    public void setActive() {
        super.setActive();
        mediaPlayer.active = true;
        mediaPlayer.start();
    }

    @Override
    public void setInactive() {
        super.setInactive();
        mediaPlayer.active = false;
        mediaPlayer.stop();
    }
}
