package ru.pelraro.woof.media;

import pl.droidsonroids.gif.GifDrawable;
import ru.pelraro.woof.chat.memechat.GifFileLoader;
import ru.pelraro.woof.chat.memechat.GifMediaView;

/**
 * Wires a loaded GifDrawable into the presenter and view, then starts playback.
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
        // start() is a no-op only if the drawable is null, so after this point playback always
        // begins.
        presenter.start();
    }
}
