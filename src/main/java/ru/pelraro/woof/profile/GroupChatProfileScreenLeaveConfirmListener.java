/*
 * Handles the leave-confirmation dialog of a group chat profile. The positive button asks
 * groupController to remove the chat contact, with GroupChatProfileScreenLeaveCallback run through
 * an async wrapper, and every button closes the dialog.
 */
package ru.pelraro.woof.profile;

import android.content.DialogInterface;

import ru.pelraro.woof.util.CallbackHolder;

final class GroupChatProfileScreenLeaveConfirmListener implements android.content.DialogInterface.OnClickListener {

    final GroupChatProfileScreen screen;

    GroupChatProfileScreenLeaveConfirmListener(GroupChatProfileScreen groupchatprofilescreen) {
        screen = groupchatprofilescreen;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // -1 is the positive button: leave the conference
        if (i == -1) {
            // The returned subscription joins the screen's subscriptions, so onDetach unregisters
            // it.
            screen.subscriptions.add(screen.groupController.removeContact(screen.contact, CallbackHolder.createAsync(ru.pelraro.woof.controller.contacts.ChatSessionController.ActionCallback.class, new GroupChatProfileScreenLeaveCallback(screen))));
        }
        dialoginterface.dismiss();
    }
}
