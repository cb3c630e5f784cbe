/*
 * Queues chat-hide requests, each made of a contact key and a last processed message id. It stores
 * them in the hidden-contact table and sends each one with hideChat().
 */
package ru.pelraro.woof.controller.contactsync;

import java.util.List;

import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.HiddenContact;

public class HiddenContactSync extends ContactSyncQueue<HiddenContact> {
    public ProtoClient protoSender;
    public DaoManager database;

    public void hide(String contactKey, long lastProcessedMessageId) {
        HiddenContact existingContact = pending.get(contactKey);
        // Example: with id 50 queued, hide(key, 40) and hide(key, 50) are dropped. hide(key, 60)
        // removes and deletes the 50 entry and schedules a new contact with 60.
        if (existingContact != null && existingContact.lastMessageId >= lastProcessedMessageId) {
            log("contact {} already hidden", contactKey);
        } else {
            // When a smaller id is queued, the queued contact is replaced so that schedule()
            // queues the newer id.
            if (existingContact != null) {
                pending.remove(contactKey);
                deleteContact(existingContact);
            }
            schedule(new HiddenContact(contactKey, lastProcessedMessageId));
        }
    }

    @Override
    List<HiddenContact> loadContacts() {
        return database.getHiddenContactDao().query("");
    }

    @Override
    protected void insertContact(HiddenContact contact) {
        database.getHiddenContactDao().insert(contact);
    }

    @Override
    protected void deleteContact(HiddenContact contact) {
        database.getHiddenContactDao().delete(contact);
    }

    @Override
    final void sendRequest(HiddenContact contact, ProtoClient.OperationCallback callback) {
        // The server receives the contact's contactSn and the lastMessageId kept with it.
        protoSender.hideChat(contact.contactSn, contact.lastMessageId, callback);
    }
}
