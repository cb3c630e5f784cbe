package ru.pelraro.woof.controller.recents;

import ru.pelraro.woof.chat.MemberRole;
import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.chatjoin.ChatStore;

/**
 * Passes recents that are not contacts and whose chat is either unknown or not read-only.
 */
public class NonContactWritableRecentsFilter extends RecentsFilter {
    public ChatStore chats;

    @Override
    public boolean apply(UiRecent r) {
        boolean c = contacts.findContact(r.recent.sn) == null; // c - means "true" if sn isn't in contacts
        Chat chat = chats.getChatBySn(r.recent.sn);
        // An unknown chat counts as writable.
        boolean ro = (chat == null || chat.getRole() != MemberRole.readonly); // ro = not read only
        return c && ro;
    }
}
