/*
 * When the contact is deleted on the swipe profile screen, the chat screen passed in is removed
 * from the activity host's lifecycle containers.
 */
package ru.pelraro.woof.chat.memechat;

import ru.pelraro.woof.profile.SwipeProfileScreen;

final class MemeChatContactDeletedListener implements SwipeProfileScreen.DeleteListener {
    final MemeChatScreen screen;

    MemeChatContactDeletedListener(final MemeChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onContactDeleted() {
        screen.activityHost.removeLifecycleContainer(screen);
    }
}
