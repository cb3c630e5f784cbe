/*
 * Builds GifMessageView entirely in code with AndroidAnnotations view wiring. The private
 * constructor registers the view with its own OnViewChangedNotifier and fills the base and GIF
 * dependencies from their getInstance lookups. build then runs onFinishInflate, which inflates
 * memchat_base_message into the view and triggers onViewChanged. onViewChanged binds the child
 * views, hooks sender taps and finally calls setupLayout and initMediaView, so every dependency
 * and child exists before the media view is built.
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
import ru.pelraro.woof.media2.ThumbnailCache;

@SuppressLint({"ViewConstructor"})
public final class GifMessageView_ extends GifMessageView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    private GifMessageView_(Context context, MessageViewOptions messageViewOptions) {
        super(context, messageViewOptions);
        // Makes this view's notifier current only while registering, then restores the previous
        // one, so the registration lands on this instance's notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        this.otherColor = resources_.getColor(R.color.quaternary);
        this.ownColor = resources_.getColor(R.color.secondary);
        this.currentProfile = SingletonProfileContact.getInstance(getContext());
        this.measurer = InjectedMessageHeightTracker.getInstance(getContext());
        this.contactResolver = NameFormatters.getInstance_(getContext());
        this.avatarLoader = AvatarLoaders.getInstance(getContext());
        this.messageKindResolver = ChatStateManager.getInstance(getContext());
        // The GIF collaborators are set here because initMediaView, reached from onFinishInflate,
        // installs a listener on gifController.
        this.mediaStorage = ThumbnailCache.getInstance(getContext());
        this.gifController = MainThreadGifFileLoader.getInstance(getContext());
        this.imageLoader = ImageLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static GifMessageView build(Context context, MessageViewOptions messageViewOptions) {
        GifMessageView_ view = new GifMessageView_(context, messageViewOptions);
        // The view is not created by a layout inflater, so onFinishInflate is called by hand to
        // build the children.
        view.onFinishInflate();
        return view;
    }

    @Override
    public final void onFinishInflate() {
        // The flag stops a second onFinishInflate call from inflating the layout again; the super
        // call still runs each time.
        if (!this.alreadyInflated) {
            this.alreadyInflated = true;
            View.inflate(getContext(), R.layout.memchat_base_message, this);
            this.onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong type fails with ClassCastException at the caller's
        // assignment.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.senderNameView = (TextView) hasViews.internalFindViewById(R.id.sender_name);
        this.container = (FrameLayout) hasViews.internalFindViewById(R.id.container);
        this.avatarView = (ImageView) hasViews.internalFindViewById(R.id.sender_avatar);
        this.borderView = hasViews.internalFindViewById(R.id.message_border);
        this.newMessagesPanel = hasViews.internalFindViewById(R.id.new_messages_panel);
        // A child absent from the layout comes back null and gets no listener.
        if (this.avatarView != null) {
            this.avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    GifMessageView_.this.onSenderClick();
                }
            });
        }
        if (this.senderNameView != null) {
            this.senderNameView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    GifMessageView_.this.onSenderClick();
                }
            });
        }
        // Order matters: container is bound above, and initMediaView adds the GIF view to it.
        setupLayout();
        initMediaView();
    }
}
