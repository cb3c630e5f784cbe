/*
 * Drives a video player for one snap page in the same way ImagePresenter drives an image player,
 * following each base lifecycle step with the matching player call. videoPlayer must be assigned
 * before attachView runs. attachView gives the player both the view's video holder and its image
 * holder, and routes finished playback into onContentFinished.
 */
package ru.pelraro.woof.profile;

import ru.pelraro.woof.media.PlaybackFinishListener;
import ru.pelraro.woof.screen.snap.SnapItem;

public class VideoPresenter
    extends BaseSnapPresenter
{

    /**
     * Fully qualified because this class has the same simple name as the media player type.
     */
    ru.pelraro.woof.media.VideoPresenter videoPlayer;

    @Override
    public final void attachView(final SnapOnlyView snapView) {
        super.attachView(snapView);
        videoPlayer.bindViews(snapView.getVideoHolder(), snapView.getImageHolder());
        videoPlayer.progressListener = new PlaybackFinishListener() {

            @Override
            public final void onPlaybackFinished() {
                onContentFinished();
            }

        }
         ;
    }

    @Override
    public final void onPageBound(SnapItem snapItem) {
        super.onPageBound(snapItem);
        videoPlayer.bind(snapItem);
    }

    @Override
    public final void reset(SnapItem snapItem) {
        super.reset(snapItem);
        videoPlayer.unbind();
    }

    @Override
    public final void setActive() {
        super.setActive();
        // The player's active flag is raised before start, and deactivate lowers it before stop.
        videoPlayer.active = true;
        videoPlayer.start();
    }

    @Override
    public final void deactivate() {
        super.deactivate();
        videoPlayer.active = false;
        videoPlayer.stop();
    }

}
