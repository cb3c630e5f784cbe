/*
 * Holds the ChatSessionController that ChatMemberListBase queries to match member screen names to
 * stored contacts.
 */
package ru.pelraro.woof.profile.groupchat;

import ru.pelraro.woof.controller.contacts.ChatSessionController;

public class ContactLookup {
    ChatSessionController contactStore;
}
