/*
 * Builds the chat join screen and fills it from a Chat. The private constructor swaps in this
 * instance's own notifier while init_ registers the screen as its listener and fetches the avatar
 * loader and join controller, then restores the previous notifier. create then calls
 * onFinishInflate, which inflates the layout once and fires the notifier. That triggers
 * onViewChanged, which binds the views, wires the two buttons and sets the title, texts, counts
 * and avatars. Instances come only from create, because the constructor is private.
 */
package ru.pelraro.woof.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.chatjoin.PublicChatJoinerImpl;
import ru.pelraro.woof.util.BitmapUtils;
import ru.pelraro.woof.util.ViewUtils;

@SuppressLint("ViewConstructor")
public final class JoinLivechatScreen_ extends JoinLivechatScreen
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second onFinishInflate call inflating the layout and binding the views
     * again.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private JoinLivechatScreen_(Context context, Chat liveChat) {
        super(context, liveChat);
        // While this notifier is current, the registration in init_ goes to viewNotifier.
        // Restoring the previous notifier afterwards leaves any outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        init_();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static JoinLivechatScreen create(Context context, Chat liveChat) {
        JoinLivechatScreen_ instance = new JoinLivechatScreen_(context, liveChat);
        // The screen is built in code, not from XML, so create triggers inflation itself before
        // returning the instance.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // With this as the root, the layout's children are added directly to this screen.
            inflate(getContext(), R.layout.join_livechat_screen, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        subtitleView = (TextView) hasViews.internalFindViewById(R.id.members_count);
        statusView = (TextView) hasViews.internalFindViewById(R.id.pending_admin_text);
        descriptionView = (TextView) hasViews.internalFindViewById(R.id.friends_count);
        joinButton = (TextView) hasViews.internalFindViewById(R.id.join_chat);
        titleView = (TextView) hasViews.internalFindViewById(R.id.chat_name);
        hintView = (TextView) hasViews.internalFindViewById(R.id.chat_more_info);
        buttonContainer = (ViewGroup) hasViews.internalFindViewById(R.id.first_line_avatars);
        nameView = (TextView) hasViews.internalFindViewById(R.id.chat_about);
        avatarView = (ImageView) hasViews.internalFindViewById(R.id.chat_avatar);
        if (joinButton != null) {
            joinButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    JoinLivechatScreen_.this.joinButtonClicked();
                }
            });
        }
        View closeButtonView = hasViews.internalFindViewById(R.id.close_button);
        if (closeButtonView != null) {
            closeButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    JoinLivechatScreen_.this.closeButtonClicked();
                }
            });
        }
        // Only the two buttons are null-checked. The title, subtitle, avatar and container views
        // are used directly, so the layout must contain those ids.
        titleView.setText(liveChat.getName());
        String about = liveChat.chatInfo.about;
        boolean aboutEmpty = TextUtils.isEmpty(about);
        ViewUtils.setVisible(nameView, !aboutEmpty);
        if (!aboutEmpty) {
            nameView.setText(about);
        }
        String location = liveChat.chatInfo.location;
        boolean locationEmpty = TextUtils.isEmpty(location);
        ViewUtils.setVisible(hintView, !locationEmpty);
        if (!locationEmpty) {
            hintView.setText(location);
        }
        // Visibility depends only on whether flag 16 is set on the chat.
        ViewUtils.setVisible(statusView, liveChat.hasFlag(16));
        Drawable membersIcon = BitmapUtils.getTintedDrawable(getResources(), R.drawable.ic_user_small,
                ContextCompat.getColor(getContext(), R.color.secondary_text));
        subtitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(membersIcon, null, null, null);
        int membersCount = liveChat.chatInfo.membersCount;
        // A count of zero or less hides both the member and friend lines.
        if (membersCount > 0) {
            ViewUtils.setVisible(subtitleView, true);
            ViewUtils.setVisible(descriptionView, true);
            ViewUtils.setTextIfChanged(subtitleView, ViewUtils.formatCount(membersCount));
            Resources resources = getResources();
            int friendsCount = liveChat.chatInfo.friendsCount;
            // Example: 0 friends gives an empty string, 5 gives the plural resource with "5", and
            // 2500 gives the "many" string with formatCount(2500).
            ViewUtils.setTextIfChanged(descriptionView, friendsCount <= 0 ? ""
                    : friendsCount < 1000
                    ? resources.getQuantityString(R.plurals.alpha_chat_friends, friendsCount,
                    String.valueOf(friendsCount))
                    : resources.getString(R.string.alpha_chat_friends_many, ViewUtils.formatCount(friendsCount)));
        } else {
            ViewUtils.setVisible(subtitleView, false);
            ViewUtils.setVisible(descriptionView, false);
        }
        // Runs only after the join button and the other fields are bound above.
        super.updateJoinButton();
        List<String> friendIds = liveChat.getMembers();
        List<JoinLivechatScreen.FriendAvatar> friendAvatars = new ArrayList<>(friendIds.size());
        for (String friendId : friendIds) {
            friendAvatars.add(new JoinLivechatScreen.FriendAvatar(friendId));
        }
        int avatarCount = friendAvatars.size();
        // Fill the five avatar slots; slots without a friend are hidden
        for (int i = 0; i < 5; i++) {
            JoinLivechatScreen.FriendAvatar friendAvatar;
            if (i < avatarCount) {
                friendAvatar = friendAvatars.get(i);
            } else {
                friendAvatar = null;
            }
            // The container needs an ImageView child at each of the first five indices. Filled
            // slots keep the visibility they have in the layout. Example: with two members, slots
            // 0 and 1 get avatar callbacks and slots 2 to 4 are hidden.
            ImageView slotView = (ImageView) buttonContainer.getChildAt(i);
            if (friendAvatar != null) {
                avatarLoader.addCallback(friendAvatar, new AvatarTarget(slotView));
            } else {
                ViewUtils.setVisible(slotView, false);
            }
        }
        // The chat's own avatar loads into the large avatar view through the same loader.
        avatarLoader.addCallback(liveChat, new AvatarTarget(avatarView));
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // This runs in the constructor before inflation, so avatarLoader is ready when
        // onViewChanged uses it.
        avatarLoader = AvatarLoaders.getInstance(getContext());
        joinController = PublicChatJoinerImpl.getInstance_(getContext());
    }

}
