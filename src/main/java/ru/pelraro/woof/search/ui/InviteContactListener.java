/*
 * Receives the phone-book ContactEntry whose invite button was tapped.
 */
package ru.pelraro.woof.search.ui;

import ru.pelraro.woof.search.lookup.ContactEntry;

public abstract interface InviteContactListener
{
  public abstract void onInviteContact(ContactEntry paramContactEntry);
}
