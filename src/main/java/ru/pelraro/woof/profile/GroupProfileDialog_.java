/*
 * Builds a GroupProfileDialog that is ready to show. The private constructor assigns the parent's
 * collaborators from getInstance(Context) accessors while this instance's OnViewChangedNotifier is
 * current. create() then runs onFinishInflate, which inflates groupchat_profile_dialog. Inflation
 * makes the notifier call onViewChanged, which looks up the layout's children, wires each click to
 * a parent method, and finally calls init() and then bindProfile(). The add button follows the
 * group through chatSessionProvider and keeps the returned subscription in the parent's
 * subscriptions.
 */
package ru.pelraro.woof.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarBinderFactory;
import ru.pelraro.woof.chat.model.ChatDataSourceFactory;
import ru.pelraro.woof.chat.model.ChatKey;
import ru.pelraro.woof.controller.contacts.BlockListController;
import ru.pelraro.woof.controller.contacts.ChannelControllerFactory;
import ru.pelraro.woof.controller.contacts.FormatterFactory;
import ru.pelraro.woof.controller.groupchat.ChannelEditorFactory;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.spam.AbuseReporterFactory;
import ru.pelraro.woof.service.FollowServiceProvider;
import ru.pelraro.woof.storage.ContactRepository;
import ru.pelraro.woof.widget.buttons.DialogButton;

@SuppressLint("ViewConstructor")
public final class GroupProfileDialog_
        extends GroupProfileDialog
        implements HasViews, OnViewChangedListener {
    /**
     * Ensures the layout is inflated and the views are bound on the first onFinishInflate call
     * only.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    private GroupProfileDialog_(Context context, ChatKey channelKey) {
        super(context, channelKey);
        // This instance's notifier is current only until the end of the constructor, so only
        // listeners registered in between attach to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        avatarLoader = AvatarBinderFactory.getInstance(getContext());
        chatSessionProvider = FollowServiceProvider.getInstance(getContext());
        contactResolver = FormatterFactory.getInstance(getContext());
        chatRepository = ChatDataSourceFactory.getInstance(getContext());
        recentsController = RecentsController.getInstance(getContext());
        muteStore = ContactRepository.getInstance(getContext());
        abuseReporter = AbuseReporterFactory.getInstance(getContext());
        contactController = ChannelControllerFactory.getInstance(getContext());
        // blockController and profileEditor are the group-specific collaborators that bindProfile,
        // updateButtons and the settings menu read. They are assigned before create() binds the
        // views.
        blockController = BlockListController.getInstance(getContext());
        profileEditor = ChannelEditorFactory.getInstance(getContext());
        // Puts back the notifier that was current before construction.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Constructs the dialog and immediately inflates and binds it, so callers receive a fully
     * wired view.
     */
    public static GroupProfileDialog create(Context context, ChatKey channelKey) {
        GroupProfileDialog_ dialog_ = new GroupProfileDialog_(context, channelKey);
        dialog_.onFinishInflate();
        return dialog_;
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.groupchat_profile_dialog, this);
            // Dispatches onViewChanged now that the inflated children can be found.
            viewHelper.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A wrong type argument surfaces as a ClassCastException at the caller's
        // assignment.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // An id that is missing from the layout leaves its field null, and each listener block
        // below checks for null before attaching.
        chatButton = hasViews.internalFindViewById(R.id.groupchat_profile_dialog_chat);
        aboutEdit = (EditText) hasViews.internalFindViewById(R.id.groupchat_profile_dialog_about);
        userCountView = (TextView) hasViews.internalFindViewById(R.id.groupchat_profile_dialog_user_count);
        avatarView = (ImageView) hasViews.internalFindViewById(R.id.groupchat_profile_dialog_icon);
        addButton = (DialogButton) hasViews.internalFindViewById(R.id.groupchat_profile_dialog_add);
        snapButton = hasViews.internalFindViewById(R.id.groupchat_profile_dialog_snap);
        adminsCountView = (TextView) hasViews.internalFindViewById(R.id.groupchat_profile_dialog_admins_count);
        nameEdit = (EditText) hasViews.internalFindViewById(R.id.groupchat_profile_dialog_name);
        notificationIcon = (ImageView) hasViews.internalFindViewById(R.id.groupchat_profile_dialog_notification);
        if (chatButton!= null) {
            chatButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupProfileDialog_.this.openChat();
                }
            });
        }
        if (snapButton!= null) {
            snapButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupProfileDialog_.this.openSnapViewer();
                }
            });
        }
        View view_groupchat_profile_dialog_settings = hasViews.internalFindViewById(R.id.groupchat_profile_dialog_settings);
        if (view_groupchat_profile_dialog_settings!= null) {
            view_groupchat_profile_dialog_settings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupProfileDialog_.this.showSettingsMenu();
                }
            });
        }
        if (userCountView!= null) {
            userCountView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupProfileDialog_.this.showMembers();
                }
            });
        }
        if (avatarView!= null) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tap is forwarded, and changeAvatar itself ignores anyone who is not
                    // the creator.
                    GroupProfileDialog_.this.changeAvatar();
                }
            });
        }
        View view_groupchat_profile_dialog_sharing = hasViews.internalFindViewById(R.id.groupchat_profile_dialog_sharing);
        if (view_groupchat_profile_dialog_sharing!= null) {
            view_groupchat_profile_dialog_sharing.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupProfileDialog_.this.shareGroup();
                }
            });
        }
        if (adminsCountView!= null) {
            adminsCountView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupProfileDialog_.this.showAdmins();
                }
            });
        }
        if (addButton!= null) {
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseProfileDialog dialog = GroupProfileDialog_.this;
                    // Calls follow() with chatKey and a BaseProfileDialog$3 built on this dialog.
                    // The returned subscription is added to subscriptions alongside the dialog's
                    // others.
                    dialog.subscriptions.add(dialog.chatSessionProvider.follow(dialog.chatKey, new BaseProfileDialog$3(dialog)));
                }
            });
        }
        // Runs after every field is looked up, so bindProfile finds nameEdit, aboutEdit,
        // avatarView and profileEditor already set.
        init();
        bindProfile();
    }

}
