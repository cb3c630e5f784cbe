/*
 * Builds the invite candidates from the cached search results and the stored phone book.
 * loadContacts takes the cached results, clears the cache, then fetches phone contacts and phone
 * numbers. mergeContacts keys the candidates by phone and drops every phone that has a stored
 * PhoneNumber. deliver hands the remaining values to the callback, and a subclass may override
 * these steps to change threads.
 */
package ru.pelraro.woof.screen.invite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.woof.controller.contacts.ContactsLoader;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.PhoneContact;
import ru.pelraro.woof.dao.PhoneNumber;
import ru.pelraro.woof.screen.invite.InviteContactsList.Contact2;
import ru.pelraro.woof.search.lookup.ContactEntry;

public class InviteContactsLoader {

    public interface ResultCallback {
        void onContactsLoaded(Collection<Contact2> contactList);
    }

    interface LoadCallback {
        void onDataLoaded(List<PhoneContact> phoneContacts, List<PhoneNumber> phoneNumbers);
    }

    ContactsLoader resultsCache;
    DaoManager dataSource;

    void fetchPhoneBook(final LoadCallback callback) {
        final List<PhoneContact> phoneContacts = dataSource.getPhoneContactDao().query("");
        final List<PhoneNumber> phoneNumbers = dataSource.getPhoneNumberDao().query("");
        callback.onDataLoaded(phoneContacts, phoneNumbers);
    }

    void loadContacts(final ResultCallback callback) {
        // take the cached search results, then clear the cache
        final List<ContactEntry> results = new ArrayList<>();
        resultsCache.loadContacts(results);

        // The results were already copied into the local list, so clearing afterwards does not
        // lose them.
        resultsCache.clear();
        fetchPhoneBook(new LoadCallback() {
            @Override
            public final void onDataLoaded(List<PhoneContact> phoneContacts, List<PhoneNumber> phoneNumbers) {
                mergeContacts(results, phoneContacts, phoneNumbers, callback);
            }
        });
    }

    void mergeContacts(final List<ContactEntry> results,
                       final List<PhoneContact> phoneContacts, final List<PhoneNumber> phoneNumbers,
                       final ResultCallback callback) {
        final Set<String> existingPhones = new HashSet<>();
        for (PhoneNumber phoneNumber : phoneNumbers) {
            // These phone numbers become the exclusion set used below.
            existingPhones.add(phoneNumber.phoneNumber);
        }

        final Map<String, Contact2> contactsMap = indexSearchResults(results);
        addPhoneContacts(phoneContacts, contactsMap);
        // Example: results {+1 with photo}, phone book {+1, +2}, numbers {+2}. The map becomes {+1
        // from the result, +2 from the book}, and removing +2 leaves only +1.
        contactsMap.keySet().removeAll(existingPhones);

        deliver(contactsMap.values(), callback);
    }

    void deliver(Collection<Contact2> contacts, ResultCallback callback) {
        callback.onContactsLoaded(contacts);
    }

    private static Map<String, Contact2> indexSearchResults(final List<ContactEntry> results) {
        // If two results share a phone, the later one replaces the earlier.
        final Map<String, Contact2> contacts = new HashMap<>(results.size());
        for (ContactEntry result : results) {
            contacts.put(result.phone, new Contact2(result.getName(), result.phone, result.photo));
        }
        return contacts;
    }

    private static void addPhoneContacts(final List<PhoneContact> phoneContacts,
                                         final Map<String, Contact2> contactsMap) {
        for (final PhoneContact phoneContact : phoneContacts) {
            final Contact2 existing = contactsMap.get(phoneContact.phoneNumber);
            // A search result wins over a phone-book entry with the same number, keeping its name
            // and photo. Book-only contacts get no photo.
            if (existing == null) {
                contactsMap.put(phoneContact.phoneNumber, new Contact2(phoneContact.name, phoneContact.phoneNumber, null));
            }
        }
    }
}
