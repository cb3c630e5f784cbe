/*
 * Pairs a contact's sn with a last message id and exposes them through SyncableContact, with
 * contactSn as the key and the package-private id, 0 until set, as getId.
 */
package ru.pelraro.woof.dao;

import ru.pelraro.woof.controller.contactsync.SyncableContact;

public class HiddenContact implements SyncableContact {
    long id;
    public String contactSn;
    public long lastMessageId;

    public HiddenContact() {
    }

    public HiddenContact(String contactSn, long lastMessageId) {
        this.contactSn = contactSn;
        this.lastMessageId = lastMessageId;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final String getContactKey() {
        return contactSn;
    }

    /**
     * Leaves out id, so two objects with different ids but the same fields print the same text.
     */
    @Override
    public String toString() {
        return "HiddenContact{" +
                "contactSn='" + contactSn + '\'' +
                ", lastMessageId=" + lastMessageId +
                '}';
    }
}
