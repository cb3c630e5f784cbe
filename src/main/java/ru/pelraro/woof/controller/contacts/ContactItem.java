/*
 * Adapts a stored contact, or a bare screen name and display name, into the UiContact shape used
 * for listing. The screen name is the key, and the value returned as sort key is the avatar URL.
 */
package ru.pelraro.woof.controller.contacts;

import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.UiContact;

public final class ContactItem extends UiContact {
    private final String screenName;
    private String name;
    private String avatarUrl;

    private ContactItem(String screenName, String name, String avatarUrl) {
        this.screenName = screenName;
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public final String getKey() {
        return screenName;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getSortKey() {
        return avatarUrl;
    }

    public static ContactItem fromContact(Contact contact) {
        return new ContactItem(contact.sn, contact.name, contact.getBuddyIcon());
    }

    public static ContactItem fromScreenNameAndName(String screenName, String displayName) {
        // Items built here have an empty avatar URL, so getSortKey returns an empty string for
        // them.
        return new ContactItem(screenName, displayName, "");
    }
}
