/*
 * Holds the state a snap presenter shares with its subclasses. A view is attached first, then each
 * page goes through bind, activate, deactivate and reset calls, which subclasses extend, and
 * finished playback is reported to the view's listener through onContentFinished.
 */
package ru.pelraro.woof.profile;

import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.screen.snap.SnapItem;

abstract class BaseSnapPresenter {
    protected SnapOnlyView snapView;
    protected ImageLoader loader;
    protected boolean loaded;
    protected boolean active;

    public void attachView(SnapOnlyView snapView) {
        this.snapView = snapView;
    }

    public void onPageBound(SnapItem snapItem) {
    }

    public void reset(SnapItem snapItem) {
        loaded = false;
        active = false;
    }

    public void setActive() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    /**
     * attachView must have run first, since this reads snapView's listener without a null check.
     */
    protected final void onContentFinished() {
        snapView.contentPlayFinishedListener.onContentPlayFinished();
    }
}
