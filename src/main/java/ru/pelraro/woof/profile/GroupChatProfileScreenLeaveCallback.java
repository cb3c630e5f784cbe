/*
 * Finishes a leave request for a group chat profile. On success the screen is removed from its
 * host and the optional leaveListener is told; on failure a contact_remove_error toast is shown
 * and the screen stays open.
 */
package ru.pelraro.woof.profile;

import life.o.R;

import ru.pelraro.woof.util.ViewUtils;

final class GroupChatProfileScreenLeaveCallback implements ru.pelraro.woof.controller.contacts.ChatSessionController.ActionCallback {

    final GroupChatProfileScreen screen;

    GroupChatProfileScreenLeaveCallback(GroupChatProfileScreen groupchatprofilescreen) {
        screen = groupchatprofilescreen;
    }

    @Override
    public final void onSuccess() {
        screen.host.removeLifecycleContainer(screen);
        if (screen.leaveListener != null) {
            screen.leaveListener.onLeave();
        }
    }

    @Override
    public final void onError() {
        ViewUtils.showToast(screen.getContext(), R.string.contact_remove_error);
    }
}
