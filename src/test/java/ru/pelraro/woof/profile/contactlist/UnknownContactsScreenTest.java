package ru.pelraro.woof.profile.contactlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.controller.contacts.MainThreadUnknownContactsManager;
import ru.pelraro.woof.controller.contactsync.HiddenContactSyncService;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.HiddenContact;

/**
 * Profile → New contacts lists those who wrote without being contacts; two rows added keep
 * "Added" once the server took them; Delete hides one chat on the server, Close all the others, and
 * each chat leaves the recents once the server took its hide; a hide stored but not yet sent goes out
 * at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class UnknownContactsScreenTest {

    @Test
    public void addDeleteAndCloseAllReachTheServer() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("bob");
            List<String> senders = Arrays.asList("uma", "ursula", "ada", "abe");
            for (String sender : senders) {
                session.named(sender, sender.toUpperCase())
                        .sendRequest(new TextMessageRequest("bob", "hi", 1, false, TextMessageRequest.Type.text));
            }
            MainActivity_ host = session.host();
            View root = host.getWindow().getDecorView();
            RecentsDao recents = RecentsDao.getInstance(host);
            // the chats have come (the profile's New contacts badge reads the same list)
            assertTrue(ServerSession.waitFor(() -> MainThreadUnknownContactsManager.getInstance(host).getRecentItems().stream()
                    .filter(r -> senders.contains(r.getKey())).count() == 4));

            root.findViewById(R.id.new_contacts).performClick();
            assertTrue(ServerSession.waitFor(() -> root.findViewById(R.id.close_all) != null));
            RecyclerView list = ServerSession.find(root, UnknownContactsScreen.class).findViewById(R.id.list);
            assertTrue(ServerSession.waitFor(() -> senders.stream().allMatch(s -> row(list, s.toUpperCase()) != null)));
            row(list, "ADA").findViewById(R.id.add).performClick();
            row(list, "ABE").findViewById(R.id.add).performClick();
            ContactsControllerImpl adds = ContactsControllerImpl.getInstance(host);
            // the server took both adds (its answers came, its buddy list has them); the rows were bound again
            ContactsComponent contacts = ContactsComponent.getInstance(host);
            assertTrue(ServerSession.until(() -> Stream.of("ada", "abe").allMatch(sn -> contacts.findContact(sn) != null && !adds.isAddingContact(sn))));
            for (String added : new String[] {"ADA", "ABE"}) {
                assertEquals(host.getString(R.string.unknown_contact_added), ((TextView) row(list, added).findViewById(R.id.state)).getText().toString());
                assertTrue(row(list, added).findViewById(R.id.state).isShown());
            }
            row(list, "UMA").findViewById(R.id.remove).performClick();
            assertTrue(ServerSession.waitFor(() -> recents.findRecent("uma") == null));
            root.findViewById(R.id.close_all).performClick();
            assertTrue(ServerSession.waitFor(() -> recents.findRecent("ursula") == null));
        } finally {
            session.stop();
        }
    }

    @Test
    public void storedHideIsSentOnTheNextStart() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            ProtoClient app = session.app("bob");
            session.named("uma", "UMA").sendRequest(new TextMessageRequest("bob", "hi", 1, false, TextMessageRequest.Type.text));
            RecentsDao recents = RecentsDao.getInstance(RuntimeEnvironment.getApplication());
            assertTrue(ServerSession.waitFor(() -> recents.findRecent("uma") != null));
            // the hide an earlier run stored before the server took it; the next start is a new process
            CompletableFuture.runAsync(() -> SynchronizedDaoManager.getInstance(RuntimeEnvironment.getApplication())
                    .getHiddenContactDao().insert(new HiddenContact("uma", 0))).join();
            ReflectionHelpers.setStaticField(ContactsControllerImpl.class, "sInstance", null);
            ReflectionHelpers.setStaticField(HiddenContactSyncService.class, "instance", null);
            session.host();
            assertTrue(ServerSession.waitFor(() -> events(session, app.wimNetwork.aimsid)
                    .matches("(?s).*\"hiddenChat\",\"seqNum\":\\d+,\"eventData\":\\{\"aimId\":\"uma\".*")));
            assertTrue(ServerSession.waitFor(() -> recents.findRecent("uma") == null));
        } finally {
            session.stop();
        }
    }

    /** The events the server holds for that session, as its fetch hands them out. */
    private static String events(ServerSession session, String aimsid) {
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(session.server.url() + "/aim/fetchEvents?f=json&timeout=0&seqNum=0&aimsid=" + aimsid).build()).execute()) {
            return response.body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown row of that name, or null. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText())) return list.getChildAt(i);
        }
        return null;
    }
}
