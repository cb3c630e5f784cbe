/*
 * A device contact as a search result, of type typeContact. Its values are copied once from a
 * ContactBuilder and are final afterwards. Equality and hashCode use only phone, so two entries
 * with different id or name but the same phone count as equal, and a HashSet keeps just one of
 * them.
 */
package ru.pelraro.woof.search.lookup;

import android.net.Uri;

public final class ContactEntry implements SearchResult {
    /**
     * Its public fields are filled directly by the caller, with no checks. phone must be non-null,
     * because equals and hashCode dereference it.
     */
    public static final class ContactBuilder {
        public long id;
        public String name;
        public Uri photo;
        public String phone;
    }

    public final long id;
    private final String name;
    public final Uri photo;
    public final String phone;

    private ContactEntry(ContactBuilder contactBuilder) {
        this.id = contactBuilder.id;
        this.name = contactBuilder.name;
        this.photo = contactBuilder.photo;
        this.phone = contactBuilder.phone;
    }

    // The byte parameter is not used.
    public ContactEntry(ContactBuilder contactBuilder, byte b) {
        this(contactBuilder);
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final long getId() {
        return this.id;
    }

    @Override
    public final int getType() {
        return ResultType.typeContact;
    }

    @Override
    public final boolean equals(Object o) {
        // z starts true, so the same reference is equal without phone being read.
        boolean z = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                z = false;
            } else if (!this.phone.equals(((ContactEntry) o).phone)) {
                z = false;
            }
        }
        return z;
    }

    @Override
    public final int hashCode() {
        return this.phone.hashCode();
    }
}
