package ru.pelraro.woof.controller.contactsync;

/**
 * Contact capable of entering synchronization pipeline
 *
 * @see ContactSyncQueue
 */
public interface SyncableContact {
    /**
     * Key identifying the contact
     */
    String getContactKey();

    /**
     * Application table id, used to distinguish unsaved contacts
     */
    long getId();
}
