package ru.pelraro.woof.controller.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.Buddy;
import ru.pelraro.jproto.wim.dto.response.events.BuddyGroup;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.contacts.PhoneContactCache;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.mute.MuteManager;

/**
 * Job 13: a buddylist event rewrites the contacts (rows and memory), the phone-contact cache
 * (ids starting with "+") and the mute flags; job 47: a mute change goes to the server with its value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtoClientBuddyListTest {
    /** The app's DAO manager over the test's own database file. */
    static DaoManager openDao() {
        DaoManager dao = new DaoManager();
        try {
            java.lang.reflect.Field context = DaoManager.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(dao, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return dao;
    }

    private final List<String> sentMutes = new ArrayList<>();
    private DaoManager dao;
    private ProtoClient client;
    private ChatSessionController contacts;
    private MuteManager mutes;

    @Before
    public void setUp() {
        // the app's start (WoofApplication) sets up the settings the Logger reads
        ru.pelraro.debug.AppSettings.init(RuntimeEnvironment.getApplication());
        dao = openDao();
        client = new ProtoClient() {
            @Override
            public void setBuddyMuted(String buddy, boolean muted, OperationCallback callback) {
                sentMutes.add(buddy + "=" + muted);
            }
        };
        contacts = new ChatSessionController();
        contacts.daoManager = dao;
        RecentsController recents = new RecentsController();
        recents.daoManager = dao;
        recents.contacts = contacts;
        PhoneContactCache phoneContacts = new PhoneContactCache();
        phoneContacts.daoProvider = dao;
        mutes = new MuteManager();
        setField(mutes, "dao", dao);
        setField(mutes, "serverApi", client);
        mutes.loadMutes();
        client.chatSessionController = contacts;
        client.recentsController = recents;
        client.contactsDao = phoneContacts;
        client.buddyCache = mutes;
    }

    private static void setField(Object target, String name, Object value) {
        try {
            java.lang.reflect.Field field = MuteManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Buddy buddy(String aimId, String friendly, int mute) {
        Buddy buddy = new Buddy();
        buddy.aimId = aimId;
        buddy.friendly = friendly;
        buddy.mute = mute;
        return buddy;
    }

    private static List<BuddyGroup> groups(Buddy... buddies) {
        BuddyGroup group = new BuddyGroup();
        group.buddies = Arrays.asList(buddies);
        return Collections.singletonList(group);
    }

    @Test
    public void buddyListRewritesContactsPhoneCacheAndMutes() {
        final List<String> events = new ArrayList<>();
        contacts.addListener(new ChatSessionController.ContactListener() {
            @Override
            public void onContactAdded(Contact contact) {
                events.add("added " + contact.sn);
            }

            @Override
            public void onContactListChanged() {
                events.add("list");
            }
        });

        client.applyBuddyList(groups(buddy("alice", "Alice", 1), buddy("bob", "Bob", 0), buddy("+79001234567", "Mom", 0)));

        assertEquals("Alice", contacts.findContact("alice").name);
        assertEquals(null, contacts.findContact("+79001234567"));
        assertTrue(events.containsAll(Arrays.asList("added alice", "added bob")));
        assertEquals("list", events.get(events.size() - 1));
        assertTrue(mutes.isMuted("alice"));
        assertFalse(mutes.isMuted("bob"));
        assertTrue("sync from the server is not sent back", sentMutes.isEmpty());

        ChatSessionController reread = new ChatSessionController();
        reread.daoManager = dao;
        reread.refresh();
        assertNotNull("contacts are stored", reread.findContact("bob"));
        assertEquals(2, reread.countById());
    }

    @Test
    public void unmutingSendsFalse() {
        client.applyBuddyList(groups(buddy("alice", "Alice", 1)));
        mutes.unmute("alice");
        assertEquals(Collections.singletonList("alice=false"), sentMutes);
    }
}
