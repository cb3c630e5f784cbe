/*
 * Value holding a phone number and a name; equality and hashing use only those two fields and
 * ignore id.
 */
package ru.pelraro.woof.dao;

public class PhoneContact {
  long id;
  public String phoneNumber;
  public String name;

  @Override public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final PhoneContact that = (PhoneContact) o;

    // Both fields must be non-null, since equals and hashCode call methods on them directly.
    if (!phoneNumber.equals(that.phoneNumber)) return false;
    return name.equals(that.name);
  }

  @Override public int hashCode() {
    int result = phoneNumber.hashCode();
    result = 31 * result + name.hashCode();
    return result;
  }
}
