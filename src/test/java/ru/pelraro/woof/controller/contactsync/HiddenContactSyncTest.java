package ru.pelraro.woof.controller.contactsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.debug.AppSettings;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.proto.MainThreadNetworkMonitor;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.Recent;

/**
 * Job 46: dismissing a chat hides it on the server through a stored queue; a hide the server has
 * not taken stays stored and goes out again on the next start, and once taken the chat leaves the
 * recents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HiddenContactSyncTest {
    private final List<String> requests = new ArrayList<>();

    private HiddenContactSync queue(Application app, DaoManager dao, RecentsController recents, final boolean serverTakesIt) {
        HiddenContactSync queue = new HiddenContactSync();
        MainThreadNetworkMonitor monitor = MainThreadNetworkMonitor.getInstance(app);
        monitor.afterInject_();
        queue.connection = monitor;
        queue.recents = recents;
        queue.database = dao;
        queue.protoSender = new ProtoClient() {
            @Override
            public void hideChat(String buddy, long timestamp, OperationCallback callback) {
                requests.add(buddy + "@" + timestamp);
                if (serverTakesIt) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        };
        queue.init();
        return queue;
    }

    @Test
    public void storedHideIsSentAgainOnTheNextStartAndThenLeavesTheRecents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        DaoManager dao = new DaoManager();
        java.lang.reflect.Field context = DaoManager.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(dao, app);
        RecentsController recents = new RecentsController();
        recents.daoManager = dao;
        recents.contacts = new ChatSessionController();
        recents.contacts.daoManager = dao;
        recents.insertRecent(new Recent("bob"));

        queue(app, dao, recents, false).hide("bob", 42);
        assertEquals(1, dao.getHiddenContactDao().query("").size());

        HiddenContactSync nextStart = queue(app, dao, recents, true);
        final List<String> synced = new ArrayList<>();
        nextStart.addListener(new ContactSyncListener() {
            @Override
            public void onContactSynced(String contactKey) {
                synced.add(contactKey);
            }
        });
        assertNotNull(recents.getRecent("bob"));
        nextStart.restore();

        assertEquals("[bob@42, bob@42]", requests.toString());
        assertEquals("[bob]", synced.toString());
        assertEquals(0, dao.getHiddenContactDao().query("").size());
        assertNull(recents.getRecent("bob"));
    }
}
