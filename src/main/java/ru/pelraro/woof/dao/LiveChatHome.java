/*
 * Row of LIVE_CHAT_HOME whose equals and hashCode compare only sn, so sn must be non-null there.
 */
package ru.pelraro.woof.dao;

public class LiveChatHome {

  long id;

  String sn;

  String name;

  String buddyIcon;

  int flags;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LiveChatHome)) return false;

    LiveChatHome that = (LiveChatHome) o;
    return sn.equals(that.sn);
  }

  @Override
  public int hashCode() {
    return sn.hashCode();
  }
}
