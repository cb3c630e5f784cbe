package ru.pelraro.woof.screen.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.dispatch.DispatchListener;
import ru.pelraro.jproto.dispatch.ListenerHolder;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.response.events.ChatEventData;
import ru.pelraro.jproto.wim.dto.response.events.ChatEventType;
import ru.pelraro.jproto.wim.dto.response.events.MChatEvent;
import ru.pelraro.woof.chat.memechat.MemeChatScreen;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.controller.proto.WimContextImpl;
import ru.pelraro.woof.editor.LocationFinder;
import ru.pelraro.woof.screen.send.SendTargetView;
import ru.pelraro.woof.search.ui.CreateGroupChatItemView;

/** Search's New group row opens the create screen, whose Done waits for a member; a recent picked, a title typed and Create make that chat on the server with the recent as member, and open it. */
@RunWith(RobolectricTestRunner.class)
public class CreateLiveChatScreenTest {

    @Test
    public void createMakesTheChatAndOpensIt() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            BlockingQueue<ChatEventData> aliceChats = new LinkedBlockingQueue<>();
            WimNetwork alice = login(session, "alice", aliceChats);
            session.app("bob");
            alice.sendRequest(new TextMessageRequest("bob", "hi", 1, false, TextMessageRequest.Type.text));
            MainActivity_ host = session.host();
            ContactsControllerImpl.getInstance(host).addContact(ContactAddInfo.fromSn("alice"));
            assertTrue(ServerSession.waitFor(() -> ContactsComponent.getInstance(host).findContact("alice") != null));
            // the search's first row, with no query typed: New group
            host.findViewById(R.id.search_view).performClick();
            View root = host.getWindow().getDecorView();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, CreateGroupChatItemView.class) != null));
            ServerSession.find(root, CreateGroupChatItemView.class).performClick();
            CreateLiveChatScreen screen = ServerSession.find(root, CreateLiveChatScreen.class);
            assertFalse(screen.done_button.isEnabled()); // nobody picked yet
            assertNotEquals(host.getColor(R.color.text_primary), screen.done_button.getCurrentTextColor()); // its label greys too
            // alice's row (an earlier test's recents may be listed too)
            assertTrue(ServerSession.waitFor(() -> target(screen, "alice") != null));
            target(screen, "alice").performClick();
            ServerSession.find(screen, CreatingLivechatView.class).nameInput.setText("Weekend trip");
            assertTrue(screen.done_button.isEnabled());
            assertEquals(host.getColor(R.color.text_primary), screen.done_button.getCurrentTextColor());
            screen.done_button.performClick();

            assertTrue(ServerSession.waitFor(() -> !aliceChats.isEmpty())); // the server tells its members only
            ChatEventData created = aliceChats.poll();
            assertEquals(ChatEventType.create, created.method);
            assertEquals("Weekend trip", created.getChatName());
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(host.getWindow().getDecorView(), MemeChatScreen.class) != null));
            assertNull(screen.getParent()); // the create screen made way for the chat
        } finally {
            session.stop();
        }
    }

    /** A Create tapped while offline makes nothing; tapped again once online, it makes the chat. */
    @Test
    public void createTappedOfflineWorksOnceOnline() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            BlockingQueue<ChatEventData> aliceChats = new LinkedBlockingQueue<>();
            WimNetwork alice = login(session, "alice", aliceChats);
            session.app("bob");
            alice.sendRequest(new TextMessageRequest("bob", "hi", 1, false, TextMessageRequest.Type.text));
            MainActivity_ host = session.host();
            ContactsControllerImpl.getInstance(host).addContact(ContactAddInfo.fromSn("alice"));
            assertTrue(ServerSession.waitFor(() -> ContactsComponent.getInstance(host).findContact("alice") != null));
            host.findViewById(R.id.search_view).performClick();
            View root = host.getWindow().getDecorView();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, CreateGroupChatItemView.class) != null));
            ServerSession.find(root, CreateGroupChatItemView.class).performClick();
            CreateLiveChatScreen screen = ServerSession.find(root, CreateLiveChatScreen.class);
            assertTrue(ServerSession.waitFor(() -> target(screen, "alice") != null));
            target(screen, "alice").performClick();
            ServerSession.find(screen, CreatingLivechatView.class).nameInput.setText("Offline first");
            ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            screen.done_button.performClick();
            shadowOf(connectivity).setActiveNetworkInfo(online);
            screen.done_button.performClick();

            assertTrue(ServerSession.waitFor(() -> !aliceChats.isEmpty()));
            assertEquals("Offline first", aliceChats.poll().getChatName());
        } finally {
            session.stop();
        }
    }

    /** With a GPS fix and a coarser network fix both known, the new chat is placed where the GPS fix is. */
    @Test
    public void createdChatIsPlacedAtTheFinestKnownLocation() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            BlockingQueue<ChatEventData> aliceChats = new LinkedBlockingQueue<>();
            WimNetwork alice = login(session, "alice", aliceChats);
            session.app("bob");
            alice.sendRequest(new TextMessageRequest("bob", "hi", 1, false, TextMessageRequest.Type.text));
            MainActivity_ host = session.host();
            ContactsControllerImpl.getInstance(host).addContact(ContactAddInfo.fromSn("alice"));
            assertTrue(ServerSession.waitFor(() -> ContactsComponent.getInstance(host).findContact("alice") != null));
            host.findViewById(R.id.search_view).performClick();
            View root = host.getWindow().getDecorView();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, CreateGroupChatItemView.class) != null));
            ServerSession.find(root, CreateGroupChatItemView.class).performClick();
            CreateLiveChatScreen screen = ServerSession.find(root, CreateLiveChatScreen.class);
            // The manager outlives a test, so its finder may belong to an earlier start's app: that app gets the fixes.
            LocationFinder finder = screen.presenter.editorController;
            Context finderContext = ReflectionHelpers.getField(finder, "context");
            shadowOf((Application) finderContext.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager locations = ReflectionHelpers.getField(finder, "locationManager");
            shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, place(LocationManager.GPS_PROVIDER, 55.75, 37.62));
            shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, place(LocationManager.NETWORK_PROVIDER, 59.93, 30.33));
            assertTrue(ServerSession.waitFor(() -> target(screen, "alice") != null));
            target(screen, "alice").performClick();
            ServerSession.find(screen, CreatingLivechatView.class).nameInput.setText("Picnic");
            screen.done_button.performClick();

            assertTrue(ServerSession.waitFor(() -> !aliceChats.isEmpty()));
            Object chat = null;
            for (Object c : ReflectionHelpers.<java.util.Map<String, ?>>getField(session.server, "chats").values()) {
                if ("Picnic".equals(ReflectionHelpers.getField(c, "name"))) chat = c;
            }
            assertTrue(ReflectionHelpers.<Boolean>getField(chat, "hasGeo"));
            assertEquals(55.75, ReflectionHelpers.<Double>getField(chat, "lat"), 1e-6);
            assertEquals(37.62, ReflectionHelpers.<Double>getField(chat, "lon"), 1e-6);
        } finally {
            session.stop();
        }
    }

    private static Location place(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /** The send target row that shows that name, or null. */
    private static View target(View screen, String name) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        screen.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            for (View row = view; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
                if (row instanceof SendTargetView) return row;
            }
        }
        return null;
    }

    /** Another account's session (ServerSession's own login); the chat events reaching it land in the queue. */
    private static WimNetwork login(ServerSession session, String login, BlockingQueue<ChatEventData> events)
            throws Exception {
        WimContextImpl context = ServerSession.newContext();
        context.getDispatcher().setListener(new ListenerHolder(new DispatchListener() {
            @Override
            public void onMChat(MChatEvent event) {
                events.addAll(event.mchats);
            }
        }) {});
        return session.login(context, login);
    }
}
