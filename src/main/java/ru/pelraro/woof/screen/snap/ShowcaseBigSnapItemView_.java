/*
 * Builds a snap item view that fills itself with the recent_snap_view layout and binds its parts
 * in two stages. The constructors run init_, which loads the size, corner radius, blur drawable
 * and controller singletons. Later, onFinishInflate inflates the layout and fires the notifier,
 * which calls onViewChanged. onViewChanged looks up the child views and only then calls setupViews
 * and init. Every field set in init_ is ready before any child view is bound.
 */
package ru.pelraro.woof.screen.snap;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.pelraro.woof.widget.RoundedBitmapView;

public final class ShowcaseBigSnapItemView_ extends ShowcaseBigSnapItemView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    /**
     * Blocks a second inflation: the first onFinishInflate sets it, and any later call goes
     * straight to the superclass.
     */
    private boolean inflated = false;
    /**
     * Holds only this view as a listener, because init_ registers it while this notifier is the
     * library's current one.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewChangedNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public ShowcaseBigSnapItemView_(Context context) {
        super(context);
        init_();
    }

    public ShowcaseBigSnapItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // Inflates into this view as parent, so the layout's children become descendants that
            // findViewById below can reach.
            inflate(getContext(), life.o.R.layout.recent_snap_view, this);
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one so the registration below lands on it,
        // and keeps the previous one to put back at the end. Without that restore, views built
        // afterwards would register with this view's notifier instead of their own.
        final org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        final Resources resources_ = getContext().getResources();
        this.cornerRadius = resources_.getDimensionPixelSize(life.o.R.dimen.snap_recent_corner_radius);
        this.width = resources_.getDimensionPixelSize(life.o.R.dimen.snap_recent_width);
        this.height = resources_.getDimensionPixelSize(life.o.R.dimen.snap_recent_height);
        this.blurDrawable = resources_.getDrawable(life.o.R.drawable.snap_blur);
        this.profileController = ru.pelraro.woof.controller.profile.ProfileController.getInstance(getContext());
        this.imageLoader = ru.pelraro.woof.loader.ImageLoader.getInstance(getContext());
        this.usersController = ru.pelraro.woof.controller.users.UsersController.getInstance(getContext());
        this.recentSnapsController = ru.pelraro.woof.controller.snaps.RecentSnapsController.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong target type surfaces as a ClassCastException where the result is
        // assigned, not here.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Each lookup searches the tree inflated above, and a missing id leaves its field null;
        // the explicit casts throw if the layout holds a different widget type.
        this.friendName = (TextView) hasViews.internalFindViewById(life.o.R.id.friend_name);
        this.officialBadge = hasViews.internalFindViewById(life.o.R.id.official);
        this.newSnapIcon = hasViews.internalFindViewById(life.o.R.id.new_snap_icon);
        this.tailImage = (RoundedBitmapView) hasViews.internalFindViewById(life.o.R.id.tail_image);
        // Runs after every field above is assigned, so both calls can use the child views.
        setupViews();
        init();
    }
}
