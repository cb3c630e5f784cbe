package ru.pelraro.woof.controller.contacts;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ru.pelraro.woof.chat.ServerSession;

/**
 * At the session start the phone book goes up and comes back as phone contacts; after a change
 * in the book the changed number replaces the old one.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookSyncTest {
    /** The device phone book, as the Phone content URI lists it. */
    public static class PhoneBook extends ContentProvider {
        public static final Map<Integer, String[]> rows = new LinkedHashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "data1"});
            for (Map.Entry<Integer, String[]> row : rows.entrySet()) {
                cursor.addRow(new Object[]{row.getKey(), row.getValue()[0], row.getValue()[1]});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Set<String> phoneContacts() {
        return new HashSet<>(SingletonPhoneContactCache.getInstance(RuntimeEnvironment.getApplication()).phoneContactsByAimId.keySet());
    }

    @Test
    public void sessionStartSendsThePhoneBookAndAChangedNumberReplacesTheOld() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneBook.rows.clear();
        PhoneBook.rows.put(1, new String[]{"Mom", "+79000000001"});
        PhoneBook.rows.put(2, new String[]{"Dad", "+79000000002"});
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        ServerSession session = ServerSession.start();
        try {
            session.app("ann");
            assertTrue(ServerSession.waitFor(() -> phoneContacts().equals(new HashSet<>(Arrays.asList("+79000000001", "+79000000002")))));

            PhoneBook.rows.put(2, new String[]{"Dad", "+79000000009"});
            app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);

            assertTrue(ServerSession.waitFor(() -> phoneContacts().equals(new HashSet<>(Arrays.asList("+79000000001", "+79000000009")))));
        } finally {
            session.stop();
        }
    }
}
