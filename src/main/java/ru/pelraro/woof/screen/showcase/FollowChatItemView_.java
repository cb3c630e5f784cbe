/*
 * Code-built subclass of FollowChatItemView that injects its collaborators and inflates
 * showcase_item into itself. build runs the constructor, which injects the corner radius, avatar
 * loader and name formatter, and then onFinishInflate. onFinishInflate inflates the layout and
 * triggers onViewChanged, which binds the title, avatar and counter views and finally calls
 * inflated. By then the radius and the views are in place for avatarTarget.
 */
package ru.pelraro.woof.screen.showcase;

import android.view.View;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.controller.contacts.NameFormatters;

public final class FollowChatItemView_ extends FollowChatItemView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FollowChatItemView build(Context context) {
        FollowChatItemView_ instance = new FollowChatItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private FollowChatItemView_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag guards against a second inflation if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.showcase_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only while this view registers as listener and is then
        // restored. This routes the registration to this instance's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        cornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.snap_recent_corner_radius);
        avatarLoader = AvatarLoaders.getInstance(getContext());
        textFormatter = NameFormatters.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = (TextView) hasViews.internalFindViewById(R.id.showcase_item_title);
        avatarView = (ImageView) hasViews.internalFindViewById(R.id.showcase_item_avatar);
        counterView = hasViews.internalFindViewById(R.id.showcase_item_counter);
        // This call runs after the fields are bound, since inflated passes avatarView to the
        // avatar target.
        afterViews();
    }

    private void afterViews() {
        inflated();
    }

}
