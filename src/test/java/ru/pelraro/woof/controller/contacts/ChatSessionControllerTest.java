package ru.pelraro.woof.controller.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.Buddy;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.Contact;

/**
 * Job 13: buddies applied through an editor become stored contacts once it commits; a changed
 * buddy updates its contact and a deleted one leaves the list and the table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatSessionControllerTest {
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


    private static Buddy buddy(String aimId, String friendly) {
        Buddy buddy = new Buddy();
        buddy.aimId = aimId;
        buddy.friendly = friendly;
        buddy.largeIconId = "icon-" + aimId;
        return buddy;
    }

    @Test
    public void editorCommitStoresAddsUpdatesAndRemoves() {
        DaoManager dao = openDao();
        ChatSessionController contacts = new ChatSessionController();
        contacts.daoManager = dao;
        final List<String> events = new ArrayList<>();
        contacts.addListener(new ChatSessionController.ContactListener() {
            @Override
            public void onContactAdded(Contact contact) {
                events.add("added " + contact.name);
            }

            @Override
            public void onContactUpdated(Contact contact) {
                events.add("updated " + contact.name);
            }

            @Override
            public void onContactRemoved(Contact contact) {
                events.add("removed " + contact.sn);
            }
        });

        ChatSessionController.ChatSessionEditor editor = contacts.edit();
        editor.chatSessionController.onBuddyEvent(editor, buddy("alice", "Alice"));
        assertNull("nothing is visible before the commit", contacts.findContact("alice"));
        editor.commit();

        editor = contacts.edit();
        editor.chatSessionController.onBuddyEvent(editor, buddy("alice", "Alice B."));
        editor.chatSessionController.onBuddyEvent(editor, buddy("bob", "Bob"));
        editor.commit();
        contacts.removeContact(contacts.findContact("bob"));

        assertEquals(Arrays.asList("added Alice", "updated Alice B.", "added Bob", "removed bob"), events);
        ChatSessionController reread = new ChatSessionController();
        reread.daoManager = dao;
        reread.refresh();
        assertEquals("Alice B.", reread.findContact("alice").name);
        assertEquals("icon-alice", reread.findContact("alice").buddyIcon);
        assertNull(reread.findContact("bob"));
    }
}
