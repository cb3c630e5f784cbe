/*
 * Accepts a recent only when a contact is found for its sn and that contact's isShowcase flag is
 * false.
 */
package ru.pelraro.woof.controller.recents;

import ru.pelraro.woof.dao.Contact;

public class UnmutedContactFilter extends RecentsFilter {

    @Override
    public final boolean apply(final UiRecent input) {
        final Contact c = contacts.findContact(input.recent.sn);
        return c != null && !c.isShowcase;
    }
}
