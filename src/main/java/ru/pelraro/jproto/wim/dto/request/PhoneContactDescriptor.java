/*
 * Describes a contact by name and phone list. It uses value equality on both fields and turns into
 * a comma-separated string with a URL-encoded name and one ",phone=…,type=…" pair for each phone.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.jproto.wim.dto.Phone;

public class PhoneContactDescriptor {
    /**
     * Not final, so changing it after the object has been put in a hash set or map changes its
     * hash code.
     */
    String name;
    final List<Phone> phones;


    public PhoneContactDescriptor(String name, List<Phone> phones) {
        this.name = name;
        // A null list is replaced with an empty one, so toString can loop over it without a null
        // check.
        this.phones = phones == null ? Collections.<Phone>emptyList() : phones;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rather than a class comparison, so a subclass instance can compare equal to a
        // base instance.
        if (!(o instanceof PhoneContactDescriptor)) {
            return false;
        }

        PhoneContactDescriptor that = (PhoneContactDescriptor) o;

        return (name != null ? name.equals(that.name) : that.name == null) && (phones != null ? phones.equals(that.phones) : that.phones == null);
    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier combination over the same two fields that equals compares, so
        // equal objects share a hash.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (phones != null ? phones.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Example: the name "Ann" with one phone "123" gives "Ann,phone=123,type=" followed by the
        // type's toString, assuming encoding leaves those characters unchanged.
        final StringBuilder builder = new StringBuilder(UrlEncoder.encode(name));

        for (Phone entry : phones) {
            builder.append(",phone=").append(UrlEncoder.encode(entry.number))
                    .append(",type=").append(entry.type.toString());
        }

        return builder.toString();
    }
}
