/*
 * Drives an image player for one snap page, making the matching player call after each base
 * lifecycle step. A subclass must assign imagePlayer before attachView runs; attachView points the
 * player at the view's image holder and routes the player's finish callback into
 * onContentFinished.
 */
package ru.pelraro.woof.profile;

import ru.pelraro.woof.media.ImageMediaPresenter;
import ru.pelraro.woof.media.PlaybackFinishListener;
import ru.pelraro.woof.screen.snap.SnapItem;

public class ImagePresenter
    extends BaseSnapPresenter
{

    ImageMediaPresenter imagePlayer;

    @Override
    public final void attachView(final SnapOnlyView snapView) {
        super.attachView(snapView);
        imagePlayer.imageView = snapView.getImageHolder();
        // The anonymous listener calls the outer onContentFinished, so a finished image reaches
        // the attached view's contentPlayFinishedListener.
        imagePlayer.progressListener = new PlaybackFinishListener() {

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
        imagePlayer.bind(snapItem);
    }

    @Override
    public final void reset(SnapItem snapItem) {
        super.reset(snapItem);
        imagePlayer.unbind();
    }

    @Override
    public final void setActive() {
        super.setActive();
        // The player's active flag is raised before start, and deactivate lowers it before stop.
        imagePlayer.active = true;
        imagePlayer.start();
    }

    @Override
    public final void deactivate() {
        super.deactivate();
        imagePlayer.active = false;
        imagePlayer.stop();
    }

}
