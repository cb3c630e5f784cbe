/*
 * When the unknown-sender header reports that the sender was added, the chat screen slides that
 * header away and hides its container.
 */
package ru.pelraro.woof.chat.memechat;

import ru.pelraro.woof.chat.UnknownSenderHeader;

final class MemeChatContactAddedListener implements UnknownSenderHeader.UnknownSenderListener {
    final MemeChatScreen screen;

    MemeChatContactAddedListener(final MemeChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onAdd() {
        screen.hideUnknownSenderHeader();
    }
}
