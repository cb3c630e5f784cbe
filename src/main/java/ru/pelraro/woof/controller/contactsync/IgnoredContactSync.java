/*
 * Queues ignore requests by contact key in the ignored-contact table and sends each one with
 * ignoreContact().
 */
package ru.pelraro.woof.controller.contactsync;

import java.util.List;

import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.IgnoredContact;

public class IgnoredContactSync extends ContactSyncQueue<IgnoredContact> {
    public ProtoClient protoSender;
    public DaoManager database;

    public void ignore(String contactKey) {
        // Builds a fresh IgnoredContact on each call. schedule() drops it if the key is already
        // pending and inserts it if its id is 0.
        schedule(new IgnoredContact(contactKey));
    }

    @Override
    List<IgnoredContact> loadContacts() {
        return database.getIgnoredContactDao().query("");
    }

    @Override
    protected void insertContact(IgnoredContact contact) {
        database.getIgnoredContactDao().insert(contact);
    }

    @Override
    protected void deleteContact(IgnoredContact contact) {
        database.getIgnoredContactDao().delete(contact);
    }

    @Override
    final void sendRequest(IgnoredContact contact, ProtoClient.OperationCallback callback) {
        protoSender.ignoreContact(contact.contactSn, callback);
    }
}
