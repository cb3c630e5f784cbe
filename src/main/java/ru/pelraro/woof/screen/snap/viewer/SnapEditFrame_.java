/*
 * Builds a SnapEditFrame with its layout and wiring. build calls the private constructor, which
 * registers the frame with its own view notifier, then calls onFinishInflate, which inflates
 * snap_edit_frame into the frame once and fires that notifier. The notifier calls onViewChanged,
 * which looks up the inner SnapPageView and attaches the forward and remove click handlers.
 * Because of this, snapPage stays null until onFinishInflate has run.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

@SuppressLint("ViewConstructor")
public final class SnapEditFrame_ extends SnapEditFrame implements HasViews, OnViewChangedListener {


    private SnapEditFrame_(final Context context, final SnapEditFrame.DeleteListener deleteListener) {
        super(context, deleteListener);
        init_();
    }

    /**
     * Use this instead of the constructor; the returned frame already has its views and listeners.
     */
    public static SnapEditFrame build(final Context context, final SnapEditFrame.DeleteListener deleteListener) {
        SnapEditFrame_ tSnapEditFrame_ = new SnapEditFrame_(context, deleteListener);
        tSnapEditFrame_.onFinishInflate();
        return tSnapEditFrame_;
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current, so viewNotifier is
        // installed for that call and the previous notifier is put back afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public final void onFinishInflate() {
        // The flag stops a second inflation if onFinishInflate runs again.
        if (!this.inflated) {
            inflated = true;
            inflate(getContext(), R.layout.snap_edit_frame, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private boolean inflated = false;

    /** A Class That Manages View Notifications */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        snapPage = (SnapPageView) hasViews.internalFindViewById(R.id.snap_page);
        final View _forward = hasViews.internalFindViewById(R.id.forward);
        // Views missing from the layout are skipped rather than failing.
        if (_forward != null)
        {
            _forward.setOnClickListener(new View.OnClickListener() {
                public final void onClick(final View view) {
                    SnapEditFrame_.this.forwardSnap();
                }
            });
        }
        
        final View _snap_remove_button = hasViews.internalFindViewById(R.id.snap_remove_button);
        if (_snap_remove_button != null)
        {
            _snap_remove_button.setOnClickListener(new View.OnClickListener() {
                public final void onClick(final View view) {
                    SnapEditFrame_.this.onRemoveClick();
                }
            });
        }
    }
}
