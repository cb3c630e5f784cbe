/*
 * Builds VideoMessageView instances with AndroidAnnotations view wiring. The constructor fills
 * resources and singleton dependencies, create inflates the base message layout once, and
 * onViewChanged looks up the base views, sets sender clicks, then runs setupLayout and
 * inflateContent. inflateContent needs container, mediaSource and radius, so it runs only after
 * the constructor and the lookups.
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
import ru.pelraro.woof.controller.cache.VideoCacheInstance;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.profile.SingletonProfileContact;
import ru.pelraro.woof.controller.transfer.UploadManager;
import ru.pelraro.woof.loader.ImageLoaders;

@SuppressLint("ViewConstructor")
public final class VideoMessageView_
        extends VideoMessageView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    private boolean inflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    private VideoMessageView_(Context context, MessageViewListener listener) {
        super(context, listener);
        // The notifier is swapped so this view registers with its own notifier during
        // construction, and the previous one is restored afterwards.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        // Read in the constructor so it is available when inflateContent builds the progress
        // drawable.
        radius = resources_.getDimensionPixelSize(R.dimen.message_corner_radius);
        otherColor = resources_.getColor(R.color.secondary);
        ownColor = resources_.getColor(R.color.quaternary);
        messageKindResolver = ChatStateManager.getInstance(getContext());
        measurer = InjectedMessageHeightTracker.getInstance(getContext());
        currentProfile = SingletonProfileContact.getInstance(getContext());
        contactResolver = NameFormatters.getInstance_(getContext());
        avatarLoader = AvatarLoaders.getInstance(getContext());
        imageLoader = ImageLoaders.getInstance(getContext());
        // downloadController and mediaSource are used by inflateContent, by click handling and by
        // onAttachedToWindow.
        downloadController = UploadManager.getInstance(getContext());
        mediaSource = VideoCacheInstance.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static VideoMessageView create(Context context, MessageViewListener listener) {
        VideoMessageView_ instance = new VideoMessageView_(context, listener);
        // The view is built in code, so create triggers inflation and view wiring itself.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and notification happen only once; super.onFinishInflate runs on every call.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.memchat_base_message, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        avatarView = (ImageView) hasViews.internalFindViewById(R.id.sender_avatar);
        senderNameView = (TextView) hasViews.internalFindViewById(R.id.sender_name);
        container = (FrameLayout) hasViews.internalFindViewById(R.id.container);
        newMessagesPanel = hasViews.internalFindViewById(R.id.new_messages_panel);
        borderView = hasViews.internalFindViewById(R.id.message_border);
        // Views missing from the layout stay null and get no click handler.
        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoMessageView_.this.onSenderClick();
                }
            });
        }
        if (senderNameView != null) {
            senderNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoMessageView_.this.onSenderClick();
                }
            });
        }
        setupLayout();
        // Runs last, after container is found and setupLayout has run, because it inflates the
        // video content into container and creates the player.
        inflateContent();
    }

}
