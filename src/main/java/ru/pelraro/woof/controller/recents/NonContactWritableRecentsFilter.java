package ru.pelraro.woof.controller.recents;

import ru.pelraro.woof.chat.ChatInfo;
import ru.pelraro.woof.chat.ChatRole;
import ru.pelraro.woof.store.ChatStore;

/**
 * Passes recents that are not contacts and whose chat is either unknown or not read-only.
 */
public class NonContactWritableRecentsFilter extends RecentsFilter {
    public ChatStore chats;

    @Override
    public boolean apply(Object t) {
        UiRecent r = (UiRecent) t;
        boolean c = contacts.findContact(r.recent.sn) == null; // c - means "true" if sn isn't in contacts
        ChatInfo chat = chats.getChat(r.recent.sn);
        // An unknown chat counts as writable.
        boolean ro = (chat == null || chat.getRole() != ChatRole.readonly); // ro = not read only
        return c && ro;
    }
}
