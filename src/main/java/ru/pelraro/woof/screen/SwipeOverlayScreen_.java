/*
 * Creates a SwipeOverlayScreen in code without inflating any layout; create calls onFinishInflate
 * by hand, which only sets the flag and notifies viewRegistry_. No listener is registered on that
 * registry between the two replaceNotifier calls in the constructor.
 */
package ru.pelraro.woof.screen;

import android.view.View;

import android.content.Context;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SwipeOverlayScreen_
        extends SwipeOverlayScreen
        implements HasViews {

    private boolean inflated_ = false;
    private final OnViewChangedNotifier viewRegistry_ = new OnViewChangedNotifier();

    private SwipeOverlayScreen_(Context context) {
        super(context);
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewRegistry_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SwipeOverlayScreen create(Context context) {
        SwipeOverlayScreen_ instance = new SwipeOverlayScreen_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // The flag makes the notify happen at most once per instance, even if onFinishInflate is
        // called again.
        if (!this.inflated_) {
            this.inflated_ = true;
            this.viewRegistry_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
