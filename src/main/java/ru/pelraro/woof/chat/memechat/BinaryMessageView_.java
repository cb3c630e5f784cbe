/*
 * Builds a BinaryMessageView wired to the memchat_base_message layout through the
 * AndroidAnnotations view-changed notifier. The private constructor runs init_, which reads the
 * two colours and fetches the shared services into the base fields. create then calls
 * onFinishInflate, which inflates the layout once and triggers onViewChanged. That callback looks
 * up the views, attaches the sender click handlers, and only then calls setupLayout and init,
 * because those depend on avatarView and container being set.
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

@SuppressLint("ViewConstructor")
public final class BinaryMessageView_
    extends BinaryMessageView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops onFinishInflate from inflating the layout a second time when it is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private BinaryMessageView_(Context context, MessageViewListener actionListener) {
        super(context, actionListener);
        init_();
    }

    /**
     * The only way to get an instance, since the constructor is private; it returns a view that is
     * already inflated and wired.
     */
    public static BinaryMessageView create(Context context, MessageViewListener actionListener) {
        BinaryMessageView_ view_ = new BinaryMessageView_(context, actionListener);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.memchat_base_message, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current only while registering, so the registration lands
        // on it; the previous notifier is restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        this.otherColor = resources_.getColor(R.color.secondary);
        this.ownColor = resources_.getColor(R.color.quaternary);
        contactResolver = NameFormatters.getInstance_(getContext());
        measurer = InjectedMessageHeightTracker.getInstance(getContext());
        messageKindResolver = ChatStateManager.getInstance(getContext());
        currentProfile = SingletonProfileContact.getInstance(getContext());
        avatarLoader = AvatarLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        avatarView = ((ImageView) hasViews.internalFindViewById(R.id.sender_avatar));
        newMessagesPanel = hasViews.internalFindViewById(R.id.new_messages_panel);
        senderNameView = ((TextView) hasViews.internalFindViewById(R.id.sender_name));
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.container));
        borderView = hasViews.internalFindViewById(R.id.message_border);
        // The avatar and name views are optional in the layout, so click handlers attach only to
        // the views that were found.
        if (avatarView!= null) {
            avatarView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    BinaryMessageView_.this.onSenderClick();
                }

            }
            );
        }
        if (senderNameView!= null) {
            senderNameView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    BinaryMessageView_.this.onSenderClick();
                }

            }
            );
        }
        // setupLayout needs avatarView and init needs container, so both run after all lookups
        // above.
        setupLayout();
        init();
    }

}
