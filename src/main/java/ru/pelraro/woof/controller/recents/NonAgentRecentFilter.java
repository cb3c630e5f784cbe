/*
 * Narrows the existing-contact filter: an entry passes only if a contact is found for its sn and
 * that sn does not end with "@chat.agent".
 */
package ru.pelraro.woof.controller.recents;

public class NonAgentRecentFilter extends ExistingContactFilter {

    @Override
    public final boolean apply(final UiRecent input) {
        return hasContact(input);
    }

    @Override
    public final boolean hasContact(final UiRecent input) {
        return super.hasContact(input) && !input.recent.sn.endsWith("@chat.agent");
    }
}
