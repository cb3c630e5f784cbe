/*
 * Shows one snap in a pager page, handing binding and clearing to either a video presenter or an
 * image presenter, chosen by the media type of the bound item. The choice always reads the item
 * the page currently holds. For that reason a new item is stored before its presenter is called,
 * and the presenter runs before a clear reaches the superclass. When the view leaves the window,
 * the players of both presenters are recycled, whichever one was used.
 */
package ru.pelraro.woof.profile;

import android.content.Context;
import android.widget.ImageView;

import ru.pelraro.woof.dao.MediaContentType;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.widget.exo.ExoVideoView;

public class SnapOnlyView
        extends PageView<SnapItem> {

    public interface ContentPlayFinishedListener {
        void onContentPlayFinished();
    }

    /**
     * Starts as whatever CallbackHolder.getDefault returns for the interface rather than null, and
     * setOnContentPlayFinishedListener replaces it.
     */
    ContentPlayFinishedListener contentPlayFinishedListener = CallbackHolder.getDefault(ContentPlayFinishedListener.class);

    ExoVideoView snapVideoView;

    ImageView snapImageView;

    VideoPresenter videoBinder;

    ImagePresenter imageBinder;

    public SnapOnlyView(Context context) {
        super(context);
    }

    public void setOnContentPlayFinishedListener(ContentPlayFinishedListener contentPlayFinishedListener) {
        this.contentPlayFinishedListener = contentPlayFinishedListener;
    }

    ImageView getImageHolder() {
        return snapImageView;
    }

    ExoVideoView getVideoHolder() {
        return snapVideoView;
    }

    @Override
    public final void setBoundData(SnapItem data) {
        // The superclass must store the item first, because getCurrentBinder picks the presenter
        // from getBoundData and throws when nothing is bound.
        super.setBoundData(data);
        getCurrentBinder().onPageBound(data);
    }

    @Override
    public final void clearBoundData(SnapItem data) {
        // The presenter is chosen from getBoundData, so reset runs before the superclass handles
        // the clear.
        getCurrentBinder().reset(data);
        super.clearBoundData(data);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both players are recycled here, so both presenter fields must be set by the time the
        // view detaches.
        imageBinder.imagePlayer.recycle();
        videoBinder.videoPlayer.recycle();
        super.onDetachedFromWindow();
    }

    /**
     * Throws IllegalStateException when no item is bound; a video media type selects videoBinder
     * and every other type selects imageBinder.
     */
    BaseSnapPresenter getCurrentBinder() {
        final SnapItem data = getBoundData();
        if (data == null) {
            throw new IllegalStateException("Bound data is null!");
        }

        return MediaContentType.isVideo(data.media.type) ? videoBinder : imageBinder;
    }
}
