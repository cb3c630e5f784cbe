/*
 * Builds the plain showcase snap item from the recent_snap_view layout in two stages. The
 * constructors call init_ to fill the dimensions, blur drawable and controller singletons from
 * resources. When onFinishInflate runs, it inflates the layout once and notifies this view's own
 * notifier. That notification makes onViewChanged look up the four child views and then call
 * setupViews and init, so resource fields are always set before the children are wired.
 */
package ru.pelraro.woof.screen.snap;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.pelraro.woof.widget.RoundedBitmapView;

public final class ShowcaseSnapItemView_ extends ShowcaseSnapItemView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    /**
     * Set by the first onFinishInflate so a repeated call does not inflate the layout a second
     * time.
     */
    private boolean inflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewChangedNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public ShowcaseSnapItemView_(Context context) {
        super(context);
        init_();
    }
    public ShowcaseSnapItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // Attaches the layout's children to this view; without this step the lookups in
            // onViewChanged would all return null.
            inflate(getContext(), life.o.R.layout.recent_snap_view, this);
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so registerOnViewChangedListener attaches to it, then
        // restores the previous one at the end of the method so other views keep their own.
        final org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        final Resources resources_ = getContext().getResources();
        // getDimensionPixelSize rounds to whole pixels and keeps a nonzero size at least one
        // pixel; for example, 10.6px becomes 11.
        this.height = resources_.getDimensionPixelSize(life.o.R.dimen.snap_recent_height);
        this.cornerRadius = resources_.getDimensionPixelSize(life.o.R.dimen.snap_recent_corner_radius);
        this.width = resources_.getDimensionPixelSize(life.o.R.dimen.snap_recent_width);
        this.blurDrawable = resources_.getDrawable(life.o.R.drawable.snap_blur);
        this.imageLoader = ru.pelraro.woof.loader.ImageLoader.getInstance(getContext());
        this.recentSnapsController = ru.pelraro.woof.controller.snaps.RecentSnapsController.getInstance(getContext());
        this.usersController = ru.pelraro.woof.controller.users.UsersController.getInstance(getContext());
        this.profileController = ru.pelraro.woof.controller.profile.ProfileController.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked generic cast; the caller's expected type is trusted and a mismatch fails at
        // the assignment.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // The order of these lookups has no effect, but all of them must finish before setupViews
        // and init run below.
        this.officialBadge = hasViews.internalFindViewById(life.o.R.id.official);
        this.newSnapIcon = hasViews.internalFindViewById(life.o.R.id.new_snap_icon);
        this.friendName = (TextView) hasViews.internalFindViewById(life.o.R.id.friend_name);
        this.tailImage = (RoundedBitmapView) hasViews.internalFindViewById(life.o.R.id.tail_image);
        setupViews();
        init();
    }
}
