package ru.pelraro.woof.media;

import android.widget.ImageView;

import pl.droidsonroids.gif.GifDrawable;
import ru.pelraro.woof.chat.memechat.GifFileLoader;

/**
 * Attaches a loaded GifDrawable to the presenter and ImageView, then starts it if the presenter is active.
 */
public final class ImageGifLoadCallback implements GifFileLoader.GifLoadListener {

    final ImageGifPresenter presenter;
    final ImageView imageView;

    public ImageGifLoadCallback(ImageGifPresenter presenter, ImageView imageView) {
        this.presenter = presenter;
        this.imageView = imageView;
    }

    @Override
    public final void onGifLoaded(GifDrawable gifDrawable) {
        presenter.gifDrawable = gifDrawable;
        // The listener must be attached before start() so the end of playback is reported.
        gifDrawable.addAnimationListener(presenter.gifListener);
        imageView.setImageDrawable(gifDrawable);
        // Only an active presenter starts; an inactive one is started when it becomes active.
        if (presenter.active) {
            presenter.start();
        }
    }
}
