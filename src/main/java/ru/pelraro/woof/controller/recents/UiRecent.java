/*
 * Pairs a stored Recent with its Contact, which may be null, for display in recents lists. Key,
 * name and the pinned and muted flags are read from the Recent; values that depend on the contact
 * fall back when there is no contact.
 */
package ru.pelraro.woof.controller.recents;

import android.text.TextUtils;

import net.hockeyapp.crash.LimitedException;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.Recent;
import ru.pelraro.woof.dao.UiContact;

public final class UiRecent extends UiContact {

  public final Recent recent;
  private final Contact contact;

  public UiRecent(Recent recent, Contact contact) {
    this.recent = recent;
    this.contact = contact;
  }

  @Override
  public String getKey() {
    return recent.sn;
  }

  @Override
  public String getName() {
    // An empty or null name is reported through ErrorReporter on each call and replaced by sn, so
    // sorting and display still get a string.
    String name = recent.name;
    if (TextUtils.isEmpty(name)) {
        ErrorReporter.report(new LimitedException(new IllegalStateException("Recent without name: " + recent.sn)));
        name = recent.sn;
    }
    return name;
  }

  @Override
  public String getSortKey() {
    // Returns an empty string, not null, when there is no contact.
    return contact != null ? contact.getBuddyIcon() : "";
  }

  public boolean isInContacts() {
    return (contact != null && contact.isShowcase);
  }

  public boolean isPinned() {
    return recent.firstUnreadHistoryId != 0;
  }

  public boolean isMuted() {
    return recent.firstUnwatchedHistoryId != 0;
  }

  @Override
  public String toString() {
    return "UiRecent{" +
        "recent=" + recent +
        ", contact=" + contact +
        '}';
  }
}
