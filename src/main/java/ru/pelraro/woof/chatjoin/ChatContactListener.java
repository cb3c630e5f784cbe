/*
 * Registered by AppStorage and reacts only to added contacts. When an added contact's sn ends with
 * "@chat.agent", it asks the store to mark the chat with that sn as dismissed.
 */
package ru.pelraro.woof.chatjoin;

import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.dao.Contact;

final class ChatContactListener implements ContactsComponent.ContactListener {
    final ChatStore chatStore;

    ChatContactListener(ChatStore chatStore) {
        this.chatStore = chatStore;
    }

    @Override
    public final void onContactListChanged() {
    }

    @Override
    public final void onContactAdded(Contact contact) {
        String sn = contact.sn;
        if (sn.endsWith("@chat.agent")) {
            this.chatStore.updateChatBySn(sn, true);
        }
    }

    @Override
    public final void onContactRemoved(Contact contact) {
    }
}
