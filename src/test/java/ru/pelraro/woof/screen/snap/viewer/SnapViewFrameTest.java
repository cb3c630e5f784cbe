package ru.pelraro.woof.screen.snap.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.dao.Snap;
import ru.pelraro.woof.screen.snap.SnapItem;

/** Job 40: a reply typed on a contact's story reaches the owner as a chat message quoting the snap. */
@RunWith(RobolectricTestRunner.class)
public class SnapViewFrameTest {

    @Test
    public void replyReachesTheOwnerWithTheSnap() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            BlockingQueue<RobustoMessage> aliceInbox = session.inbox("alice");
            session.app("bob");
            MainActivity_ host = session.host();
            ContactsControllerImpl.getInstance(host).addContact(ContactAddInfo.fromSn("alice"));
            assertTrue(ServerSession.waitFor(() -> ContactsComponent.getInstance(host).findContact("alice") != null));
            Snap snap = new Snap();
            snap.serverId = 5;
            snap.ownerSn = "alice";
            snap.sourceUrl = "Alice";
            snap.type = 2 | Integer.MIN_VALUE;
            snap.previewUrl = "1snap"; // its link code, where story sync keeps it
            SnapViewFrame frame = SnapViewFrame_.create(host);
            frame.setBoundData(new SnapItem(snap, null));

            frame.chatView.performClick();
            frame.inputEdit.setText("nice!");
            frame.sendButton.performClick();
            ServerSession.waitFor(() -> !aliceInbox.isEmpty());
            RobustoMessage received = aliceInbox.poll();
            assertNotNull(received);
            assertTrue(received.text, received.text.endsWith("1snap\nnice!"));
        } finally {
            session.stop();
        }
    }
}
