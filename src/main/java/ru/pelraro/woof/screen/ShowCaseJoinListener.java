/*
 * After the user joins a showcase chat, opens it through the screen's host, unless the chat has
 * flag 16 and the user's role is not admin, in which case nothing opens.
 */
package ru.pelraro.woof.screen;

import ru.pelraro.woof.chat.MemberRole;
import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.chatjoin.LiveChatJoinController;

final class ShowCaseJoinListener extends LiveChatJoinController.JoinListener {
    final Chat chat;
    final ShowCaseScreen screen;

    ShowCaseJoinListener(ShowCaseScreen screen, Chat chat) {
        this.screen = screen;
        this.chat = chat;
    }

    @Override
    public final void onJoined() {
        boolean open;
        if (!this.chat.hasFlag(16) || this.chat.getRole() == MemberRole.admin) {
            open = true;
        } else {
            open = false;
        }
        if (open) {
            this.screen.host.addContact(this.chat);
        }
    }
}
