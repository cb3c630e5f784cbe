/*
 * Callback for a change to a UiContact, receiving the contact that changed.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.dao.UiContact;

public interface ContactListener {
    void onContactChanged(UiContact contact);
}
