/*
 * ChatContact whose name and contact id live in a separate Contact object, while the chat state
 * stays in the shared ChatInfo.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.dao.ChatInfo;
import ru.pelraro.woof.dao.Contact;

public final class ContactChat extends ChatContact {
    private final Contact contact;

    public ContactChat(ChatInfo chatInfo, Contact contact) {
        super(chatInfo);
        this.contact = contact;
    }

    @Override
    public String getName() {
        return contact.name;
    }

    @Override
    public String getSortKey() {
        // The sort key is the contact's buddyIcon, the same field that setContactId writes.
        return contact.getBuddyIcon();
    }

    @Override
    public void setName(String name) {
        contact.name = name;
    }

    @Override
    public void setContactId(String buddyIcon) {
        contact.buddyIcon = buddyIcon;
    }
}
