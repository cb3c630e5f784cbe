/*
 * Contact entry identified by its contact string, exposing the row id and that string as the
 * SyncableContact key.
 */
package ru.pelraro.woof.dao;

import ru.pelraro.woof.controller.contactsync.SyncableContact;

public class IgnoredContact implements SyncableContact {

    /**
     * Package-private so the DAO can fill it; stays 0 until stored.
     */
    long id;

    public String contactSn;

    public IgnoredContact() {}

    public IgnoredContact(String sn) {
        this.contactSn = sn;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final String getContactKey() {
        return contactSn;
    }

    @Override
    public String toString() {
        return "IgnoredContact{" +
            "contactSn='" + contactSn + '\'' +
            '}';
    }
}
