/*
 * Sets up a GifMediaView with the corner radius and default background colour taken from
 * resources, then runs init through the view-changed notifier. Both constructors call init_.
 * create uses the strategy constructor and calls onFinishInflate itself, while views built from
 * XML get onFinishInflate from the framework. No layout is inflated, so onViewChanged only calls
 * init, and the flag keeps that to once.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GifMediaView_ extends GifMediaView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GifMediaView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GifMediaView_(Context context, SnipMeasureStrategy strategy) {
        super(context, strategy);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Notifies at most once, so init is not repeated by later onFinishInflate calls.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration below lands on this view's notifier because it stays current until the
        // previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = this.getContext().getResources();
        this.radius = resources_.getDimensionPixelSize(R.dimen.message_corner_radius);
        this.bgColor = resources_.getColor(R.color.chat_image_default_background);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns a view that has already run onFinishInflate, so init has run.
     */
    public static GifMediaView create(Context context, SnipMeasureStrategy strategy) {
        GifMediaView_ i = new GifMediaView_(context, strategy);
        i.onFinishInflate();
        return i;
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        init();
    }

}
