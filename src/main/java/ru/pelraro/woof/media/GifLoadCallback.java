package ru.pelraro.woof.media;

import pl.droidsonroids.gif.GifDrawable;
import ru.pelraro.woof.chat.memechat.GifFileLoader;
import ru.pelraro.woof.chat.memechat.GifMediaView;

/**
 * Wires a loaded GifDrawable into the presenter and view, then starts playback if the presenter is active.
 */
public final class GifLoadCallback implements GifFileLoader.GifLoadListener {

    final GifMediaPresenter presenter;
    final GifMediaView gifView;

    public GifLoadCallback(GifMediaPresenter presenter, GifMediaView imageView) {
        this.presenter = presenter;
        gifView = imageView;
    }

    @Override
    public final void onGifLoaded(GifDrawable gifDrawable) {
        presenter.gifDrawable = gifDrawable;
        // The listener is attached before start() so that completion is reported.
        gifDrawable.addAnimationListener(presenter.gifListener);
        gifView.setGifDrawable(gifDrawable);
        // Only an active presenter starts; an inactive one is started when it becomes active.
        if (presenter.active) {
            presenter.start();
        }
    }
}
