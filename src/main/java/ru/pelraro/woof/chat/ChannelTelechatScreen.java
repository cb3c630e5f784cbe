/*
 * Channel chat screen that fills in the ChatMessageList presenter and hands it to the base class
 * as the message source. The presenter gets the contact, an unread starting message from recents,
 * and a contact-change handler. Each page carries an ExtraButtons bar whose follow, forward and
 * more actions call the contacts controller, the forwarder, or a menu holding the delete action. A
 * contact-add subscription lives from onStart to onStop and updates the shown page's buttons on
 * success or failure; DeleteCallback does the same for removal. The shown buttons are read from
 * the current page's container, not from the extraButtons field.
 */
package ru.pelraro.woof.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.Arrays;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.Edge;
import ru.pelraro.woof.lifecycle.OpenAndSwipeToCloseScreenContainer;
import ru.pelraro.woof.profile.GroupChatProfileScreen;
import ru.pelraro.woof.profile.GroupChatProfileScreen_;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.dialog.MenuDialog;
import ru.pelraro.woof.widget.dialog.MenuDialog_;
import ru.pelraro.woof.widget.dialog.MenuItem;
import ru.pelraro.woof.widget.dialog.MenuItem_;

@SuppressLint("ViewConstructor")
public class ChannelTelechatScreen extends AbstractTelechatScreen {
    private final ActivityHost screenHost;
    ChatMessageList presenter;
    ContactsController contactController;
    MessageForwarder router;
    RecentsSyncer messageBinder;
    private ExtraButtons extraButtons;
    private Subscription subscription;

    public ChannelTelechatScreen(Context context, UiContact contact) {
        super(context, contact);
        screenHost = (ActivityHost) context;
    }

    @Override
    final void init() {
        // The presenter must be configured before super.init, because super.init builds the pager
        // config from getSource, which returns this presenter.
        presenter.contact = getContact();
        UiRecent recent = presenter.recentsController.getRecent(getContact().getKey());
        // Without a recent entry, targetMessageId keeps whatever value it already had.
        if (recent != null) {
            presenter.targetMessageId = recent.recent.firstUnreadHistoryId;
        }

        // On a contact change the screen closes itself and opens a group chat profile from the top
        // edge; leaving from that profile removes this screen again.
        presenter.loader = new ContactListener() {
            @Override
            public void onContactChanged(UiContact contact) {
                screenHost.removeLifecycleContainer(ChannelTelechatScreen.this);

                GroupChatProfileScreen screen = GroupChatProfileScreen_.create(getContext(),
                        contact,
                        null, new GroupChatProfileScreen.LeaveListener() {
                            @Override
                            public void onLeave() {
                                screenHost.removeLifecycleContainer(ChannelTelechatScreen.this);
                            }
                        });
                screenHost.addLifecycleContainer(OpenAndSwipeToCloseScreenContainer.open(screen, Edge.TOP));
            }
        };

        super.init();
    }

    @Override
    MessageCursor getSource() {
        return presenter;
    }

    @Override
    protected final View getMessageExtraView() {
        // Each call replaces extraButtons with the newest page's buttons; the callbacks below update
        // the shown page's buttons, which the user acts on.
        extraButtons = ChannelTelechatScreen_.ExtraButtons_.create(getContext(), new ExtraButtonsListener() {
            @Override
            public void onFollowClick() {
                contactController.addContact(ContactAddInfo.fromSn(getContact().getKey()));
            }

            @Override
            public void onForwardClick() {
                router.forward(getCurrentMessage());
            }

            @Override
            public void onMoreClick() {
                MenuDialog dialog = MenuDialog_.newMenuDialog(getContext());
                dialog.setItems(Arrays.asList(MenuItem_.newMenuItem(getContext(), ExtraAction.DELETE, ExtraAction.DELETE.textRes, ExtraAction.DELETE.iconRes)));
                dialog.setListener(new MenuDialog.MenuItemListener<ChannelTelechatScreen.ExtraAction>() {
                    @Override
                    public void onItemClick(MenuItem<ChannelTelechatScreen.ExtraAction> item) {
                        item.getItemId().execute(ChannelTelechatScreen.this);
                    }
                });
                screenHost.createDialog(dialog);
            }
        });
        return extraButtons;
    }

    /**
     * Assumes a current page exists and that child 0 of its button container is an ExtraButtons;
     * with no current page this throws NullPointerException.
     */
    private ExtraButtons shownButtons() {
        return (ExtraButtons) currentPage.channelButtonContainer.getChildAt(0);
    }

    @Override
    final void onCurrentMessageChanged(ChatMessage message) {
        // Every message that becomes current is passed to markEdited.
        messageBinder.markEdited(message);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The callbacks do not inspect contactAddInfo; every add event updates the buttons of the
        // page currently shown.
        subscription = contactController.addAddContactListener(new ContactsController.ContactAddListener() {
            @Override
            public void onContactAdded(ContactAddInfo contactAddInfo) {
                shownButtons().hideButtons();
            }

            @Override
            public void onContactAddFailed(ContactAddInfo contactAddInfo) {
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                shownButtons().showFollow();
            }
        });
    }

    @Override
    public final void onStop() {
        super.onStop();

        // The subscription is created in onStart, so onStop relies on onStart having run first.
        subscription.unregister();
    }

    /**
     * Removal callback: success shows follow again, and failure shows an error toast and hides
     * both buttons.
     */
    private static final class DeleteCallback implements ChatSessionController.ActionCallback {
        private final ChannelTelechatScreen screen;

        private DeleteCallback(final ChannelTelechatScreen screen) {
            this.screen = screen;
        }

        @Override
        public void onSuccess() {
            screen.shownButtons().showFollow();
        }

        @Override
        public void onError() {
            Toast.makeText(screen.extraButtons.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            screen.shownButtons().hideButtons();
        }
    }

    /**
     * Button bar with three visible states: progress only, follow only, or neither.
     */
    static class ExtraButtons extends FrameLayout implements MessagePageView.MessageExtraListener {
        final ExtraButtonsListener listener;
        ChatSessionController dialogController;
        View followButton;
        View addRemoveProgress;

        public ExtraButtons(Context context, ExtraButtonsListener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        public void onMessageBound(ChatMessage message) {
            // Follow is hidden when the dialog controller already finds the message's contact and
            // is shown otherwise.
            if (dialogController.findContact(message.getContact().getKey()) != null) {
                hideButtons();
            } else {
                showFollow();
            }
        }

        public void showProgress() {
            ViewUtils.setVisible(followButton, false);
            ViewUtils.setVisible(addRemoveProgress, true);
        }

        public void showFollow() {
            ViewUtils.setVisible(followButton, true);
            ViewUtils.setVisible(addRemoveProgress, false);
        }

        public void hideButtons() {
            ViewUtils.setVisible(followButton, false);
            ViewUtils.setVisible(addRemoveProgress, false);
        }
    }

    interface ExtraButtonsListener {
        void onFollowClick();

        void onForwardClick();

        void onMoreClick();
    }

    /**
     * Each action carries the string and drawable used for its menu item and runs through execute;
     * DELETE is the only constant.
     */
    private enum ExtraAction {
        DELETE(R.string.delete, R.drawable.ic_trash) {
            @Override
            void execute(final ChannelTelechatScreen screen) {
                // The callback goes through CallbackHolder register/createAsync rather than being
                // passed to removeContact directly, so it runs on the UI thread after the progress.
                final ChatSessionController.ActionCallback callback = CallbackHolder.createAsync(ChatSessionController.ActionCallback.class, CallbackHolder.register(ChatSessionController.ActionCallback.class, new DeleteCallback(screen)).target);
                screen.contactController.removeContact(screen.getContact(), callback);
                // Progress is shown on the visible page's buttons right after removal starts;
                // DeleteCallback replaces it when the result arrives.
                screen.shownButtons().showProgress();
            }
        };

        final int textRes;
        final int iconRes;

        ExtraAction(int textRes, int iconRes) {
            this.textRes = textRes;
            this.iconRes = iconRes;
        }

        abstract void execute(ChannelTelechatScreen screen);
    }
}
