/*
 * Subclass of CheckBox that uses the AndroidAnnotations view API to inflate the check_box layout
 * into itself and bind its image and background children. Each constructor registers this view as
 * a listener on its own notifier. onFinishInflate then inflates the layout once and notifies,
 * which triggers onViewChanged to look up the children.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

public final class CheckBox_ extends ru.pelraro.woof.widget.CheckBox
        implements HasViews, OnViewChangedListener {

    private boolean initialized_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CheckBox_(Context context) {
        super(context);
        init_();
    }

    public CheckBox_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CheckBox_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        // The guard keeps the layout from being inflated twice if onFinishInflate runs again.
        if (!initialized_) {
            initialized_ = true;
            inflate(getContext(), R.layout.check_box, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in only long enough to register with it. The previous
        // one is then restored, so other registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Runs after inflation and fills the fields that CheckBox needs before any state change.
        defaultBackground = hasViews.internalFindViewById(R.id.check_default_background);
        image = (ImageView) hasViews.internalFindViewById(R.id.check_image);
    }
}
