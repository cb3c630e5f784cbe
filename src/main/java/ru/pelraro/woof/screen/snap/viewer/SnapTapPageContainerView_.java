/*
 * Adds a UI-thread check to SnapTapPageContainerView's onNext, onPrevious and onHold before
 * handing each call to the parent, so tap navigation fails fast when called from another thread.
 * It inflates no layout of its own; onFinishInflate only fires this view's notifier, once.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.view.View;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SnapTapPageContainerView_ extends SnapTapPageContainerView
        implements HasViews {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public SnapTapPageContainerView_(final Context context) {
        super(context);
        init();
    }

    public SnapTapPageContainerView_(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnapTapPageContainerView_(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The notifier is swapped in and restored at once, with no listener registered in between.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onNext() {
        // BackgroundExecutor.checkUiThread throws when the caller is not on the UI thread, so the
        // parent navigation never runs off it.
        BackgroundExecutor.checkUiThread();
        super.onNext();
    }

    @Override
    public void onPrevious() {
        BackgroundExecutor.checkUiThread();
        super.onPrevious();
    }

    @Override
    public void onHold() {
        BackgroundExecutor.checkUiThread();
        super.onHold();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
