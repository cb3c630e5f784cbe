package ru.pelraro.woof.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.controller.contactsync.IgnoredContactSyncService;
import ru.pelraro.woof.controller.proto.WimContextImpl;
import ru.pelraro.jproto.dispatch.DispatchListener;
import ru.pelraro.jproto.dispatch.ListenerHolder;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.response.events.BuddyListEvent;
import ru.pelraro.woof.widget.RoundChoiceDialogScreen;

/**
 * Add in the header of a chat with an unknown sender (opened from its recents cell) puts the
 * sender on the server's buddy list; Report there, then its Report choice, blocks the sender, closes
 * the chat and drops its recent.
 */
@RunWith(RobolectricTestRunner.class)
public class UnknownSenderHeaderTest {

    @Test
    public void addMakesTheSenderAContact() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("bob");
            session.login(ServerSession.newContext(), "alice")
                    .sendRequest(new TextMessageRequest("bob", "hi", 1, false, TextMessageRequest.Type.text));
            MainActivity_ host = session.host();
            ServerSession.openRecent(host, "alice");
            ServerSession.waitFor(() -> host.findViewById(R.id.unknown_sender) != null);
            UnknownSenderHeader header = host.findViewById(R.id.unknown_sender);
            assertTrue(header.isShown());

            header.findViewById(R.id.add).performClick();
            assertTrue(ServerSession.waitFor(() -> header.addState == UnknownSenderHeader.AddState.ADDED));
            // the server's buddy list, as a new session of bob is given it
            BlockingQueue<BuddyListEvent> lists = new LinkedBlockingQueue<>();
            WimContextImpl context = ServerSession.newContext();
            context.getDispatcher().setListener(new ListenerHolder(new DispatchListener() {
                @Override public void onBuddyList(BuddyListEvent event) { lists.add(event); }
            }) {});
            session.login(context, "bob");
            assertTrue(lists.poll(10, TimeUnit.SECONDS).groups.get(0).buddies.stream().anyMatch(buddy -> "alice".equals(buddy.aimId)));
        } finally {
            session.stop();
        }
    }

    @Test
    public void reportBlocksTheSenderAndClosesTheChat() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            String aimsid = session.app("bob").wimNetwork.aimsid;
            session.login(ServerSession.newContext(), "rita")
                    .sendRequest(new TextMessageRequest("bob", "hi", 1, false, TextMessageRequest.Type.text));
            MainActivity_ host = session.host();
            ServerSession.openRecent(host, "rita");
            ServerSession.waitFor(() -> host.findViewById(R.id.unknown_sender) != null);
            host.findViewById(R.id.unknown_sender).findViewById(R.id.report).performClick();
            ServerSession.waitFor(() -> choice(host, R.string.report) != null);

            choice(host, R.string.report).performClick();
            assertTrue(ServerSession.waitFor(() -> host.findViewById(R.id.unknown_sender) == null));
            assertTrue(ServerSession.waitFor(() -> session.ignores(aimsid).contains("\"rita\"")));
            assertTrue(ServerSession.waitFor(() -> session.server.spamReports().stream().anyMatch(r -> "rita".equals(r.get("uin_spam")))));
            // the block completes and drops its recent on the recents' own thread (not the main one, where
            // RecentsDao refuses it): once it is no longer queued, what it handed on runs
            Map<?, ?> queued = ReflectionHelpers.getField(IgnoredContactSyncService.getInstance(host), "pending");
            assertTrue(ServerSession.waitFor(() -> !queued.containsKey("rita")));
            ServerSession.until(() -> false);
            assertFalse(ServerSession.reports(), ServerSession.reports().contains("RecentsDao.removeRecent"));
        } finally {
            session.stop();
        }
    }

    /** The clickable row of the open choice dialog that reads that text. */
    private static View choice(MainActivity_ host, int text) {
        RoundChoiceDialogScreen dialog = ServerSession.find(host.getWindow().getDecorView(), RoundChoiceDialogScreen.class);
        if (dialog == null) return null;
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        dialog.findViewsWithText(found, host.getString(text), View.FIND_VIEWS_WITH_TEXT);
        View row = found.isEmpty() ? null : found.get(0);
        while (row != null && !row.hasOnClickListeners()) row = (View) row.getParent();
        return row;
    }
}
