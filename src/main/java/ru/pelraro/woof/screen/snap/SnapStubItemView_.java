/*
 * Builds the placeholder cell. The constructor reads the cell width and registers for the
 * view-changed callback. create then inflates the stub layout once, after which onViewChanged
 * calls init to apply the width. There are no child views to look up.
 */
package ru.pelraro.woof.screen.snap;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

public final class SnapStubItemView_
    extends SnapStubItemView
    implements HasViews,
    OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private SnapStubItemView_(Context context) {
        super(context);
        init_();
    }

    public static SnapStubItemView create(Context context) {
        SnapStubItemView_ builder = new SnapStubItemView_(context);
        builder.onFinishInflate();
        return builder;
    }

    private void init_() {
        // Swapping in this instance's notifier makes the registration land on it; the old notifier
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        Resources resources_ = this.getContext().getResources();
        this.width = resources_.getDimensionPixelSize(R.dimen.snap_recent_width);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onFinishInflate() {
        // The guard keeps repeated onFinishInflate calls from inflating the stub layout twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.recent_snap_stub_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Width was read in init_, so the layout params get the dimension value here.
        init();
    }

}
