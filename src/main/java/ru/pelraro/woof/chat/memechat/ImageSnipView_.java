/*
 * Builds ImageSnipView in code using AndroidAnnotations view wiring. The private constructor
 * registers the view with its own notifier and injects imageLoader. create then calls
 * onFinishInflate, which inflates memchat_snip_image and fires onViewChanged to bind the image and
 * text views and run init.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import life.o.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.widget.adaptivetext.AdaptiveTextView;

/**
 * Builds the photo snip in code; instances must come from create.
 */
@SuppressLint({"ViewConstructor"})
public final class ImageSnipView_ extends ImageSnipView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    private ImageSnipView_(Context context, MemeChatActions snipViewOptions) {
        super(context, snipViewOptions);
        // Makes this view's notifier current just for registration, then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.imageLoader = ImageLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ImageSnipView create(Context context, MemeChatActions snipViewOptions) {
        ImageSnipView_ view = new ImageSnipView_(context, snipViewOptions);
        // Constructed directly, so inflation is triggered here.
        view.onFinishInflate();
        return view;
    }

    @Override
    public final void onFinishInflate() {
        // The flag keeps the layout from being inflated twice; the super call runs each time.
        if (!this.alreadyInflated) {
            this.alreadyInflated = true;
            View.inflate(getContext(), R.layout.memchat_snip_image, this);
            this.onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatch throws at the caller's assignment.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.thumbnailView = (RoundedMediaView) hasViews.internalFindViewById(R.id.image);
        this.topText = (AdaptiveTextView) hasViews.internalFindViewById(R.id.top_text);
        this.bottomText = (AdaptiveTextView) hasViews.internalFindViewById(R.id.bottom_text);
        // init dereferences all three children, so it must come after they are bound.
        init();
    }
}
