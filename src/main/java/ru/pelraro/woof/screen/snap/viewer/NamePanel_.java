/*
 * Sets up NamePanel with its resources, services and child views, using the AndroidAnnotations
 * view notifier. Construction loads the two gradients and obtains each service from its factory.
 * onFinishInflate then inflates the name_panel layout into this view once and passes the view to
 * onViewChanged, which looks up the child views and attaches click handlers. The follow button
 * runs onFollowAction, and both the author container and the profile icon run openAuthor.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarBinderFactory;
import ru.pelraro.woof.chat.data.ChatDataSourceFactory;
import ru.pelraro.woof.controller.contact.ChannelControllerFactory;
import ru.pelraro.woof.controller.contact.ContactOperationsFactory;
import ru.pelraro.woof.controller.contact.NameFormatterFactory;
import ru.pelraro.woof.controller.profile.ProfileResolverFactory;
import ru.pelraro.woof.controller.proto.ProtoCallbacksFactory;
import ru.pelraro.woof.follow.FollowServiceFactory;
import ru.pelraro.woof.screen.snap.NameFollowButton;

public final class NamePanel_ extends NamePanel
        implements HasViews, OnViewChangedListener {
    /**
     * A notifier owned by this instance, which the view registers itself on, so notifyViewChanged
     * reaches this view's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Stops the layout from being inflated twice if onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    public NamePanel_(final Context context) {
        super(context);
        init_();
    }

    public NamePanel_(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NamePanel_(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // Swaps in this view's notifier so the next line's registration lands on it. The previous
        // notifier is restored at the end, so enclosing views keep their own.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        final Resources resources = getContext().getResources();
        defaultGradient = resources.getDrawable(R.drawable.name_panel_gradient);
        officialGradient = resources.getDrawable(R.drawable.name_panel_official_gradient);
        // Services are assigned here, before any bind or attach, because NamePanel uses them
        // without null checks.
        injectDependencies();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectDependencies() {
        this.contactRepository = ContactOperationsFactory.obtain(this.getContext());
        this.chatManager = ChatDataSourceFactory.obtain(getContext());
        this.nameResolver = NameFormatterFactory.obtain(getContext());
        this.profileResolver = ProfileResolverFactory.obtain(getContext());
        this.contactController = ChannelControllerFactory.obtain(getContext());
        this.avatarLoader = AvatarBinderFactory.obtain(getContext());
        this.snapInfo = ProtoCallbacksFactory.obtain(getContext());
        this.followManager = FollowServiceFactory.obtain(getContext());
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation and view binding come before super.onFinishInflate, so the child views and
            // click handlers already exist when the parent hook runs.
            inflate(getContext(), R.layout.name_panel, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        this.profileIcon = (ImageView) hasViews.internalFindViewById(R.id.profile_icon);
        this.followButton = (NameFollowButton) hasViews.internalFindViewById(R.id.follow_button);
        this.timeView = (TextView) hasViews.internalFindViewById(R.id.content_time);
        this.celebrityIcon = (ImageView) hasViews.internalFindViewById(R.id.celebrity);
        this.userNameView = (TextView) hasViews.internalFindViewById(R.id.user_name);
        this.contentView = hasViews.internalFindViewById(R.id.name_panel_content);

        // Each lookup is null-checked, so a layout that lacks one of these views simply gets no
        // handler for it.
        if (this.followButton != null) {
            this.followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    NamePanel_.this.onFollowAction();
                }
            });
        }

        {
            // Tapping either the author container or the avatar leads to the same openAuthor
            // routing.
            final View view = hasViews.internalFindViewById(R.id.author_container);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        NamePanel_.this.openAuthor();
                    }
                });
            }
        }
        if (this.profileIcon != null) {
            this.profileIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    NamePanel_.this.openAuthor();
                }
            });
        }
    }
}
