/*
 * Keeps an in-memory multimap from sn to phone-number records, filled from the phone-number DAO
 * and kept in step when records are deleted from the store. PhoneNumberDiff compares a login's
 * cached numbers with an incoming list and collects records to add and to remove, without changing
 * the cache or the store. Reads and writes of the multimap synchronize on the cache instance.
 */
package ru.pelraro.woof.controller.contacts;

import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SetMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.PhoneNumberQueries;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.PhoneNumber;

public class PhoneNumberCache {
    /**
     * Hash keys with hash-set values: one sn maps to many records, and putting an equal record
     * twice keeps one.
     */
    public final SetMultimap<String, PhoneNumber> phoneNumberCache = MultimapBuilder.hashKeys().hashSetValues().build();
    public DaoManager contactsStore;

    /**
     * Adds every record the query returns under its sn. Nothing is cleared first, so repeated
     * loads merge into what is already cached.
     */
    void loadPhoneNumbers() {
        List<PhoneNumber> allNumbers = contactsStore.getPhoneNumberDao().query("");
        if (!allNumbers.isEmpty()) {
            synchronized (this) {
                for (PhoneNumber phoneNumber : allNumbers) {
                    phoneNumberCache.put(phoneNumber.sn, phoneNumber);
                }
            }
        }
    }

    /**
     * Each updatePhoneNumbers call adds to the same two sets, so one diff can gather changes for
     * several logins.
     */
    public final class PhoneNumberDiff {
        public final Set<PhoneNumber> addedNumbers = new HashSet<>();
        public final Set<PhoneNumber> removedNumbers = new HashSet<>();

        PhoneNumberDiff() {}

        private static void markRemoved(PhoneNumberDiff phoneNumberDiff, PhoneNumber phoneNumber) {
            phoneNumberDiff.removedNumbers.add(phoneNumber);
        }

        /**
         * Both lists empty does nothing. An empty cache with incoming numbers adds every incoming
         * number, and an empty incoming list marks every cached record removed. Otherwise, cached
         * records missing from the incoming list are marked removed and incoming numbers not
         * cached are added: cached [A, B] with incoming [B, C] removes A and adds C.
         */
        public final void updatePhoneNumbers(String login, List<String> incomingNumbers) {
            List<PhoneNumber> actualNumbers = getPhoneNumbers(login);
            if (!(actualNumbers.isEmpty() && incomingNumbers.isEmpty())) {
                if (!incomingNumbers.isEmpty() || actualNumbers.isEmpty()) {
                    if (actualNumbers.isEmpty() && !incomingNumbers.isEmpty()) {
                        collectNewPhoneNumbers(login, incomingNumbers, this);
                        return;
                    }
                    // Turns cached records into their number strings; a null record becomes an
                    // empty string.
                    Collection numbersAsString = com.google.common.collect.Collections2.transform(actualNumbers, new com.google.common.base.Function() {
                        @Override
                        public final Object apply(Object o) {
                            PhoneNumber phoneNumber = (PhoneNumber) o;
                            if (phoneNumber == null) {
                                return "";
                            }
                            return phoneNumber.phoneNumber;
                        }
                    });
                    if (!incomingNumbers.equals(numbersAsString)) {
                        for (PhoneNumber actualNumber : actualNumbers) {
                            if (!incomingNumbers.contains(actualNumber.phoneNumber)) {
                                markRemoved(this, actualNumber);
                            }
                        }
                        // Mutates the caller's list, so it must be modifiable. Afterwards it holds
                        // only numbers that were not cached.
                        incomingNumbers.removeAll(numbersAsString);
                        collectNewPhoneNumbers(login, incomingNumbers, this);
                        return;
                    }
                    return;
                }
                for (PhoneNumber actualNumber : actualNumbers) {
                    markRemoved(this, actualNumber);
                }
            }
        }

    }

    /**
     * Builds new records carrying only the number and sn; they are neither stored nor cached here.
     */
    static void collectNewPhoneNumbers(String login, List<String> phoneNumbers, PhoneNumberDiff diff) {
        for (String phone : phoneNumbers) {
            PhoneNumber phonenumber = new PhoneNumber();
            phonenumber.phoneNumber = phone;
            phonenumber.sn = login;
            diff.addedNumbers.add(phonenumber);
        }
    }

    /**
     * Copies under the lock so callers can iterate without holding it. An sn with no entries gives
     * an empty list.
     */
    final List<PhoneNumber> getPhoneNumbers(String s) {
        List<PhoneNumber> phoneNumbers = new ArrayList<>();
        synchronized (this) {
            Collection<PhoneNumber> collection = phoneNumberCache.get(s);
            phoneNumbers.addAll(collection);
        }
        return phoneNumbers;
    }

    /**
     * Looks up the contact's records in the store rather than the cache, deletes them there, then
     * drops the same records from the cache. Nothing happens when the store has none.
     */
    void removeContactPhoneNumbers(Contact contact) {
        PhoneNumberQueries numbersStore = contactsStore.getPhoneNumberQueries();
        List<PhoneNumber> phoneNumbers = numbersStore.findBySn(contact.sn);
        if (!phoneNumbers.isEmpty()) {
            contactsStore.getPhoneNumberDao().delete(phoneNumbers);
            removePhoneNumbers(phoneNumbers);
        }
    }

    /**
     * Each record is removed under its own sn by equality, so a record not equal to a cached one
     * leaves the cache unchanged.
     */
    public final void removePhoneNumbers(Collection<PhoneNumber> collection) {
        synchronized (this) {
            for (PhoneNumber contactNumber : collection) {
                phoneNumberCache.remove(contactNumber.sn, contactNumber);
            }
        }
    }
}
