/*
 * Builds the group chat profile view in code and wires its widgets. The private constructor makes
 * its own view notifier current and fetches the contacts controller, avatar loader and chat DAO
 * singletons. It then puts the previous notifier back. create calls onFinishInflate, which
 * inflates the layout once and fires onViewChanged. That callback binds the views and attaches
 * handlers that push the member or admin list, open a leave dialog or open a share screen. It also
 * fills in the name, avatar and chat info, and builds the share link from the stamp it resolves
 * last.
 */
package ru.pelraro.woof.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.avatar.AvatarDrawables;
import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.avatar.AvatarUrls;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.chat.ChatDaoAsync;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.profile.groupchat.AdminListScreen_;
import ru.pelraro.woof.profile.groupchat.MemberListScreen_;
import ru.pelraro.woof.screen.SendTargetScreen;
import ru.pelraro.woof.screen.SendTargetScreen_;
import ru.pelraro.woof.screen.send.SendPresenter;
import ru.pelraro.woof.util.ConnectionUtils;
import ru.pelraro.woof.util.StringUtils;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog_;

@SuppressLint({"ViewConstructor"})
public final class GroupChatProfileScreen_ extends GroupChatProfileScreen implements HasViews, OnViewChangedListener {
    // Set on the first onFinishInflate so that the layout is inflated and the listeners are bound
    // only once.
    private boolean viewInflated = false;
    // Collects this instance as the listener during construction and later delivers onViewChanged
    // once the layout exists.
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private GroupChatProfileScreen_(Context context, UiContact contact, String stamp, GroupChatProfileScreen.LeaveListener listener) {
        super(context, contact, stamp, listener);
        // Making this notifier current lets the next call register this instance with it. The
        // previous notifier is returned and restored at the end of the constructor.
        OnViewChangedNotifier notifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.groupController = ContactsControllerImpl.getInstance(getContext());
        this.avatarLoader = AvatarLoaders.getInstance(getContext());
        this.chatRepository = ChatDaoAsync.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(notifier);
    }

    // The view is built in code rather than inflated from XML, so the framework would not call
    // onFinishInflate. create therefore calls it itself to inflate and bind the layout before
    // handing the screen out.
    public static GroupChatProfileScreen create(Context context, UiContact contact, String stamp, GroupChatProfileScreen.LeaveListener listener) {
        GroupChatProfileScreen_ builder = new GroupChatProfileScreen_(context, contact, stamp, listener);
        builder.onFinishInflate();
        return builder;
    }

    // Same as create; kept as a second entry point with identical arguments.
    public static GroupChatProfileScreen build(Context context, UiContact contact, String stamp, GroupChatProfileScreen.LeaveListener listener) {
        return create(context, contact, stamp, listener);
    }

    @Override
    public final void onFinishInflate() {
        if (!this.viewInflated) {
            this.viewInflated = true;
            inflate(getContext(), R.layout.chat_profile_screen, this);
            this.viewNotifier.notifyViewChanged(this);
        }
        // Runs after the views are bound, so the superclass already sees the fields that
        // onViewChanged filled in.
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    // Every optional button is null-checked before a handler is attached. nameView and avatarView
    // are used unguarded further down, so the layout must contain them.
    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.memberListView = (TextView) hasViews.internalFindViewById(R.id.member_list);
        this.avatarView = (ImageView) hasViews.internalFindViewById(R.id.avatar);
        this.descriptionView = (TextView) hasViews.internalFindViewById(R.id.description);
        this.adminListView = (TextView) hasViews.internalFindViewById(R.id.admin_list);
        this.nameView = (TextView) hasViews.internalFindViewById(R.id.name);
        if (this.memberListView != null) {
            this.memberListView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Pushes the member list for the same contact onto the host's screen stack.
                    GroupChatProfileScreen_.this.host.addScreen(MemberListScreen_.create(GroupChatProfileScreen_.this.getContext(), GroupChatProfileScreen_.this.contact), false);
                }
            });
        }
        View addMemberView = hasViews.internalFindViewById(R.id.add_member);
        if (addMemberView != null) {
            addMemberView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Adding members is not available from here; the button only shows a
                    // coming-soon toast.
                    ViewUtils.showToast(GroupChatProfileScreen_.this.getContext(), R.string.coming_soon);
                }
            });
        }
        View settingsView = hasViews.internalFindViewById(R.id.settings);
        if (settingsView != null) {
            settingsView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SimpleChoiceDialog.Builder builder = new SimpleChoiceDialog.Builder(GroupChatProfileScreen_.this.getContext())
                            .setMessage(R.string.chat_confirm_conference_quit);
                    // The settings button asks the user to confirm leaving the conference. The
                    // listener gets this screen so it can act on the answer.
                    builder.clickListener = new GroupChatProfileScreenLeaveConfirmListener(GroupChatProfileScreen_.this);
                    GroupChatProfileScreen_.this.host.createDialog(SimpleChoiceDialog_.newSimpleChoiceDialog(builder));
                }
            });
        }
        if (this.adminListView != null) {
            this.adminListView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    GroupChatProfileScreen_.this.host.addScreen(AdminListScreen_.create(GroupChatProfileScreen_.this.getContext(), GroupChatProfileScreen_.this.contact), false);
                }
            });
        }
        View shareView = hasViews.internalFindViewById(R.id.share);
        if (shareView != null) {
            shareView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SendTargetScreen sendTargetScreen = SendTargetScreen_.create(GroupChatProfileScreen_.this.getContext());
                    // shareLink is read when the click happens, so it holds the value assigned at
                    // the end of onViewChanged.
                    sendTargetScreen.bindTarget(new ChatSender.TextItem(GroupChatProfileScreen_.this.shareLink), SendPresenter.SendTargetType.TYPE_RECENT);
                    ((ActivityHost) GroupChatProfileScreen_.this.getActivity()).addLifecycleContainer(sendTargetScreen);
                }
            });
        }
        this.nameView.setText(this.contact.getName());
        String sn = this.contact.getKey();
        // The avatar URL is built from the contact key. The third argument says whether that key
        // is a chat id.
        String avatar = AvatarUrls.buildAvatarUrl(sn, true, StringUtils.isChatId(sn), true);
        // A letter drawable derived from the same key serves as the placeholder while the image
        // loads.
        Drawable fallback = AvatarDrawables.drawableForAddress(sn, super.getLetterDrawableParams(), getResources());
        // When offline, no image is requested at all and avatarView is left untouched.
        if (ConnectionUtils.isOnline(getContext())) {
            Glide.with(getContext()).load(avatar).placeholder(fallback).crossFade().into(this.avatarView);
        }
        // The chat info may be null. It is passed to the superclass either way.
        this.chat = this.chatRepository.getChatInfo(this.contact);
        super.setChat(this.chat);
        // A stamp given to create takes priority; the chat's own stamp is used only when none was
        // given and chat info exists.
        if (this.stamp == null && this.chat != null) {
            this.stamp = this.chat.chatInfo.stamp;
        }
        // The share link is the fixed prefix followed by the resolved stamp.
        this.shareLink = "https://chat-app.example/chat/" + this.stamp;
    }
}
