package ru.pelraro.woof.controller.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.jproto.wim.dto.Person;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.storage.DaoManager;

/**
 * Job 15: dialog states land in the recents through one editor; reading a chat queues its read
 * position for setDlgState, and a dismissed notification is not shown again for the same messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentsControllerTest {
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

    private DaoManager dao;
    private RecentsController recents;

    private RecentsController open() {
        RecentsController controller = new RecentsController();
        controller.daoManager = dao;
        controller.contacts = new ChatSessionController();
        controller.contacts.daoManager = dao;
        return controller;
    }

    @Before
    public void setUp() {
        dao = openDao();
        recents = open();
    }

    private void applyState(String sn, long firstUnread, long lastId, String patch) {
        RecentStatus.RecentStatusBuilder status = new RecentStatus.RecentStatusBuilder();
        status.sn = sn;
        status.name = "Alice";
        status.firstUnreadMsgId = firstUnread;
        status.lastUpdateTime = lastId;
        status.patchVersion = patch;
        RecentsController.RecentsEditor editor = recents.edit();
        editor.putStatus(status.build());
        editor.putPerson(new Person(sn, "Alice"), 5000L);
        editor.commit();
    }

    @Test
    public void dialogStateIsStoredAndReadPositionQueued() {
        applyState("alice", 40, 42, "p1");

        UiRecent stored = open().getRecent("alice");
        assertEquals("p1", stored.recent.knownPatchVersion);
        assertEquals(42, stored.recent.lastHistoryId);
        assertEquals(5000L, stored.recent.updateTimestamp);
        assertTrue(stored.isPinned());

        UiRecent recent = recents.getRecent("alice");
        assertEquals(1, recents.select(recents.newState()).size() + 1);
        assertTrue(recents.markRead(recent));
        assertEquals(42, RecentsController.getDlgState(recent));
        assertFalse(recent.isPinned());
        assertFalse("nothing new to send", recents.markRead(recent));
        assertEquals(1, recents.select(recents.newState()).size());
    }

    @Test
    public void dismissedNotificationRemembersTheLastSeenMessage() {
        applyState("alice", 40, 42, "p1");
        recents.deleteRecents(new String[]{"alice", "nobody"}, new long[]{42, 7});
        assertEquals(42, open().getRecent("alice").recent.lastNotificationSeenId);
    }
}
