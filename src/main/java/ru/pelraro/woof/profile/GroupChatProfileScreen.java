/*
 * Shows the profile of a group chat: its name, description, and member and admin counts. onShow
 * subscribes to chat updates and asks chatRepository to load the chat info. Each update for this
 * contact's key is read back with getChatInfo and passed to setChat, which fills the text views.
 * The subscriptions group also holds the leave request made from
 * GroupChatProfileScreenLeaveConfirmListener, and onDetach unregisters everything in it.
 */
package ru.pelraro.woof.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.ContainerHost;

import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.LetterAvatars;
import ru.pelraro.woof.chat.ChatScreenLauncher;
import ru.pelraro.woof.chat.ContactChat;
import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.screen.Screen;

@SuppressLint("ViewConstructor")
public class GroupChatProfileScreen extends Screen {

    /**
     * Called by GroupChatProfileScreenLeaveCallback after a successful leave, once this screen has
     * been removed from the host.
     */
    public interface LeaveListener {
        void onLeave();
    }

    TextView nameView;

    TextView descriptionView;

    TextView memberListView;

    TextView adminListView;

    ImageView avatarView;

    /**
     * Source of the chat info and of the chatEvents that drive setChat.
     */
    ChatScreenLauncher chatRepository;

    AvatarLoader avatarLoader;

    ContactsController groupController;

    final UiContact contact;

    CompositeSubscription subscriptions = new CompositeSubscription();

    LeaveListener leaveListener;

    final ContainerHost host;
    ContactChat chat;
    String chatTitle;
    String stamp;
    /**
     * The chat link shared by the share button, set once the stamp is known.
     */
    String shareLink;

    public GroupChatProfileScreen(Context context, UiContact contact, String stamp, LeaveListener leaveListener) {
        super(context);
        // The context must implement ContainerHost, or this cast throws ClassCastException.
        this.host = (ContainerHost) context;
        this.leaveListener = leaveListener;
        // Only keys ending in "@chat.agent" are accepted; any other contact fails with
        // IllegalArgumentException before contact and stamp are stored.
        if (!contact.getKey().endsWith("@chat.agent")) {
            throw new IllegalArgumentException("Cannot open conference profile for non-conference contact");
        }

        this.contact = contact;
        this.stamp = stamp;
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Refresh the shown info whenever this chat is updated
        subscriptions.add(chatRepository.chatEvents.subscribe(new ChatScreenLauncher.ChatUpdateListener() {
            @Override
            public final void onChatUpdated(String key) {
                if (key.equals(contact.getKey())) {
                    setChat(chatRepository.getChatInfo(contact));
                }
            }
        }));
        // The update listener is registered before loading, so an update raised by this load
        // reaches setChat.
        chatRepository.loadChatInfo(contact, stamp, null, null);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        subscriptions.unregister();
    }

    LetterAvatars.LetterParams getLetterDrawableParams() {
        LetterAvatars.LetterParams params = new LetterAvatars.LetterParams();
        params.name = contact.getName();
        params.fromContact = true;
        // Always true here, since the constructor only accepts keys ending in "@chat.agent".
        params.isChat = contact.getKey().endsWith("@chat.agent");
        return params;
    }

    void setChat(ContactChat chat) {
        // A null chat leaves the previous values shown; counts become text through String.valueOf,
        // so 12 members shows "12".
        if (chat != null) {
            this.chat = chat;
            nameView.setText(chat.getName());
            descriptionView.setText(chat.chatInfo.about);
            memberListView.setText(String.valueOf(chat.chatInfo.membersCount));
            adminListView.setText(String.valueOf(chat.chatInfo.adminsCount));
        }
    }
}
