/*
 * Builds a SnapStubMessageView. The private constructor reads the own and other colours and fills
 * the profile, height-measuring, message-kind, contact-name and avatar collaborators. build()
 * calls onFinishInflate, which inflates the base message layout and fires onViewChanged a single
 * time. onViewChanged binds the base views, wires sender clicks on the avatar and the name, runs
 * setupLayout, and then inflates the stub content into the container. No image or video
 * collaborators are filled, because the stub shows only its fixed layout.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.chat.ChatStateManager;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.profile.SingletonProfileContact;

/**
 * Subclass that builds the stub message: the base layout plus a single emoji.
 */
@SuppressLint("ViewConstructor")
public final class SnapStubMessageView_
        extends SnapStubMessageView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Keeps the base layout from being inflated twice when onFinishInflate is reached more than
     * once.
     */
    private boolean alreadyInflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    private SnapStubMessageView_(Context context, MessageViewParams params) {
        super(context, params);
        // Swaps in this view's notifier so the listener registration below lands on it. holder
        // brings the previous notifier back at the end of the constructor.
        org.androidannotations.api.view.OnViewChangedNotifier holder = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // The colours and collaborators filled here are the ones the superclass reads; the stub
        // needs no media loaders.
        this.ownColor = resources_.getColor(R.color.secondary);
        this.otherColor = resources_.getColor(R.color.quaternary);
        this.currentProfile = SingletonProfileContact.getInstance(getContext());
        this.measurer = InjectedMessageHeightTracker.getInstance(getContext());
        this.messageKindResolver = ChatStateManager.getInstance(getContext());
        this.contactResolver = NameFormatters.getInstance_(getContext());
        this.avatarLoader = AvatarLoaders.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(holder);
    }

    /**
     * The only way to create this view, since the constructor is private.
     */
    public static SnapStubMessageView build(Context context, MessageViewParams params) {
        SnapStubMessageView_ instance = new SnapStubMessageView_(context, params);
        // Calls onFinishInflate directly because a view built in code never gets that callback
        // from an inflater.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            // The base layout is inflated into this view before the notification, so the lookups
            // in onViewChanged find its views.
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
        // Binds the base views before the listeners are attached and before setupLayout runs.
        this.senderNameView = ((TextView) hasViews.internalFindViewById(R.id.sender_name));
        this.container = ((FrameLayout) hasViews.internalFindViewById(R.id.container));
        this.newMessagesPanel = hasViews.internalFindViewById(R.id.new_messages_panel);
        this.avatarView = ((ImageView) hasViews.internalFindViewById(R.id.sender_avatar));
        this.borderView = hasViews.internalFindViewById(R.id.message_border);
        // A null avatar or name view means no listener is attached and no error occurs.
        if (this.avatarView != null) {
            this.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SnapStubMessageView_.this.onSenderClick();
                }
            });
        }
        if (this.senderNameView != null) {
            this.senderNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SnapStubMessageView_.this.onSenderClick();
                }
            });
        }
        // setupLayout runs before the stub content is added, so it works on the container while
        // the container is still empty.
        setupLayout();
        // the stub's emoji is the layout's
        LayoutInflater.from(getContext()).inflate(R.layout.snap_stub_message, this.container, true);
    }
}
