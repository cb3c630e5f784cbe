/*
 * Builds GifSnipView in code using AndroidAnnotations view wiring. The private constructor
 * registers the view with its own notifier and fills imageLoader, gifController and mediaStorage.
 * create then calls onFinishInflate, which inflates memchat_snip_gif and fires onViewChanged.
 * There the children are bound, the image view doubles as gifView, ImageSnipView.init styles the
 * texts and click handling, and the controller's listener is pointed at gifView.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import life.o.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import pl.droidsonroids.gif.GifDrawable;
import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.media2.ThumbnailCache;
import ru.pelraro.woof.widget.adaptivetext.AdaptiveTextView;

/**
 * Builds the GIF snip view in code; instances must come from create.
 */
@SuppressLint({"ViewConstructor"})
public final class GifSnipView_ extends GifSnipView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    private GifSnipView_(Context context, MemeChatActions snipViewOptions) {
        super(context, snipViewOptions);
        // Swaps in this view's notifier only for registration, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.imageLoader = ImageLoaders.getInstance(getContext());
        this.gifController = MainThreadGifFileLoader.getInstance(getContext());
        this.mediaStorage = ThumbnailCache.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static GifSnipView create(Context context, MemeChatActions snipViewOptions) {
        GifSnipView_ view = new GifSnipView_(context, snipViewOptions);
        // Built in code, so onFinishInflate is triggered here to inflate the children.
        view.onFinishInflate();
        return view;
    }

    @Override
    public final void onFinishInflate() {
        // Inflates once; later calls only reach the super method.
        if (!this.alreadyInflated) {
            this.alreadyInflated = true;
            View.inflate(getContext(), R.layout.memchat_snip_gif, this);
            this.onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched type throws at the caller's assignment.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.topText = (AdaptiveTextView) hasViews.internalFindViewById(R.id.top_text);
        this.bottomText = (AdaptiveTextView) hasViews.internalFindViewById(R.id.bottom_text);
        this.thumbnailView = (RoundedMediaView) hasViews.internalFindViewById(R.id.image);
        // The view with id image must be a GifMediaView, or this cast throws ClassCastException.
        this.gifView = (GifMediaView) this.thumbnailView;
        // init dereferences topText, bottomText and thumbnailView, so they are bound first.
        init();
        // Each GifDrawable the controller decodes is shown on the shared image view.
        this.gifController.listener = new GifFileLoader.GifLoadListener() {
            @Override
            public final void onGifLoaded(GifDrawable gifDrawable) {
                GifSnipView_.this.gifView.setGifDrawable(gifDrawable);
            }
        };
    }
}
