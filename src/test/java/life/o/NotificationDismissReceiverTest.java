package life.o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.woof.WoofApplication;
import ru.pelraro.woof.chat.ChatAlertNotifier;
import ru.pelraro.woof.dao.Recent;
import ru.pelraro.woof.mute.RecentsNotifierImpl;

/** Job 18: dismissing the new-message notification clears the unread state and marks its recents as seen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WoofApplication.class)
public class NotificationDismissReceiverTest {

    private static <T> T onDao(Callable<T> work) throws Exception {
        return (T) a_2.a(new a_2.b_2((Callable) work, "", 0, "", "DAO", true)).get();
    }

    @Test
    public void dismissMarksTheNotifiedRecentsSeen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecentsNotifierImpl notifier = RecentsNotifierImpl.getInstance(app);
        Recent recent = new Recent("bob@example");
        recent.name = "Bob";
        recent.lastHistoryId = 7;
        recent.firstUnreadHistoryId = 7;
        onDao(() -> {
            notifier.recentsController.daoManager.getRecentDao().insert(recent);
            notifier.recentsController.flushRecents();
            return null;
        });
        ChatAlertNotifier.getInstance(app).unreadSns.add("bob@example");

        // What the notification's delete intent carries (TypingSender): id 1 and the recents with their last ids.
        Intent dismissed = new Intent(app, NotificationDeletedReceiver_.class)
                .putExtra("ru.pelraro.woof.EXTRA_NOTIFICATION_ID", 1)
                .putExtra("ru.pelraro.woof.EXTRA_LAST_SEEN_IDS", new long[] {7})
                .putExtra("ru.pelraro.woof.EXTRA_RECENT_IDS", new String[] {"bob@example"});
        // The manifest's receiver (Robolectric delivers no explicit broadcast to a receiver without a filter).
        new NotificationDeletedReceiver_().onReceive(app, dismissed);

        // The recents are written on the DAO executor, after the receiver has returned.
        long seen = 0;
        for (int i = 0; i < 100 && seen != 7; i++) {
            Thread.sleep(20);
            seen = NotificationDismissReceiverTest.<Long>onDao(
                    () -> notifier.recentsController.getRecent("bob@example").recent.lastNotificationSeenId);
        }
        assertEquals(7, seen);
        assertTrue(ChatAlertNotifier.getInstance(app).unreadSns.isEmpty());
        assertSame(notifier.emptyState, notifier.currentState);
    }
}
