/*
 * Builds a SnapVideoMessageView. The private constructor reads the corner radius and colours and
 * fills the shared collaborators, including the download controller and the video cache used as
 * the media source. build() then calls onFinishInflate, which inflates the base message layout and
 * fires onViewChanged exactly once. onViewChanged binds the base views, wires sender clicks on the
 * avatar and the name, and then runs inflateContent followed by setupLayout.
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
import ru.pelraro.woof.controller.transfer.UploadManager;
import ru.pelraro.woof.loader.ImageLoaders;

@SuppressLint("ViewConstructor")
public final class SnapVideoMessageView_
        extends SnapVideoMessageView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Lets repeated onFinishInflate calls pass through to the superclass without inflating or
     * binding a second time.
     */
    private boolean alreadyInflated = false;
    /**
     * This instance's own notifier. It is only swapped in during construction, while the view
     * registers itself as a listener.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    private SnapVideoMessageView_(Context context, MessageViewParams params) {
        super(context, params);
        // Swaps in this view's notifier, and holder brings the previous one back when the
        // constructor ends.
        org.androidannotations.api.view.OnViewChangedNotifier holder = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // The radius is read from the same message corner dimension that RoundedMediaView_ uses,
        // so video and image corners match.
        this.radius = resources_.getDimensionPixelSize(R.dimen.message_corner_radius);
        this.otherColor = resources_.getColor(R.color.quaternary);
        this.ownColor = resources_.getColor(R.color.secondary);
        this.currentProfile = SingletonProfileContact.getInstance(getContext());
        this.messageKindResolver = ChatStateManager.getInstance(getContext());
        // The controller and cache filled here are the video-specific collaborators that the image
        // and stub views do not receive.
        this.downloadController = UploadManager.getInstance(getContext());
        this.mediaSource = ru.pelraro.woof.controller.cache.VideoCacheInstance.getInstance(getContext());
        this.avatarLoader = AvatarLoaders.getInstance(getContext());
        this.contactResolver = NameFormatters.getInstance_(getContext());
        this.measurer = InjectedMessageHeightTracker.getInstance(getContext());
        this.imageLoader = ImageLoaders.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(holder);
    }

    /**
     * The constructor is private, so views are created only here.
     */
    public static SnapVideoMessageView build(Context context, MessageViewParams params) {
        SnapVideoMessageView_ instance = new SnapVideoMessageView_(context, params);
        // A view built in code never receives onFinishInflate from an inflater, so it is called
        // here to inflate and bind the view before it is returned.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            // The base layout goes into this view before the notification, so the lookups below
            // find its views.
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
        // All base views are assigned before the listeners and the content inflation that read
        // them.
        this.avatarView = ((ImageView) hasViews.internalFindViewById(R.id.sender_avatar));
        this.senderNameView = ((TextView) hasViews.internalFindViewById(R.id.sender_name));
        this.newMessagesPanel = hasViews.internalFindViewById(R.id.new_messages_panel);
        this.container = ((FrameLayout) hasViews.internalFindViewById(R.id.container));
        this.borderView = hasViews.internalFindViewById(R.id.message_border);
        // Null-checked, so a layout variant without an avatar or a name still builds.
        if (this.avatarView != null) {
            this.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SnapVideoMessageView_.this.onSenderClick();
                }
            });
        }
        if (this.senderNameView != null) {
            this.senderNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SnapVideoMessageView_.this.onSenderClick();
                }
            });
        }
        // The content is inflated into the container before setupLayout runs, which is the reverse
        // of the order used for the stub view.
        inflateContent();
        setupLayout();
    }
}
