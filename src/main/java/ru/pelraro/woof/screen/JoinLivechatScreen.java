/*
 * Shows a live chat with one action button whose label reads pending, open or join. When flag 1 is
 * set, tapping the button opens the chat through the activity host. Otherwise it sends a join
 * request through joinController with a LivechatJoinListener that reports back to this screen. The
 * subscription for that request is kept in listenerRegistration and released before a new request
 * and on detach.
 */
package ru.pelraro.woof.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.ContainerHost;
import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.chatjoin.LiveChatJoinController;

@SuppressLint("ViewConstructor")
public class JoinLivechatScreen extends Screen {
    /**
     * The constructor casts the context, so it must implement ActivityHost; goBack also casts the
     * same context to ContainerHost.
     */
    final ActivityHost activityHost;
    final Chat liveChat;
    LiveChatJoinController joinController;
    AvatarLoader avatarLoader;
    ViewGroup buttonContainer;
    TextView joinButton;
    TextView statusView;
    ImageView avatarView;
    TextView titleView;
    TextView nameView;
    TextView subtitleView;
    TextView hintView;
    TextView descriptionView;
    Subscription listenerRegistration;

    public JoinLivechatScreen(Context context, Chat liveChat) {
        super(context);
        this.activityHost = (ActivityHost) context;
        this.liveChat = liveChat;
    }

    /**
     * Leaves through the host's back handling rather than removing the screen itself.
     */
    final void goBack() {
        ((ContainerHost) getContext()).onBackPressed();
    }

    @Override
    public final void onDetach() {
        // Releasing the subscription here means no join listener stays registered for a detached
        // screen.
        if (listenerRegistration != null) {
            listenerRegistration.unregister();
            listenerRegistration = null;
        }
        super.onDetach();
    }

    /**
     * A chat the user is in (flag 1) opens; otherwise the join request goes out and the button
     * stays disabled until the join listener hears back.
     */
    final void joinButtonClicked() {
        if (liveChat.hasFlag(1)) {
            activityHost.addContact(liveChat);
            return;
        }
        joinButton.setEnabled(false);
        // The previous subscription is released before it is replaced, so at most one join
        // listener per screen stays registered.
        if (listenerRegistration != null) {
            listenerRegistration.unregister();
        }
        listenerRegistration = joinController.joinChat(liveChat, new LivechatJoinListener(this));
    }

    final void closeButtonClicked() {
        goBack();
    }

    final void updateJoinButton() {
        int textResId;
        int buttonResId;
        int textColor;
        // The pending check comes first, so a chat that is both pending and flag 1 still shows the
        // pending label.
        if (liveChat.chatInfo.youArePending) {
            textResId = R.string.livechat_pending;
            buttonResId = R.drawable.button_primary_light_themeable;
            textColor = ContextCompat.getColor(getContext(), R.color.secondary_text);
        } else if (liveChat.hasFlag(1)) {
            textResId = R.string.alpha_chat_open;
            buttonResId = R.drawable.button_hollo;
            textColor = ContextCompat.getColor(getContext(), R.color.group_controls_accent_color);
        } else {
            textResId = R.string.alpha_chat_join;
            buttonResId = R.drawable.button_primary_themeable;
            textColor = ContextCompat.getColor(getContext(), R.color.background);
        }
        joinButton.setText(textResId);
        joinButton.setBackgroundResource(buttonResId);
        joinButton.setTextColor(textColor);
    }

    /**
     * A UiContact that carries only its sn as the key, with an empty name and sort key, for code
     * that needs nothing but the key.
     */
    static final class FriendAvatar extends UiContact {
        private final String sn;

        FriendAvatar(String sn) {
            this.sn = sn;
        }

        @Override
        public final String getKey() {
            return sn;
        }

        @Override
        public final String getName() {
            return "";
        }

        @Override
        public final String getSortKey() {
            return "";
        }
    }

}
