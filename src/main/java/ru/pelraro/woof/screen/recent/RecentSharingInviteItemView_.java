/*
 * A subclass that inflates the invite row layout into itself and fills in the title and icon
 * fields. The constructor registers the view as a listener on its own notifier. create then calls
 * onFinishInflate, which inflates once and notifies, so onViewChanged looks up both child views.
 * The constructor is private, so instances come only from create, and the fields stay null until
 * onFinishInflate runs.
 */
package ru.pelraro.woof.screen.recent;

import android.view.View;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecentSharingInviteItemView_
        extends RecentSharingInviteItemView
        implements HasViews, OnViewChangedListener {

    private boolean injected = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private RecentSharingInviteItemView_(Context context) {
        super(context);
        // Swapping in this view's notifier, registering, and then restoring the previous one ties
        // the registration to this instance and leaves any outer notifier in place.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RecentSharingInviteItemView create(Context context) {
        RecentSharingInviteItemView_ instance = new RecentSharingInviteItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag means a second onFinishInflate call does not inflate the layout again and add
        // duplicate children.
        if (!injected) {
            injected = true;
            inflate(getContext(), R.layout.recent_invite_shating_item, this);
            // This reaches onViewChanged through the registration made in the constructor.
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = (TextView) hasViews.internalFindViewById(R.id.title);
        iconView = (ImageView) hasViews.internalFindViewById(R.id.action_icon);
    }

}
