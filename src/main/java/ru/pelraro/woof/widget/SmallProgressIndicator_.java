/*
 * Adds the HasViews lifecycle to SmallProgressIndicator without inflating a layout or registering
 * any listener. init_ swaps in this instance's notifier and restores the previous one straight
 * away. onFinishInflate notifies it once. All drawing and animation behaviour comes from
 * SmallProgressIndicator.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SmallProgressIndicator_ extends SmallProgressIndicator
    implements HasViews {

    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public SmallProgressIndicator_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SmallProgressIndicator_(Context context) {
        super(context);
        init_();
    }

    public SmallProgressIndicator_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        // The flag limits the notification to the first onFinishInflate call.
        if (!inflated) {
            inflated = true;
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // This is a plain View, so the lookup can only match this view itself or return null.
        return (T) findViewById(id);
    }
}
