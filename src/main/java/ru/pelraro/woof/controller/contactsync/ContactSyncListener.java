package ru.pelraro.woof.controller.contactsync;

/**
 * Receives a call after a contact's server request succeeded and it was removed from the queue and
 * the database.
 */
public interface ContactSyncListener {
    /**
     * @param contactKey Notifies that synchronization for
     *                   this contact successfully completed.
     */
    void onContactSynced(String contactKey);
}
