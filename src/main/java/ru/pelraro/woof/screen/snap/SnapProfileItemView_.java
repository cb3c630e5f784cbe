/*
 * Builds the profile snap item view entirely in code, through a static factory, since its only
 * constructor is private. The constructor swaps in its own notifier, registers itself and loads
 * dimensions, the blur drawable and controller singletons. The factory then calls onFinishInflate
 * itself. That call inflates recent_snap_view and fires onViewChanged, which binds the child views
 * and finally calls setupViews and init.
 */
package ru.pelraro.woof.screen.snap;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import ru.pelraro.woof.widget.RoundedBitmapView;

public final class SnapProfileItemView_ extends SnapProfileItemView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    /**
     * Makes onFinishInflate inflate only once, even though the factory calls it and the framework
     * could call it again.
     */
    private boolean inflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewChangedNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * The only way to get an instance, because the constructor is private; it returns a fully
     * inflated view.
     */
    public static SnapProfileItemView createProfileItemView(Context context) {
        SnapProfileItemView_ view_ = new SnapProfileItemView_(context);
        // A view made in code gets no framework onFinishInflate call, so it is made here before
        // the view is handed out.
        view_.onFinishInflate();
        return view_;
    }

    private SnapProfileItemView_(Context context) {
        super(context);
        // Keeps the previous current notifier so it can be restored once registration is done; the
        // registration targets only this view's notifier.
        final org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        final Resources resources_ = getContext().getResources();
        // Whole-pixel sizes: getDimensionPixelSize rounds, so a 10.4px dimension gives 10 and any
        // nonzero value gives at least 1.
        this.height = resources_.getDimensionPixelSize(life.o.R.dimen.snap_recent_height);
        this.cornerRadius = resources_.getDimensionPixelSize(life.o.R.dimen.snap_recent_corner_radius);
        this.width = resources_.getDimensionPixelSize(life.o.R.dimen.snap_recent_width);
        this.blurDrawable = resources_.getDrawable(life.o.R.drawable.snap_blur);
        this.profileController = ru.pelraro.woof.controller.profile.ProfileController.getInstance(getContext());
        this.usersController = ru.pelraro.woof.controller.users.UsersController.getInstance(getContext());
        this.recentSnapsController = ru.pelraro.woof.controller.snaps.RecentSnapsController.getInstance(getContext());
        this.imageLoader = ru.pelraro.woof.loader.ImageLoader.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // Uses this view as the parent, so the inflated children are reachable through
            // internalFindViewById.
            inflate(getContext(), life.o.R.layout.recent_snap_view, this);
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Any id absent from the layout leaves its field null; the casts throw ClassCastException
        // if the type differs.
        this.newSnapIcon = hasViews.internalFindViewById(life.o.R.id.new_snap_icon);
        this.friendName = (TextView) hasViews.internalFindViewById(life.o.R.id.friend_name);
        this.tailImage = (RoundedBitmapView) hasViews.internalFindViewById(life.o.R.id.tail_image);
        this.officialBadge = hasViews.internalFindViewById(life.o.R.id.official);
        // These calls run only after all four fields are set, so they can rely on them.
        setupViews();
        init();
    }
}
