package ru.pelraro.woof.mute;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import life.o.ContainerHost;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.recents.ExistingContactFilter;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.Recent;
import ru.pelraro.woof.dao.UiContact;
import stubserver.StubServer;

/**
 * Job 18: unread chats give one notification (id 1): a single chat shows its name and avatar and
 * opens that chat; several chats give an inbox list that opens the recents.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsNotifierTest {
    private Application app;
    private RecentsNotifierImpl notifier;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ru.pelraro.debug.AppSettings.init(app);
        // Each profile save asks for the snap home: it goes to the stand-in server here.
        server = StubServer.start(0);
        System.setProperty(HostOverride.PROPERTY, server.url());
        Credentials.Builder credentials = Credentials.newBuilder();
        credentials.login = "alice@example";
        credentials.token = "token";
        credentials.sessionKey = "key";
        Profile.ProfileBuilder profile = Profile.builder();
        profile.nickname = "Alice";
        profile.avatarExpression = "avatar";
        profile.credentials = credentials.build();
        SingletonProfileStore.getInstance(app).saveProfile(profile.build());

        notifier = RecentsNotifierImpl.getInstance(app);
        // The recents whose contact is known, and the avatar, without a contact list or network.
        notifier.recentsCache = new ExistingContactFilter() {
            @Override
            public boolean apply(UiRecent input) {
                return true;
            }
        };
        notifier.avatarLoader = new AvatarLoader() {
            @Override
            public Bitmap getAvatar(UiContact contact) {
                return Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            }
        };
        // The stored mutes are loaded again: an earlier test's main looper may have dropped the
        // first load's result, and until it comes every chat counts as muted.
        notifier.notificationListener.loadMutes();
        // Recents an earlier test of this process left in the (singleton's) database are not ours.
        onDao(() -> {
            for (Recent old : notifier.recentsController.daoManager.getRecentDao().query("")) {
                notifier.recentsController.daoManager.getRecentDao().delete(old);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HostOverride.PROPERTY);
    }

    /** The DAO is used on the "DAO" executor only. */
    private static void onDao(Runnable work) throws Exception {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(() -> {
            work.run();
            return null;
        }, "", 0, "", "DAO", false)).get(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    private void addUnread(String sn, String name, long time) throws Exception {
        Recent recent = new Recent(sn);
        recent.name = name;
        recent.updateTimestamp = time;
        recent.lastHistoryId = 7;
        recent.firstUnreadHistoryId = 7;
        onDao(() -> notifier.recentsController.daoManager.getRecentDao().insert(recent));
        // Reloading the recents tells the notifier, which rebuilds its notification.
        notifier.recentsController.flushRecents();
    }

    private Notification awaitNotification(String title, int lines) throws InterruptedException {
        // The notifier posts through the context it was made with (an earlier test's, in a full run).
        NotificationManager manager = (NotificationManager) notifier.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            notification = shadowOf(manager).getNotification(1);
            CharSequence[] shown = notification == null ? null
                    : notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (notification != null && (shown == null ? 0 : shown.length) == lines
                    && (title == null || title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE))))) {
                return notification;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no notification with " + lines + " lines, last: "
                + (notification == null ? null : notification.extras));
    }

    @Test
    public void oneChatThenSeveralChats() throws Exception {
        addUnread("bob@example", "Bob", 1000);

        Notification single = awaitNotification("Bob", 0);
        assertNotNull(single.getLargeIcon());
        Intent open = shadowOf(single.contentIntent).getSavedIntent();
        assertEquals(ContainerHost.LaunchMode.CHAT, open.getSerializableExtra("destinationScreen"));
        assertEquals("bob@example", open.getStringExtra(ContainerHost.LaunchMode.EXTRA_CONTACT_SCREEN_NAME));
        assertEquals(1000, single.when);

        addUnread("carol@example", "Carol", 2000);

        Notification several = awaitNotification(null, 2);
        CharSequence[] lines = several.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        java.util.Arrays.sort(lines, (a, b) -> a.toString().compareTo(b.toString()));
        assertArrayEquals(new String[] {"Bob", "Carol"}, toStrings(lines));
        Intent recents = shadowOf(several.contentIntent).getSavedIntent();
        assertEquals(ContainerHost.LaunchMode.RECENTS, recents.getSerializableExtra("destinationScreen"));
        assertNull(recents.getStringExtra(ContainerHost.LaunchMode.EXTRA_CONTACT_SCREEN_NAME));
        assertEquals(2000, several.when);
    }

    private static String[] toStrings(CharSequence[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) result[i] = values[i].toString();
        return result;
    }
}
