package ru.pelraro.woof.mute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.androidannotations.api.a_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.ContainerHost;
import life.o.MainActivity_;
import life.o.NotificationDeletedReceiver_;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.request.AddBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.AvatarUploadRequest;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.recents.UiRecent;

/**
 * A contact's message gives one notification (id 1) with the chat's name and the contact's
 * avatar that opens that chat; a second chat's turns it into an inbox list that opens the recents.
 * Dismissing it marks both chats' messages as notified.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsNotifierTest {

    @Test
    public void oneChatThenSeveralThenDismissed() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            WimNetwork nina = session.named("nina", "Nina");
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            assertTrue(nina.sendRequest(new AvatarUploadRequest(new AvatarUploadRequest.Builder(jpeg.toByteArray())) { }).isSuccess());
            WimNetwork nora = session.named("nora", "Nora");
            ProtoClient bob = session.app("bob");
            bob.wimNetwork.sendRequest(new AddBuddyRequest(ContactAddInfo.fromSn("nina")));
            bob.wimNetwork.sendRequest(new AddBuddyRequest(ContactAddInfo.fromSn("nora")));
            MainActivity_ host = session.host();
            assertTrue(ServerSession.waitFor(() -> ContactsComponent.getInstance(host).findContact("nina") != null
                    && ContactsComponent.getInstance(host).findContact("nora") != null));
            RecentsDao recents = RecentsDao.getInstance(host);
            // Recents an earlier test of this process left in the (singleton's) store are not this test's chats.
            a_2.a(new a_2.b_2(() -> {
                LoadResult<UiRecent> left = new LoadResult<>();
                recents.load(left, recent -> true);
                for (UiRecent recent : left.getItems()) recents.removeRecent(recent);
                return null;
            }, "", 0, "", "DAO", true)).get();
            RecentsNotifierImpl notifier = RecentsNotifierImpl.getInstance(host);
            // The notifier posts through the context it was made with (an earlier test's, in a full run).
            NotificationManager manager = (NotificationManager) notifier.context.getSystemService(Context.NOTIFICATION_SERVICE);

            nina.sendRequest(new TextMessageRequest("bob", "hi", 1, false, TextMessageRequest.Type.text));
            assertTrue(ServerSession.waitFor(() -> title(shadowOf(manager).getNotification(1)).equals("Nina")));
            Notification single = shadowOf(manager).getNotification(1);
            assertNotNull(single.getLargeIcon());
            assertEquals(ContainerHost.LaunchMode.CHAT, shadowOf(single.contentIntent).getSavedIntent().getSerializableExtra("destinationScreen"));
            assertEquals("nina", shadowOf(single.contentIntent).getSavedIntent()
                    .getStringExtra(ContainerHost.LaunchMode.EXTRA_CONTACT_SCREEN_NAME));

            nora.sendRequest(new TextMessageRequest("bob", "hi", 1, false, TextMessageRequest.Type.text));
            assertTrue(ServerSession.waitFor(() -> lines(shadowOf(manager).getNotification(1)) == 2));
            Notification several = shadowOf(manager).getNotification(1);
            assertEquals(ContainerHost.LaunchMode.RECENTS, shadowOf(several.contentIntent).getSavedIntent().getSerializableExtra("destinationScreen"));

            // swiped away: the system hands its delete intent to the manifest's receiver
            // (Robolectric delivers no explicit broadcast to a receiver without a filter)
            new NotificationDeletedReceiver_().onReceive(host, shadowOf(several.deleteIntent).getSavedIntent());
            for (String sn : new String[] {"nina", "nora"}) {
                assertTrue(sn, ServerSession.waitFor(() -> recents.findRecent(sn).recent.lastNotificationSeenId > 0
                        && recents.findRecent(sn).recent.lastNotificationSeenId == recents.findRecent(sn).recent.lastHistoryId));
            }
        } finally {
            session.stop();
        }
    }

    private static String title(Notification notification) {
        return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static int lines(Notification notification) {
        CharSequence[] lines = notification == null ? null : notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        return lines == null ? 0 : lines.length;
    }
}
