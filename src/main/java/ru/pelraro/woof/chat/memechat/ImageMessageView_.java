/*
 * Builds ImageMessageView in code with AndroidAnnotations view wiring. The private constructor
 * registers the view with its own notifier and injects colors, the profile, the height tracker,
 * the name formatter, the avatar loader, chat state and the image loader. build then calls
 * onFinishInflate, which inflates memchat_base_message and fires onViewChanged. That callback
 * binds the child views, attaches sender tap handlers where present, and calls setupLayout before
 * initMediaView, so the container exists when the image view is added.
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
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.chat.ChatStateManager;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.profile.SingletonProfileContact;
import ru.pelraro.woof.loader.ImageLoaders;

@SuppressLint({"ViewConstructor"})
public final class ImageMessageView_ extends ImageMessageView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    private ImageMessageView_(Context context, MessageViewOptions messageViewOptions) {
        super(context, messageViewOptions);
        // This view's notifier is current only during registration; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        this.otherColor = resources_.getColor(R.color.quaternary);
        this.ownColor = resources_.getColor(R.color.secondary);
        this.currentProfile = SingletonProfileContact.getInstance(getContext());
        this.messageKindResolver = ChatStateManager.getInstance(getContext());
        this.contactResolver = NameFormatters.getInstance_(getContext());
        this.measurer = InjectedMessageHeightTracker.getInstance(getContext());
        this.avatarLoader = AvatarLoaders.getInstance(getContext());
        // imageLoader has to be set before bindMessage, which passes every message to it.
        this.imageLoader = ImageLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ImageMessageView build(Context context, MessageViewOptions messageViewOptions) {
        ImageMessageView_ view = new ImageMessageView_(context, messageViewOptions);
        // The view is constructed directly, so this call performs the inflation.
        view.onFinishInflate();
        return view;
    }

    @Override
    public final void onFinishInflate() {
        // The flag keeps the layout from being inflated twice if onFinishInflate runs again.
        if (!this.alreadyInflated) {
            this.alreadyInflated = true;
            View.inflate(getContext(), R.layout.memchat_base_message, this);
            this.onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong type fails at the caller's assignment.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.senderNameView = (TextView) hasViews.internalFindViewById(R.id.sender_name);
        this.borderView = hasViews.internalFindViewById(R.id.message_border);
        this.newMessagesPanel = hasViews.internalFindViewById(R.id.new_messages_panel);
        this.avatarView = (ImageView) hasViews.internalFindViewById(R.id.sender_avatar);
        this.container = (FrameLayout) hasViews.internalFindViewById(R.id.container);
        // A child missing from the layout comes back null and gets no listener.
        if (this.avatarView != null) {
            this.avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ImageMessageView_.this.onSenderClick();
                }
            });
        }
        if (this.senderNameView != null) {
            this.senderNameView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ImageMessageView_.this.onSenderClick();
                }
            });
        }
        // setupLayout runs before initMediaView, which needs container.
        setupLayout();
        initMediaView();
    }
}
