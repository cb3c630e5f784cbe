/*
 * Shows the author strip over a snap: avatar, display name, a formatted content time, an official
 * badge and gradient, and a follow button whose visibility and look depend on whether the author
 * is already a contact. bind fills the views from a UiContact and skips work when the same contact
 * instance or the same time arrives again. Taps go through openAuthor to the user's own profile, a
 * channel dialog or a contact screen, while onFollowAction adds the author as a contact. Listeners
 * registered in onAttachedToWindow keep the follow button in step with contact and follow events,
 * and onDetachedFromWindow releases them all together.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.woof.ScreenRouter;
import ru.pelraro.woof.avatar.AvatarBinder;
import ru.pelraro.woof.avatar.AvatarImageTarget;
import ru.pelraro.woof.chat.data.ChangeLinkArgs;
import ru.pelraro.woof.chat.data.ChatDataSource;
import ru.pelraro.woof.chat.data.ChatKey;
import ru.pelraro.woof.controller.contact.ChannelController;
import ru.pelraro.woof.controller.contact.ContactOperations;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.profile.ProfileResolver;
import ru.pelraro.woof.controller.proto.ProtoCallbacks;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.follow.FollowService;
import ru.pelraro.woof.lifecycle.OpenAndSwipeToCloseScreenContainer;
import ru.pelraro.woof.lifecycle.ScreenPosition;
import ru.pelraro.woof.profile.ProfileScreen_;
import ru.pelraro.woof.screen.showcase.ShowcaseChannelDialog;
import ru.pelraro.woof.screen.showcase.ShowcaseChannelDialog_;
import ru.pelraro.woof.screen.snap.NameFollowButton;
import ru.pelraro.woof.util.DateFormatter;
import ru.pelraro.woof.util.ListenerStubs;
import ru.pelraro.woof.util.ViewUtils;

public class NamePanel extends FrameLayout {

    /**
     * Author currently shown. It is null until the first bind, and every handler below checks it
     * before use.
     */
    public UiContact contact;
    /**
     * bind and the contact-add listener read this to choose between the followed look and hiding
     * the button; resetFollowState clears it.
     */
    public boolean following;
    public AvatarBinder avatarLoader;
    public AvatarImageTarget avatarTarget;

    ImageView celebrityIcon;

    ImageView profileIcon;

    TextView timeView;

    TextView userNameView;

    View contentView;

    NameFollowButton followButton;

    /**
     * The service references are assigned from outside this class. bind, openAuthor and the
     * listeners use them without null checks, so they must be set before any of those run.
     */
    FollowService followManager;

    ChannelController contactController;

    ContactOperations contactRepository;

    ChatDataSource chatManager;

    NameFormatter nameResolver;

    ProfileResolver profileResolver;

    ProtoCallbacks snapInfo;

    /**
     * Background for contentView, chosen on each bind by the isOfficial flag.
     */
    Drawable defaultGradient;
    Drawable officialGradient;
    private final DateFormatter dateFormatter;
    private final ScreenRouter router;
    /**
     * Last time passed to bind. The time text is formatted again only when a different value
     * arrives.
     */
    private long contentTime;
    /**
     * Collects every listener registration and every follow or remove request, so
     * onDetachedFromWindow can release them in one call.
     */
    private final Subscription subscriptions = new Subscription();

    public NamePanel(Context context) {
        this(context, null);
    }

    public NamePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NamePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The hosting context must implement ScreenRouter; any other context makes this cast throw
        // ClassCastException.
        router = (ScreenRouter) context;
        dateFormatter = new DateFormatter(getContext());
    }

    /**
     * Decides where a tap on the author leads. The current user opens the profile screen wrapped
     * to slide from the top. A stored contact flagged as a channel, or one whose chat link
     * arguments are read-only, gets a showcase channel dialog with follow and unfollow handlers.
     * Anyone else opens as a normal contact. For example, an author not in the repository whose
     * chat is not read-only goes to router.openContact.
     */
    final void openAuthor() {
        if (contact != null) {
            if (profileResolver.isSelf(contact.getId())) {
                router.openScreen(OpenAndSwipeToCloseScreenContainer.wrap(ProfileScreen_.build(getContext()), ScreenPosition.TOP));
            } else {
                // A final local lets the unfollow handler remove this author even if a later bind
                // replaces the field.
                final UiContact contact = this.contact;
                final String id = contact.getId();
                final Contact findContact = contactRepository.findContact(id);
                final boolean isJoinableSnapChannel = findContact != null && findContact.isChannel;
                final ChangeLinkArgs args = chatManager.changeLinkArgs(chatManager.keyOf(contact));
                final boolean isOfficialOrChannel = isJoinableSnapChannel || args.isReadOnly();

                if (isOfficialOrChannel) {
                    // The key is captured as final, so the follow handler targets the chat that
                    // was shown when the dialog opened.
                    final ChatKey chatKey = chatManager.keyOf(this.contact);
                    final ShowcaseChannelDialog channelDialog = ShowcaseChannelDialog_.create(getContext(), chatKey);
                    channelDialog.setFollowListener(new OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // тут следим
                            subscriptions.add(followManager.follow(chatKey, new FollowService.FollowRequest()));
                        }
                    });

                    channelDialog.setUnFollowListener(new OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // тут разфоловим
                            subscriptions.add(contactController.removeContact(contact, ListenerStubs.wrap(ContactOperations.ContactActionCallback.class, new ContactOperations.ContactActionCallback() {
                                @Override
                                public final void onSuccess() {
                                }

                                // Success needs no action; only a failed removal is reported, as a
                                // toast.
                                @Override
                                public final void onError() {
                                    ViewUtils.showToast(getContext(), R.string.showcase_menu_unfollow_error);
                                }
                            })));
                        }
                    });
                    router.show(channelDialog);
                } else {
                    router.openContact(contact);
                }
            }
        }
    }

    /**
     * Clears the pending-follow flag, and hides the button when the author is already in the
     * contact repository; otherwise the button is left as it is.
     */
    public final void resetFollowState() {
        following = false;

        if (contact != null) {
            final String id = contact.getId();
            if (contactRepository.findContact(id) != null) {
                ViewUtils.setVisible(followButton, false);
            }
        }
    }

    /**
     * The contact must be non-null, since its id is read without a check. The contact branch runs
     * only when a different instance is passed (a reference comparison), and the time branch runs
     * only when contentTime differs from the stored value. So binding the same contact again with
     * its time changed from 1000 to 2000 rewrites only the time text.
     */
    public final void bind(final UiContact contact, final long contentTime, final boolean isOfficial) {
        if (this.contact != contact) {
            this.contact = contact;
            final boolean isMyProfile = profileResolver.isSelf(contact.getId());

            // The user's own profile, and any author already stored as a contact, get no follow
            // button.
            if (isMyProfile || contactRepository.findContact(contact.getId()) != null) {
                ViewUtils.setVisible(followButton, false);
            } else {
                if (!contactController.canFollow(contact.getId())) {
                    // A contact that cannot be followed now shows the button in its followed
                    // state only while a follow is pending; otherwise the button stays hidden.
                    if (following) {
                        ViewUtils.setVisible(followButton, true);
                        followButton.showFollowed();
                    } else {
                        ViewUtils.setVisible(followButton, false);
                    }
                } else {
                    // A followable contact gets the button back in its initial visible, enabled
                    // state.
                    resetFollowButton();
                }
            }

            contentView.setBackground(isOfficial ? officialGradient : defaultGradient);
            // The text colour is applied only to a visible button. A hidden one keeps its previous
            // textColor, which resetFollowButton reuses when it shows the button later.
            if (followButton.getVisibility() == VISIBLE) {
                followButton.textColor = isOfficial ? followButton.officialTextColor : followButton.defaultTextColor;
                followButton.followLabel.setTextColor(followButton.textColor);
            }
            celebrityIcon.setVisibility(isOfficial ? VISIBLE : GONE);
            // A new target is made on each rebind and handed to avatarLoader together with the new
            // contact.
            avatarTarget = new AvatarImageTarget(this.profileIcon);
            avatarLoader.bind(contact, avatarTarget);
            // The current user's name comes from the profile resolver; other names are formatted
            // from the id and the stored name.
            if (profileResolver.isSelf(contact.getId())) {
                ViewUtils.setText(userNameView, profileResolver.getName());
            } else {
                ViewUtils.setText(userNameView, nameResolver.resolve(contact.getId(), contact.getName()));
            }
        }
        if (this.contentTime != contentTime) {
            this.contentTime = contentTime;
            // DateFormatter combines the snap timestamp with the content time.
            ViewUtils.setText(timeView, dateFormatter.format(snapInfo.getTimestamp(), contentTime));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Add results are matched by comparing info.sn with the shown author's id. A successful
        // add shows the followed look if a follow is pending and hides the button otherwise. A
        // failed add shows an error toast only when a follow was pending, and always restores the
        // button so the user can try again.
        subscriptions.add(contactController.addListener(new ChannelController.ContactAddListener() {
            @Override
            public void onContactAdded(ContactAddInfo info) {
                final UiContact contact = NamePanel.this.contact;
                if (contact != null && info.sn.equals(contact.getId())) {
                    if (following) {
                        followButton.showFollowed();
                    } else {
                        ViewUtils.setVisible(followButton, false);
                    }
                }
            }

            @Override
            public void onContactAddFailed(ContactAddInfo info) {
                final UiContact contact = NamePanel.this.contact;
                if (contact != null && info.sn.equals(contact.getId())) {
                    if (following) {
                        ViewUtils.showToast(getContext(), R.string.error);
                    }
                    resetFollowButton();
                }
            }
        }));
        // Only removal matters here: when the shown author is removed from the repository, the
        // button goes back to its follow state.
        subscriptions.add(contactRepository.addListener(new ContactOperations.ContactRepositoryListener() {
            @Override
            public void onContactsChanged() {
            }

            @Override
            public void onContactAdded(Contact contact) {
            }

            @Override
            public void onContactRemoved(Contact contact) {
                final UiContact uiContact = NamePanel.this.contact;
                if (uiContact != null && contact.sn.equals(uiContact.getId())) {
                    resetFollowButton();
                }
            }
        }));
        // Any follow of the same contact, matched with UiContact.isSameContact, switches the
        // button to its followed look.
        subscriptions.add(followManager.events.listen(new FollowService.FollowListener() {
            @Override
            public void onFollowed(UiContact contact) {
                if (NamePanel.this.contact != null && UiContact.isSameContact(contact, NamePanel.this.contact)) {
                    followButton.showFollowed();
                }
            }
        }));
    }

    /**
     * Puts the button back in its tappable follow state: visible, enabled, the current text colour
     * and the default background, with the followed icon hidden.
     */
    private void resetFollowButton() {
        ViewUtils.setVisible(followButton, true);
        followButton.followLabel.setEnabled(true);
        followButton.followLabel.setTextColor(followButton.textColor);
        followButton.followLabel.setBackground(followButton.defaultBackground);
        ViewUtils.setVisible(followButton.followedIcon, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every registration collected since attach, so the three listeners stop touching
        // this view once it leaves the window.
        subscriptions.unregister();
    }

    /**
     * Requests that the author be added as a contact and shows the followed look at once, without
     * waiting. Both callbacks are empty; the add listener registered in onAttachedToWindow is what
     * reacts to add results for this author. Does nothing when no contact is bound.
     */
    final void onFollowAction() {
        if (contact != null) {
            contactController.addContact(ContactAddInfo.of(contact.getId()), new ChannelController.ContactAddCallback() {
                @Override
                public void onAddFailed(ContactAddInfo info) {
                }

                @Override
                public void onAdded(ContactAddInfo info) {
                }
            });

            followButton.showFollowed();
        }
    }

}
