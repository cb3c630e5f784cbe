package ru.pelraro.woof.controller.contacts;

import android.util.LruCache;

import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.UiContact;

/**
 * Resolves display names and display info for contacts through the contacts controller.
 */
public class NameFormatter {
    public ChatSessionController contacts;
    private final LruCache<String, ContactItem> cache;

    public NameFormatter() {
        super();
        this.cache = new LruCache<String, ContactItem>(1000);
    }

    /**
     * The stored contact name wins. s2 is used only when no contact exists for s.
     */
    public final String getDisplayName(final String s, final String s2) {
        String name = s2;
        final Contact contact = this.contacts.findContact(s);
        if (contact != null) {
            name = contact.name;
        }
        return name;
    }

    /**
     * Cached for up to 1000 keys. The lookup and insert share the cache lock, so concurrent misses
     * on one key build a single item. name matters only on a miss, and later calls get the cached
     * item whatever name they pass.
     */
    public final ContactItem lookupDisplayInfo(final String key, final String name) {
        synchronized (this.cache) {
            ContactItem contactItem = this.cache.get(key);
            if (contactItem == null) {
                final Contact contact = this.contacts.findContact(key);
                if (contact != null) {
                    contactItem = ru.pelraro.woof.controller.contacts.ContactItem.fromContact(contact);
                }
                else {
                    contactItem = ru.pelraro.woof.controller.contacts.ContactItem.fromScreenNameAndName(key, name);
                }
                this.cache.put(key, contactItem);
            }
            return contactItem;
        }
    }

    public final ContactItem getDisplayInfo(final UiContact uiContact) {
        return this.lookupDisplayInfo(uiContact.getKey(), uiContact.getName());
    }
}
