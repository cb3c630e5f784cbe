package ru.pelraro.woof.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;

/**
 * A telechat message that another account sent, opened from its recents cell in the
 * telechat viewer, is marked watched on the server (Robusto telechatSetWatched).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageWatchSyncTest {

    @Test
    public void messageOpenedFromRecentsIsMarkedWatched() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("me");
            session.login(ServerSession.newContext(), "alice")
                    .sendRequest(new TextMessageRequest("me", "psst", 1, true, TextMessageRequest.Type.text));
            MainActivity_ host = session.host();
            ServerSession.openRecent(host, "alice");
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(host.getWindow().getDecorView(), TelechatScreen.class) != null));
            assertTrue(ServerSession.waitFor(() -> !session.server.watched("me", "alice").isEmpty()));
            assertEquals(1, session.server.watched("me", "alice").size());
        } finally {
            session.stop();
        }
    }
}
