package ru.pelraro.util.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push given to the Firebase stand-in reaches the app's handler, which shows the deep-link notification. */
@RunWith(RobolectricTestRunner.class)
public class GcmPushHandleServiceTest {
    private static Notification deliver(Intent push) {
        Robolectric.buildService(GcmPushHandleService_.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    private static Intent push(String deepLink) {
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234567890")
                .putExtra("google.message_id", "0:1").putExtra("open_screen", deepLink);
    }

    @Test
    public void deepLinkPushShowsNotificationThatOpensTheLink() {
        Notification shown = deliver(push("olife://people/alice")
                .putExtra("gcm.notification.title", "Alice").putExtra("gcm.notification.body", "posted a snap"));

        assertEquals("Alice", shadowOf(shown).getContentTitle().toString());
        assertEquals("posted a snap", shadowOf(shown).getContentText().toString());
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Uri.parse("olife://people/alice"), opened.getData());
        assertEquals("life.o.MainActivity_", opened.getComponent().getClassName());
    }

    @Test
    public void dataOnlyPushUsesDataTextAndNeedsBoth() {
        assertEquals("Bob", shadowOf(deliver(push("olife://recents").putExtra("title", "Bob").putExtra("body", "hi")))
                .getContentTitle().toString());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        assertNull(deliver(push("olife://recents").putExtra("title", "Bob")));
    }
}
