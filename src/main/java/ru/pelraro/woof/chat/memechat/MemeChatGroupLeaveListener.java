/*
 * Leaving the group from its profile screen removes the chat screen passed in from the activity
 * host's lifecycle containers.
 */
package ru.pelraro.woof.chat.memechat;

import ru.pelraro.woof.profile.GroupChatProfileScreen;

final class MemeChatGroupLeaveListener implements GroupChatProfileScreen.LeaveListener {
    final MemeChatScreen screen;

    MemeChatGroupLeaveListener(final MemeChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onLeave() {
        screen.activityHost.removeLifecycleContainer(screen);
    }
}
