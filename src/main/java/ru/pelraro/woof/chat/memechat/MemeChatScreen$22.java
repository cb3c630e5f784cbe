package ru.pelraro.woof.chat.memechat;

import ru.pelraro.woof.profile.GroupChatProfileScreen;

/**
 * Closing the group chat profile also closes this chat screen.
 */
final class MemeChatScreen$22 implements GroupChatProfileScreen.LeaveListener {
    final MemeChatScreen screen;

    MemeChatScreen$22(final MemeChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onLeave() {
        screen.activityHost.removeLifecycleContainer(screen);
    }
}
