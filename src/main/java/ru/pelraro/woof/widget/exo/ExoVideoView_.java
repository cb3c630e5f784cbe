/*
 * Extends ExoVideoView with the AndroidAnnotations HasViews hooks. Every constructor creates a
 * fresh notifier and runs init_. onFinishInflate sends that notifier's view-changed event once,
 * then lets the parent finish inflation. internalFindViewById gives the library a plain id lookup
 * on this view.
 */
package ru.pelraro.woof.widget.exo;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExoVideoView_
    extends ExoVideoView
    implements HasViews
{

    /**
     * Set on the first onFinishInflate, so any later call skips the notification and only reaches
     * the parent.
     */
    private boolean alreadyInflated_;
    private final OnViewChangedNotifier onViewChangedNotifier_;

    public ExoVideoView_(Context context) {
        super(context);
        this.alreadyInflated_ = false;
        this.onViewChangedNotifier_ = new OnViewChangedNotifier();
        init_();
    }

    public ExoVideoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.alreadyInflated_ = false;
        this.onViewChangedNotifier_ = new OnViewChangedNotifier();
        init_();
    }

    public ExoVideoView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.alreadyInflated_ = false;
        this.onViewChangedNotifier_ = new OnViewChangedNotifier();
        init_();
    }

    @Override
    public final void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // install this view's notifier while injecting, then restore the previous one
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong type argument shows up as a ClassCastException where
        // the caller stores the result.
        return (T) findViewById(id);
    }
}
