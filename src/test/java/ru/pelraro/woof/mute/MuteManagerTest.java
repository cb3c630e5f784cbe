package ru.pelraro.woof.mute;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.request.AddBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.MuteBuddyRequest;
import ru.pelraro.woof.chat.ServerSession;

/**
 * A chat muted or unmuted elsewhere (another session of the account)
 * reaches the started app with the buddy list, and its mute store follows. The mute buttons are in
 * the left-out profile dialogs and channel card.
 */
@RunWith(RobolectricTestRunner.class)
public class MuteManagerTest {

    @Test
    public void muteSetElsewhereReachesTheApp() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.named("mia", "Mia");
            session.app("bob").wimNetwork.sendRequest(new AddBuddyRequest(ContactAddInfo.fromSn("mia")));
            MainActivity_ host = session.host();
            MuteManager mutes = MainThreadMuteManager.getInstance(host);
            WimNetwork elsewhere = session.login(ServerSession.newContext(), "bob");
            assertTrue(ServerSession.waitFor(() -> !mutes.isMuted("mia")));

            elsewhere.sendRequest(new MuteBuddyRequest("mia", true));
            assertTrue(ServerSession.waitFor(() -> mutes.isMuted("mia")));
            elsewhere.sendRequest(new MuteBuddyRequest("mia", false));
            assertTrue(ServerSession.waitFor(() -> !mutes.isMuted("mia")));
        } finally {
            session.stop();
        }
    }
}
