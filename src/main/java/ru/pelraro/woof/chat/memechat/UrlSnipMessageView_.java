/*
 * Builds UrlSnipMessageView instances with AndroidAnnotations view wiring. The private constructor
 * fills the injected fields from resources and singletons. create then inflates the shared base
 * message layout, and the view-changed callback looks up the base views and sets sender click
 * handlers before setupLayout. Use create rather than the constructor so that inflation and view
 * lookup happen.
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
public final class UrlSnipMessageView_
        extends UrlSnipMessageView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    private boolean inflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    private UrlSnipMessageView_(Context context, MessageViewListener listener) {
        super(context, listener);
        // The static notifier is swapped for this instance's own during construction, so
        // registerOnViewChangedListener attaches to it; the previous notifier is restored at the
        // end.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        ownColor = resources_.getColor(R.color.quaternary);
        otherColor = resources_.getColor(R.color.secondary);
        avatarLoader = AvatarLoaders.getInstance(getContext());
        measurer = InjectedMessageHeightTracker.getInstance(getContext());
        messageKindResolver = ChatStateManager.getInstance(getContext());
        currentProfile = SingletonProfileContact.getInstance(getContext());
        contactResolver = NameFormatters.getInstance_(getContext());
        // bind and unbind in the parent use imageLoader, so it must be set here before any message
        // is bound.
        imageLoader = ImageLoaders.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static UrlSnipMessageView create(Context context, MessageViewListener listener) {
        UrlSnipMessageView_ instance = new UrlSnipMessageView_(context, listener);
        // The view is built in code rather than from XML, so create calls onFinishInflate itself
        // to inflate and wire it.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps inflation and lookup to a single run even if onFinishInflate is called
        // again; the super call still runs every time.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.memchat_base_message, this);
            // Notifying the registered listener leads to onViewChanged on this same view.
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
        newMessagesPanel = hasViews.internalFindViewById(R.id.new_messages_panel);
        borderView = hasViews.internalFindViewById(R.id.message_border);
        senderNameView = (TextView) hasViews.internalFindViewById(R.id.sender_name);
        container = (FrameLayout) hasViews.internalFindViewById(R.id.container);
        // Views missing from the layout stay null and get no click handler.
        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UrlSnipMessageView_.this.onSenderClick();
                }
            });
        }
        if (senderNameView != null) {
            senderNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UrlSnipMessageView_.this.onSenderClick();
                }
            });
        }
        // Runs after all lookups, including container, to which chooseSnipView later adds
        // children.
        setupLayout();
    }

}
