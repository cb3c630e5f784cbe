/*
 * Row item for one chat member, keyed by screen name. It is built either from a known Contact,
 * taking its name and buddy icon, or from a screen name and fallback name with an empty subtitle.
 */
package ru.pelraro.woof.profile.groupchat;

import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.UiContact;

public final class GroupMember extends UiContact {
    private final String name;
    public final String sn;

    private final String subtitle;

    GroupMember(String sn, String name) {
        this.sn = sn;
        this.name = name;
        subtitle = "";
    }

    GroupMember(Contact contact) {
        sn = contact.sn;
        name = contact.name;
        subtitle = contact.getBuddyIcon();
    }

    @Override
    public String getKey() {
        // The key is the screen name, which MemberListPresenter matches when a contact changes.
        return sn;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSortKey() {
        // Returns the subtitle: the buddy icon for known contacts and an empty string otherwise.
        return subtitle;
    }
}
