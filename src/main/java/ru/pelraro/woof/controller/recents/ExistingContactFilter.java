/*
 * Accepts a recent entry only when contacts.findContact returns a contact for its sn; subclasses
 * build on hasContact.
 */
package ru.pelraro.woof.controller.recents;

public class ExistingContactFilter extends RecentsFilter {

    @Override
    public boolean apply(final UiRecent input) {
        return hasContact(input);
    }

    public boolean hasContact(final UiRecent input) {
        return contacts.findContact(input.recent.sn) != null;
    }
}
