/*
 * Rejecting the unknown sender from the chat's header removes the whole chat screen passed in from
 * the activity host's lifecycle containers.
 */
package ru.pelraro.woof.chat.memechat;

import ru.pelraro.woof.chat.UnknownSenderHeader;

final class MemeChatContactRejectListener implements UnknownSenderHeader.UnknownSenderCloseListener {
    final MemeChatScreen screen;

    MemeChatContactRejectListener(final MemeChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onReject() {
        screen.activityHost.removeLifecycleContainer(screen);
    }
}
