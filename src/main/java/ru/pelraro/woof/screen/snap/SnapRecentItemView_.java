/*
 * Builds a SnapRecentItemView. The constructor reads dimensions and looks up singletons, and
 * create then calls onFinishInflate, which inflates the layout once and fires onViewChanged to
 * bind the child views. The view fields, the layout params from init and the corner radii are set
 * only in that callback. Because the constructor is private, create is the only way to get a ready
 * cell.
 */
package ru.pelraro.woof.screen.snap;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.widget.RoundedBitmapView;

public final class SnapRecentItemView_
    extends SnapRecentItemView
    implements HasViews,
    OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private SnapRecentItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate itself because the view is built in code rather than inflated from
     * XML, so nothing else would trigger it.
     */
    public static SnapRecentItemView create(Context context) {
        SnapRecentItemView_ builder = new SnapRecentItemView_(context);
        builder.onFinishInflate();
        return builder;
    }

    private void init_() {
        // The instance's own notifier is installed while the listener registers, so the
        // registration lands on it; the previous notifier is restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        this.width = resources_.getDimensionPixelSize(R.dimen.snap_recent_width);
        this.cornerRadius = resources_.getDimensionPixelSize(R.dimen.snap_recent_corner_radius);
        // thumbnailWidth reads the same dimension as width.
        this.thumbnailWidth = resources_.getDimensionPixelSize(R.dimen.snap_recent_width);
        snapController = SnapDaoController.getInstance(getContext());
        contactRepository = ContactsComponent.getInstance(getContext());
        profileController = SingletonProfileStore.getInstance(getContext());
        thumbnailLoader = ImageLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onFinishInflate() {
        // The flag keeps a second onFinishInflate from inflating the layout again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.recent_snap_view, this);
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
        this.tailImage = ((RoundedBitmapView) hasViews.internalFindViewById(R.id.tail_image));
        this.gradientView = hasViews.internalFindViewById(R.id.snap_gradient);
        this.placeholderImage = ((ImageView) hasViews.internalFindViewById(R.id.placeholder_image));
        this.nameView = ((TextView) hasViews.internalFindViewById(R.id.friend_name));
        this.newSnapIcon = hasViews.internalFindViewById(R.id.new_snap_icon);
        // Runs after width was set in init_, so the cell takes its width from the dimension.
        init();
        // The eight radii below are four x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so the zeros in the first four values leave the top corners square.
        this.tailImage.setCornerRadius(cornerRadius);
        // only the bottom corners are rounded
        gradient.setCornerRadii(new float[] {
            0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius
        });
    }

}
