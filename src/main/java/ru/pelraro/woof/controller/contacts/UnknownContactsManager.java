/*
 * Tracks recents loaded through the non-contact filter as UnknownContact records keyed by screen
 * name, and keeps them in step with the database. loadUnknownContacts builds the list and map from
 * stored rows or, on first use, from the current recents, and publishContacts installs them.
 * syncUnknownContacts then compares fresh recents against the map and updates memory, the
 * persisted new-events flag and the listeners. It then hands the added, updated and removed lists
 * to persistChanges.
 */
package ru.pelraro.woof.controller.contacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.controller.recents.NonContactWritableRecentsFilter;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.UnknownContact;
import ru.pelraro.woof.util.ContactsHelper;

public class UnknownContactsManager {
    DaoManager daoProvider;
    RecentsController recentsLoader;
    ContactsHelper resourcePool;
    NonContactWritableRecentsFilter recentsStorage;
    ChatSessionController contactsHelper;
    UnknownContactsPreferences preferences;

    /**
     * Last recents list seen by syncUnknownContacts, returned as is by getRecentItems.
     */
    private List<UiRecent> recentItems = new ArrayList<>();
    /**
     * The list and the map hold the same records; sync mutates both, so the list given to
     * publishContacts must be mutable.
     */
    private List<UnknownContact> unknownContacts = new ArrayList<>();
    private Map<String, UnknownContact> unknownByScreenName = new HashMap<>();

    public static interface UnknownContactsListener {
        public void onChanged(boolean hasNewRecents);
    }

    private Broadcaster<UnknownContactsListener> listeners = new ListenerList<>(UnknownContactsListener.class);

    void loadUnknownContacts(final Runnable dataLoaded) {
        boolean contactsLoaded = false;

        List<UnknownContact> contacts = new ArrayList<>();
        Map<String, UnknownContact> unknownByScreenName = new HashMap<>();
        // Once changes have been stored, the records come from the database; otherwise they are
        // built from the current recents and both flags are written.
        if (preferences.changesStored().get()) {
            contacts = new ArrayList<>(daoProvider.getUnknownContactDao().query(""));
            for (UnknownContact contact : contacts) {
                unknownByScreenName.put(contact.screenName, contact);
            }


        } else {
            List<UiRecent> recents = fetchRecents();
            for (UiRecent uiRecent : recents) {
                UnknownContact unknownContact = toUnknownContact(uiRecent);
                contacts.add(unknownContact);
                unknownByScreenName.put(unknownContact.screenName, unknownContact);
            }
            // Example: three recents give three records, hasNewEvents true and a listener call
            // with true; no recents give an empty list, false and a call with false. Either way
            // hasChangesWasStored becomes true, so later loads read the database.
            contactsLoaded = !recents.isEmpty();
            new UnknownContactsPreferences.UnknownContactsPrefsEditor(preferences.getSharedPreferences())
                    .newEvents().put(contactsLoaded).changesStored().put(true).apply();
            notifyListeners(contactsLoaded);
        }
        publishContacts(contacts, unknownByScreenName, dataLoaded);
    }

    public final Subscription addListener(UnknownContactsListener listener) {
        return listeners.subscribe(listener);
    }

    void publishContacts(List<UnknownContact> contacts, Map<String, UnknownContact> unknownByScreenName, final Runnable dataLoaded) {
        unknownContacts = contacts;
        this.unknownByScreenName = unknownByScreenName;
        // dataLoaded runs after both fields are set, on the thread that calls this method.
        dataLoaded.run();
    }

    private static UnknownContact toUnknownContact(UiRecent uiRecent) {
        return new UnknownContact(uiRecent.recent.sn, uiRecent.recent.lastHistoryId);
    }

    void syncUnknownContacts() {
        List<UiRecent> recents = fetchRecents();
        final List<UnknownContact> added = new ArrayList<>();
        final List<UnknownContact> updated = new ArrayList<>();
        final List<UnknownContact> removed = new ArrayList<>();
        Set<String> recentsSns = new HashSet<>();

        boolean recentsChanged = false;
        // Example: stored a(5), b(7) and recents a(6), c(1) give c added, a updated to 6, b
        // removed, and recentsChanged true. A screen name repeated in recents is added once,
        // because the first pass puts it in the map.
        for (UiRecent uiRecent : recents) {
            recentsSns.add(uiRecent.recent.sn);
            UnknownContact contact = unknownByScreenName.get(uiRecent.recent.sn);
            if (contact == null) {
                contact = toUnknownContact(uiRecent);
                unknownByScreenName.put(contact.screenName, contact);
                added.add(contact);
                recentsChanged = true;
            } else {
                // The map key and the record's screenName must match; a mismatch throws.
                if (!contact.screenName.equals(uiRecent.recent.sn))
                    throw new IllegalArgumentException("Cannot match objects with different screenNames");
                if (contact.lastHistoryId != uiRecent.recent.lastHistoryId) {
                    recentsChanged = true;
                    contact.lastHistoryId = uiRecent.recent.lastHistoryId;
                    updated.add(contact);
                }
            }
        }
        // Entries in the removed list are also taken out of unknownByScreenName.
        this.recentItems = recents;

        for (UnknownContact unknownContact : unknownContacts) {
            if (!recentsSns.contains(unknownContact.screenName)) {
                removed.add(unknownContact);
                unknownByScreenName.remove(unknownContact.screenName);
            }
        }

        unknownContacts.removeAll(removed);
        unknownContacts.addAll(added);
        boolean hasRecents = !recents.isEmpty();
        // Any change sets the flag to whether recents exist. With no change the flag is cleared
        // only when recents are empty and is left alone otherwise.
        if (recentsChanged) {
            setNewEventsFlag(hasRecents);
        } else if (!hasRecents) {
            setNewEventsFlag(false);
        }
        persistChanges(added, updated, removed);
    }

    private void setNewEventsFlag(boolean hasRecents) {
        // The flag is written and listeners notified only when the value differs, so repeated
        // calls with the same value stay silent.
        if (hasRecents != preferences.newEvents().get()) {
            preferences.newEvents().put(hasRecents);
            notifyListeners(hasRecents);
        }
    }

    void persistChanges(final List<UnknownContact> added, final List<UnknownContact> updated, final List<UnknownContact> removed) {
        // Insert, update and delete run in one DAO transaction. An exception is printed and not
        // rethrown, and the in-memory changes made by sync stay in place.
        try {
            daoProvider.getUnknownContactDao().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    daoProvider.getUnknownContactDao().insert(added);
                    daoProvider.getUnknownContactDao().update(updated);
                    daoProvider.getUnknownContactDao().delete(removed);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private List<UiRecent> fetchRecents() {
        // The LoadResult is borrowed from the pool and recycled in finally, even when loadRecents
        // throws.
        LoadResult result = resourcePool.obtain();
        try {
            recentsLoader.loadRecents(result, recentsStorage);
            return result.getItems();
        } finally {
            resourcePool.recycle(result);
        }
    }

    public final boolean hasNewEvents() {
        return preferences.newEvents().get();
    }

    public void clearNewEvents() {
        setNewEventsFlag(false);
    }

    void notifyListeners(boolean hasEvents) {
        listeners.getProxy().onChanged(hasEvents);
    }

    public List<UiRecent> getRecentItems() {
        return recentItems;
    }
}
