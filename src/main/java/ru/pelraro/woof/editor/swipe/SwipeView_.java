/*
 * Builds a SwipeView from the editor_toptool_view layout and binds its geoBadge and progress
 * fields. The constructor registers this view with its own OnViewChangedNotifier, swapping that
 * notifier in only for the registration and then restoring the previous one. onFinishInflate then
 * inflates the layout into this view and fires the notifier, which calls onViewChanged to look the
 * children up by id.
 */
package ru.pelraro.woof.editor.swipe;

import android.view.View;

import android.content.Context;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.editor.FiltersProgress;
import ru.pelraro.woof.editor.geobadge.GeoBadgeView;

public final class SwipeView_ extends SwipeView implements HasViews, OnViewChangedListener {
    private boolean viewInflated = false;
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    public static SwipeView createView(Context context) {
        // The view is created in code rather than from XML, so onFinishInflate is called here to
        // inflate and bind the children.
        SwipeView_ view = new SwipeView_(context);
        view.onFinishInflate();
        return view;
    }

    private SwipeView_(Context context) {
        super(context);
        OnViewChangedNotifier oldViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(oldViewHelper);
    }

    @Override
    public final void onFinishInflate() {
        // The flag stops a second onFinishInflate call from inflating the layout again.
        if (!this.viewInflated) {
            this.viewInflated = true;
            inflate(getContext(), R.layout.editor_toptool_view, this);
            this.viewHelper.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong view type shows up as ClassCastException at the
        // caller's assignment.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.geoBadge = (GeoBadgeView)hasViews.internalFindViewById(R.id.geo_badge_view);
        this.progress = (FiltersProgress)hasViews.internalFindViewById(R.id.progress);
    }
}
