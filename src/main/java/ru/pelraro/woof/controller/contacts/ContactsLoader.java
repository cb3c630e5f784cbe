/*
 * Reads phone-number rows from the device contacts provider and caches them as ContactEntry
 * objects for later calls. loadContacts queries only when the READ_CONTACTS permission is granted
 * and nothing is loaded yet, then copies the cached set into the caller's collection on every
 * call. clear resets the cache so the next call queries again.
 */
package ru.pelraro.woof.controller.contacts;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.woof.search.lookup.ContactEntry;
import ru.pelraro.woof.util.PermissionUtils;

public class ContactsLoader {
    Context context;

    /**
     * A HashSet, so output holds no duplicates as ContactEntry equality defines them, and its
     * order need not follow the query's name order.
     */
    private final Set<ContactEntry> loadedContacts = new HashSet<>();
    private boolean loaded;

    public void loadContacts(Collection<ContactEntry> output) {
        // Without the permission nothing is queried, but the cached entries, possibly none, are
        // still copied out.
        if (PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS) && !loaded) {
            // Only rows of the phone MIME type from accounts of type "com.google" are read, sorted
            // by display name.
            Cursor cur = context.getContentResolver().
                    query(ContactsContract.Data.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_URI, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER},
                            "mimetype=? AND account_type=?",
                            new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "com.google"},
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            // A null cursor leaves loaded false, so the next call tries the query again.
            if (cur != null) {
                try {
                    while (cur.moveToNext()) {
                        // Column indexes follow the projection order: 0 id, 1 display name, 2
                        // photo URI, 3 normalized number.
                        final long id = cur.getLong(0);
                        final String name = cur.getString(1);
                        String number = cur.getString(3);
                        // Rows whose normalized number is null or empty are skipped, and the photo
                        // URI is parsed only when present.
                        if (!TextUtils.isEmpty(number)) {
                            String photo = cur.getString(2);
                            ContactEntry.ContactBuilder builder = new ContactEntry.ContactBuilder();
                            builder.id = id;
                            builder.name = name;
                            builder.photo = (photo != null) ? Uri.parse(photo) : null;
                            builder.phone = number;
                            loadedContacts.add(new ContactEntry(builder, (byte) 0));
                        }
                    }
                    // Set only after the whole cursor has been read. If reading throws, the cursor
                    // still closes, but loaded stays false while any entries read so far remain
                    // cached.
                    loaded = true;
                } finally {
                    cur.close();
                }
            }
        }
        output.addAll(loadedContacts);
    }

    public void clear() {
        loaded = false;
        loadedContacts.clear();
    }
}
