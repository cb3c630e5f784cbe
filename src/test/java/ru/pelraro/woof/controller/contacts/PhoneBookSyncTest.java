package ru.pelraro.woof.controller.contacts;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.dao.PhoneBookEntity;

/**
 * Job 14: the first sync sends the whole phone book as a replacement; after a change in the book
 * only the changed entry goes up, with its new number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneBookSyncTest {
    /** The device phone book, as the Phone content URI lists it. */
    public static class PhoneBook extends ContentProvider {
        static final Map<Integer, String[]> rows = new LinkedHashMap<>();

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

    @Test
    public void firstSyncReplacesTheListThenOnlyTheChangedNumberGoesUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneBook.rows.clear();
        PhoneBook.rows.put(1, new String[]{"Mom", "+79000000001"});
        PhoneBook.rows.put(2, new String[]{"Dad", "+79000000002"});
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);

        final List<String> uploads = new ArrayList<>();
        ProtoClient client = new ProtoClient() {
            @Override
            public void uploadPhoneContacts(List<PhoneBookEntity> entries, boolean replace, OperationCallback callback) {
                StringBuilder sent = new StringBuilder(replace ? "replace" : "update");
                for (PhoneBookEntity entry : entries) {
                    sent.append(' ').append(entry.name).append('=').append(entry.phoneNumber);
                }
                uploads.add(sent.toString());
                callback.onSuccess();
            }
        };
        ProfileStore profiles = new ProfileStore();
        java.lang.reflect.Field profile = ProfileStore.class.getDeclaredField("profile");
        profile.setAccessible(true);
        profile.set(profiles, Profile.builder().build());

        PhoneBookSync sync = new PhoneBookSync();
        sync.context = app;
        sync.protoClient = client;
        sync.profileController = profiles;
        sync.contactDatabase = ChatSessionControllerTest.openDao();
        sync.start();

        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        PhoneBook.rows.put(2, new String[]{"Dad", "+79000000009"});
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);

        assertEquals("replace Mom=+79000000001 Dad=+79000000002", uploads.get(0));
        assertEquals("update Dad=+79000000009", uploads.get(1));
        assertEquals(2, uploads.size());
    }
}
