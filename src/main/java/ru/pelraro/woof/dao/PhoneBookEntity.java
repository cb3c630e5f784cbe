/*
 * Holds one PHONE_BOOK_ENTITY row, with a package-private id.
 */
package ru.pelraro.woof.dao;

public class PhoneBookEntity {
    long   id;
    public int     contactId;
    public String  phoneNumber;
    public String  name;
    public int     state;

    PhoneBookEntity() {
    }

    public PhoneBookEntity(final int aContactId, final String aPhoneNumber, final String aName) {
        contactId = aContactId;
        phoneNumber = aPhoneNumber;
        name = aName;
        // New entries start at state 1; readEntity instead uses the no-arg constructor and reads
        // state from the row.
        state = 1;
    }
}
