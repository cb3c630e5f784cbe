/*
 * Base for binding a SnapItem to a SnapPageView. It tracks active and loaded flags, which unbind
 * clears, while subclasses supply starting and pausing of playback.
 */
package ru.pelraro.woof.screen.snap.viewer;

import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.screen.snap.SnapItem;

abstract class SnapPageBinder {

    protected ImageLoader           imageLoader;
    protected SnapPageView          pageView;
    protected boolean               active;
    protected boolean               loaded;

    public void attachView(final SnapPageView view) {
        this.pageView = view;
    }

    public void bind(SnapItem item) {

    }

    public void unbind(SnapItem item) {
        active = loaded = false;
    }

    public void setActive() {
        active = true;
    }

    public void setInactive() {
        active = false;
    }
    protected abstract void startPlayback();
    protected abstract void pausePlayback();

    /**
     * Needs attachView to have run, since pageView is dereferenced; progress is set full before
     * the page's finish listener is told.
     */
    protected final void finishLoading() {
        final SnapPageView view = pageView;
        view.setContentProgress(1);
        view.contentFinishListener.onContentPlayFinished();
    }

}
