/*
 * Caches PhoneContact rows in memory, keyed by their phoneNumber field, which queueAdd fills with
 * the buddy's aimId. reloadContacts rebuilds the table from the DAO and swaps it in. A
 * PhoneContactTransaction collects adds and removes checked against the cache, and commit writes
 * them to the DAO before changing the table. Table swaps and entry changes take the write lock,
 * and lookups take the read lock.
 */
package ru.pelraro.woof.controller.contacts;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.pelraro.jproto.wim.dto.response.events.Buddy;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.PhoneContact;

public class PhoneContactCache {
    public DaoManager daoProvider;

    final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
    Map<String, PhoneContact> phoneContactsByAimId = new HashMap<>();

    public void reloadContacts() {
        // The full table is read and the new map built before locking, so the write lock covers
        // only the reference swap. Rows sharing a phoneNumber keep the last one read.
        final List<PhoneContact> all = daoProvider.getPhoneContactDao().query("");
        Map<String, PhoneContact> newTable = new HashMap<>();
        for (PhoneContact contact : all) {
            newTable.put(contact.phoneNumber, contact);
        }

        // Swap in the freshly loaded table under the write lock
        Map<String, PhoneContact> removedTable = phoneContactsByAimId;
        cacheLock.writeLock().lock();
        try {
            phoneContactsByAimId = newTable;
        } finally {
            cacheLock.writeLock().unlock();
        }
        removedTable.keySet().removeAll(newTable.keySet());
    }

    /**
     * Holds pending changes: nothing reaches the DAO or the cache until commit, and commit empties
     * both sets so the transaction can be reused.
     */
    public final class PhoneContactTransaction {
        Set<PhoneContact> addedContacts = new HashSet<>();
        Set<PhoneContact> removedContacts = new HashSet<>();

        public final void removeBuddy(final Buddy item) {
            queueRemove(this, item);
        }

        public final void commit() {
            if (!removedContacts.isEmpty()) {
                // Removals go first, and any queued addition equal to a removed contact is
                // dropped, so one commit does not delete and re-insert it.
                addedContacts.removeAll(removedContacts);
                daoProvider.getPhoneContactDao().delete(removedContacts);
                final PhoneContactCache phoneContactCache = PhoneContactCache.this;
                Set<PhoneContact> removedContacts = this.removedContacts;
                cacheLock.writeLock().lock();
                try {
                    for (PhoneContact contact : removedContacts) {
                        phoneContactCache.phoneContactsByAimId.remove(contact.phoneNumber);
                    }
                } finally {
                    cacheLock.writeLock().unlock();
                }
            }
            if (!addedContacts.isEmpty()) {
                daoProvider.getPhoneContactDao().insert(addedContacts);
                final PhoneContactCache phoneContactCache = PhoneContactCache.this;
                Set<PhoneContact> addedContacts = this.addedContacts;
                cacheLock.writeLock().lock();
                try {
                    for (PhoneContact contact : addedContacts) {
                        phoneContactCache.phoneContactsByAimId.put(contact.phoneNumber, contact);
                    }
                } finally {
                    cacheLock.writeLock().unlock();
                }
            }
            // If a DAO call throws, these clears are skipped and the cache keeps its earlier
            // entries for the failed step.
            removedContacts.clear();
            addedContacts.clear();
        }
    }

    public final PhoneContactTransaction beginTransaction() {
        return new PhoneContactTransaction();
    }

    public void queueAdd(PhoneContactTransaction transaction, final Buddy item) {
        // Only a buddy whose aimId is not already cached is queued, as a new PhoneContact carrying
        // its display name.
        if (getContactByAimId(item.aimId) == null) {
            PhoneContact phoneContact = new PhoneContact();
            phoneContact.name = item.getDisplayName();
            phoneContact.phoneNumber = item.aimId;
            transaction.addedContacts.add(phoneContact);
        }
    }

    void queueRemove(PhoneContactTransaction transaction, final Buddy item) {
        PhoneContact phoneContact = getContactByAimId(item.aimId);
        // A buddy missing from the cache is ignored, so only stored rows are queued for deletion.
        if (phoneContact != null)
            transaction.removedContacts.add(phoneContact);
    }

    private PhoneContact getContactByAimId(String aimId) {
        // An empty or null id returns null without taking the lock.
        if (TextUtils.isEmpty(aimId)) {
            return null;
        }
        cacheLock.readLock().lock();
        try {
            return phoneContactsByAimId.get(aimId);
        } finally {
            cacheLock.readLock().unlock();
        }
    }
}
