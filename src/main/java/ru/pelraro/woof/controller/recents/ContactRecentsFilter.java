/*
 * Keeps only recents whose sn matches a contact with isShowcase set; a recent with no matching
 * contact is dropped.
 */
package ru.pelraro.woof.controller.recents;

import ru.pelraro.woof.dao.Contact;

public class ContactRecentsFilter extends RecentsFilter {

  @Override
  public boolean apply(UiRecent recent) {
      final Contact contact = contacts.findContact(recent.recent.sn);
      return contact != null && contact.isShowcase;
  }

}
