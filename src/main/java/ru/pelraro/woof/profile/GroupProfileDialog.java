/*
 * Holds the group chat profile logic on top of BaseProfileDialog. A subclass supplies the views
 * and collaborators and then calls bindProfile, which renders chatState.groupInfo and enables
 * editing only for the creator. Clicks route to small methods here. The settings menu turns each
 * choice into a GroupMenuAction whose execute calls back into the dialog. Edits are not saved as
 * they happen: the avatar bitmap arrives through the shared ChannelEditor, and
 * onDetachedFromWindow copies changed name and about text into that editor and calls update().
 * Button visibility and menu contents both follow whether the group's sn is in blockController's
 * contact list.
 */
package ru.pelraro.woof.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import life.o.R;

import ru.pelraro.woof.chat.model.ChangeLinkArgs;
import ru.pelraro.woof.chat.model.ChatKey;
import ru.pelraro.woof.controller.contacts.ContactOperations;
import ru.pelraro.woof.controller.groupchat.ChannelEditor;
import ru.pelraro.woof.screen.AvatarChoiceScreen;
import ru.pelraro.woof.screen.AvatarChoiceScreen_;
import ru.pelraro.woof.util.BitmapUtils;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.RoundedBitmapDrawable;
import ru.pelraro.woof.widget.buttons.DialogButton;
import ru.pelraro.woof.widget.dialog.ChoiceDialog;
import ru.pelraro.woof.widget.dialog.ChoiceDialog_;
import ru.pelraro.woof.widget.dialog.MenuChoiceItem;
import ru.pelraro.woof.widget.dialog.MenuChoiceItemCritical_;
import ru.pelraro.woof.widget.dialog.MenuChoiceItem_;

/**
 * Profile dialog of a group chat: shows its name, description and member counts,
 * lets the creator edit them and the avatar, and offers block, report, close and leave actions.
 */
@SuppressLint("ViewConstructor")
public class GroupProfileDialog extends BaseProfileDialog {

    View chatButton;

    ImageView notificationIcon;

    View snapButton;

    EditText aboutEdit;

    TextView userCountView;

    TextView adminsCountView;

    DialogButton addButton;

    EditText nameEdit;

    /**
     * Used here only for hasContact checks on the group's sn. Those checks decide both the menu
     * items and which buttons are visible.
     */
    ContactOperations blockController;

    ImageView avatarView;

    /**
     * Collects the group's pending name and about edits. bindProfile sets its sn, and
     * onDetachedFromWindow calls update() on it.
     */
    public ChannelEditor profileEditor;

    final void openChat() {
        actionListener.openChat();
    }

    final void openSnapViewer() {
        openCamera();
    }

    final void showSettingsMenu() {
        // Membership is read when the menu opens, so a change made while the menu is showing is
        // not reflected until it is reopened.
        boolean isChannelInList = blockController.hasContact(chatState.groupInfo.sn);
        final ChoiceDialog<GroupMenuAction> contactChoiceDialog = ChoiceDialog_.create(getContext());
        contactChoiceDialog.setTitle(chatState.groupInfo.name);
        // A group in the contact list gets BLOCK, REPORT, CLOSE and LEAVE; any other group gets
        // only REPORT.
        List<MenuChoiceItem<GroupMenuAction>> items = isChannelInList ? getItemsForGroupChat() : getItemsForUnknowGroupChat() ;
        contactChoiceDialog.setItems(items);
        contactChoiceDialog.setListener(new ChoiceDialog.ChoiceListener<GroupMenuAction>() {
            @Override
            public void onChoice(final ChoiceDialog<GroupMenuAction> dialog, MenuChoiceItem<GroupMenuAction> contactChoiceItem) {
                // Closes the menu first, then dispatches to the chosen enum constant's execute
                // with this dialog as its target.
                dialog.cancel();
                contactChoiceItem.getItemId().execute(GroupProfileDialog.this);
            }
        });
        activity.showDialog(contactChoiceDialog);
    }

    final void showMembers() {
        openMemberList();
    }

    final void changeAvatar() {
        // Only the creator may change the avatar; for anyone else the tap is ignored. The editor
        // is handed to the screen, and a bitmap it reports reaches avatarView through the listener
        // set in bindProfile.
        if (chatState.groupInfo.creator) {
            AvatarChoiceScreen scr = AvatarChoiceScreen_.create(getContext(), AvatarChoiceScreen.Mode.GROUP_CHAT);
            scr.setUpdatingData(profileEditor);
            activity.showScreen(scr);
            hideKeyboards();
        }
    }

    final void shareGroup() {
        share();
    }

    final void showAdmins() {
        openAdminList();
    }

    public GroupProfileDialog(Context context, ChatKey chatKey) {
        super(context, chatKey);
    }

    /**
     * Must run after the views and profileEditor are assigned. onChatLoaded fills the fields first
     * because the about check below reads the text it sets.
     */
    final void bindProfile() {
        onChatLoaded();

        if (chatState.groupInfo.creator) {
            nameEdit.setEnabled(true);
            aboutEdit.setEnabled(true);
        } else {
            // For a non-creator whose group has a null or empty about, the about field is hidden.
            // INVISIBLE still keeps its space in the layout.
            if (aboutEdit.getText().toString().isEmpty()) {
                aboutEdit.setVisibility(View.INVISIBLE);
            }
        }

        // Points the editor at this group so that a later update() applies to it.
        profileEditor.sn = chatState.groupInfo.sn;
        profileEditor.setBitmapListener(new ChannelEditor.BitmapListener() {
            @Override
            public void onBitmapChanged(Bitmap bitmap, Rect rect) {
                // Crops the reported bitmap to the given rect before showing it as a rounded
                // drawable.
                Bitmap private_bitmap = BitmapUtils.crop(bitmap, rect);
                avatarView.setImageDrawable(new RoundedBitmapDrawable(private_bitmap));
            }
        });
    }

    @Override
    protected final void onChatLoaded() {

        bindAvatar(avatarView);
        updateButtons();

        // The starting icon reflects the current mute state.
        int idIconResource = isMuted() ? R.drawable.ic_notifications_off : R.drawable.ic_notifications;
        notificationIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), idIconResource));
        notificationIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the mute state on each tap rather than using a captured value, so every
                // tap toggles from whatever state is current.
                if (isMuted()) {
                    unmuteNotifications();
                    notificationIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_notifications));
                } else {
                    muteNotifications();
                    notificationIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_notifications_off));
                }
            }
        });

        ViewUtils.setText(userCountView, ViewUtils.formatCount(chatState.groupInfo.membersCount));
        // adminsCount is narrowed to int before it is formatted.
        ViewUtils.setText(adminsCountView, ViewUtils.formatCount((int) chatState.groupInfo.adminsCount));
        // The edit fields start from the stored values, and onDetachedFromWindow compares against
        // those stored values to detect changes.
        nameEdit.setText(chatState.groupInfo.name);
        aboutEdit.setText(chatState.groupInfo.about);
    }

    /**
     * Shows the notification, chat and snap buttons for a chat that is in the contact list,
     * otherwise only the add button.
     */
    private void updateButtons() {
        boolean isChannelInList = blockController.hasContact(chatState.groupInfo.sn);

        ViewUtils.setVisible(notificationIcon, isChannelInList);
        ViewUtils.setVisible(chatButton, isChannelInList);
        ViewUtils.setVisible(snapButton, isChannelInList);

        ViewUtils.setVisible(addButton, !isChannelInList);
    }

    private List<MenuChoiceItem<GroupMenuAction>> getItemsForUnknowGroupChat() {
        List<MenuChoiceItem<GroupMenuAction>> items = new ArrayList<MenuChoiceItem<GroupMenuAction>>(1);
        items.add(GroupMenuAction.REPORT.createMenuItem(getContext()));

        return items;
    }

    private List<MenuChoiceItem<GroupMenuAction>> getItemsForGroupChat() {
        List<MenuChoiceItem<GroupMenuAction>> items = new ArrayList<MenuChoiceItem<GroupMenuAction>>(4);
        items.add(GroupMenuAction.BLOCK.createMenuItem(getContext()));
        items.add(GroupMenuAction.REPORT.createMenuItem(getContext()));
        items.add(GroupMenuAction.CLOSE.createMenuItem(getContext()));
        items.add(GroupMenuAction.LEAVE.createMenuItem(getContext()));

        return items;
    }

    @Override
    protected final void onContactRemoved() {
        actionListener.onChatRemoved();
    }

    @Override
    protected final void setChatState(ChangeLinkArgs headerInfo) {
        updateButtons();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clears the listener so the editor no longer holds a callback into this detached view.
        profileEditor.setBitmapListener(null);

        String name = nameEdit.getText().toString();
        String about = aboutEdit.getText().toString();

        // An empty name is never applied. For example, a name of "" gives false, while "Cats"
        // against a stored "Dogs" gives true.
        boolean isNameChanged = !TextUtils.isEmpty(name) && !TextUtils.equals(name, chatState.groupInfo.name);
        // The about text may be cleared. A stored "hi" with empty text counts as a change, while a
        // stored null with empty text does not.
        boolean isAboutChanged = (chatState.groupInfo.about != null && !TextUtils.equals(about, chatState.groupInfo.about))
                || (chatState.groupInfo.about == null && !TextUtils.isEmpty(about));

        if (isNameChanged) profileEditor.name = name;
        if (isAboutChanged) profileEditor.about = about;
        // update() runs on every detach, whether or not either field was set just above.
        profileEditor.update();

        hideKeyboards();
    }

    private void hideKeyboards(){
        ViewUtils.hideKeyboard(nameEdit);
        ViewUtils.hideKeyboard(aboutEdit);
    }

    /**
     * Each constant carries its label resource and its action. The menu item stores the constant,
     * so onChoice can call execute directly.
     */
    private enum GroupMenuAction {
        BLOCK(R.string.groupchat_setting_block) {
            @Override
            final void execute(GroupProfileDialog dlg) {
                dlg.block();
            }
        },

        REPORT(R.string.groupchat_setting_report) {
            @Override
            final void execute(GroupProfileDialog dlg) {
                dlg.reportAbuse();
            }
        },

        CLOSE(R.string.groupchat_setting_close) {
            @Override
            final void execute(GroupProfileDialog dlg) {
                dlg.hide();
            }
        },

        LEAVE(R.string.groupchat_setting_leave) {
            @Override
            final void execute(GroupProfileDialog dlg) {
                dlg.removeContact();
            }

            // Only LEAVE overrides this, so it is the one item built as a critical menu item.
            @Override
            protected final boolean isCritical() {
                return true;
            }
        };

        private final int textRes;

        GroupMenuAction(int textRes) {
            this.textRes = textRes;
        }

        abstract void execute(GroupProfileDialog subject);

        final MenuChoiceItem<GroupMenuAction> createMenuItem(Context context) {
            // Critical constants get a MenuChoiceItemCritical_ and all the others get a plain
            // MenuChoiceItem_, both with the same constant and label.
            return isCritical() ? MenuChoiceItemCritical_.create(context, this, textRes) : MenuChoiceItem_.create(context, this, textRes);
        }

        protected boolean isCritical() {
            return false;
        }
    }
}
