/*
 * Builds a SnapImageMessageView. The private constructor reads the own and other colours from
 * resources and fills the shared collaborators: avatar, profile, message kind, image loading,
 * height measuring and contact names. build() then calls onFinishInflate, which inflates the base
 * message layout into this view and fires onViewChanged once. onViewChanged binds the base views,
 * wires sender clicks on the avatar and the name, and then runs initMediaView followed by
 * setupLayout.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.chat.ChatStateManager;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.profile.SingletonProfileContact;
import ru.pelraro.woof.loader.ImageLoaders;

@SuppressLint("ViewConstructor")
public final class SnapImageMessageView_
        extends SnapImageMessageView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Stops a second onFinishInflate call from inflating the base layout again and rebinding the
     * views.
     */
    private boolean alreadyInflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    private SnapImageMessageView_(Context context, MessageViewOptions params) {
        super(context, params);
        // Swaps this view's notifier in for the registration and puts the previous one back
        // afterwards, so other views' notifiers are left as they were.
        org.androidannotations.api.view.OnViewChangedNotifier holder = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // The two colours read here are used by the superclass.
        this.otherColor = resources_.getColor(R.color.quaternary);
        this.ownColor = resources_.getColor(R.color.secondary);
        this.avatarLoader = AvatarLoaders.getInstance(getContext());
        this.currentProfile = SingletonProfileContact.getInstance(getContext());
        this.messageKindResolver = ChatStateManager.getInstance(getContext());
        this.imageLoader = ImageLoaders.getInstance(getContext());
        this.measurer = InjectedMessageHeightTracker.getInstance(getContext());
        this.contactResolver = NameFormatters.getInstance_(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(holder);
    }

    /**
     * The constructor is private, so this is the only way in. The returned view is already
     * inflated and bound.
     */
    public static SnapImageMessageView build(Context context, MessageViewOptions params) {
        SnapImageMessageView_ instance = new SnapImageMessageView_(context, params);
        // The view is not inflated from XML, so the framework would not call this; calling it here
        // makes the base layout and the bound fields exist before the view is returned.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            // Adds the shared base message layout as children of this view before the notification
            // looks views up in it.
            inflate(getContext(), R.layout.memchat_base_message, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Every base-layout view is assigned before any listener or setup call below reads it.
        this.avatarView = ((ImageView) hasViews.internalFindViewById(R.id.sender_avatar));
        this.newMessagesPanel = hasViews.internalFindViewById(R.id.new_messages_panel);
        this.container = ((FrameLayout) hasViews.internalFindViewById(R.id.container));
        this.borderView = hasViews.internalFindViewById(R.id.message_border);
        this.senderNameView = ((TextView) hasViews.internalFindViewById(R.id.sender_name));
        // The avatar and the name are checked for null, so a layout without them skips the sender
        // click instead of failing.
        if (this.avatarView != null) {
            this.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SnapImageMessageView_.this.onSenderClick();
                }
            });
        }
        if (this.senderNameView != null) {
            this.senderNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SnapImageMessageView_.this.onSenderClick();
                }
            });
        }
        // The media view is prepared before setupLayout, and both run after the container and the
        // other base views have been bound above.
        initMediaView();
        setupLayout();
    }
}
