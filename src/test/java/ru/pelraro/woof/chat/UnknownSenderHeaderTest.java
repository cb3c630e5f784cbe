package ru.pelraro.woof.chat;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.controller.contacts.ContactItem;

/** Job 39: Add in the header of a chat with an unknown sender makes the sender a contact on the server. */
@RunWith(RobolectricTestRunner.class)
public class UnknownSenderHeaderTest {

    @Test
    public void addMakesTheSenderAContact() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.inbox("alice");
            session.app("bob");
            MainActivity_ host = Robolectric.buildActivity(MainActivity_.class).setup().get();
            host.openChat(ContactItem.fromScreenNameAndName("alice", "Alice"), true);
            ServerSession.waitFor(() -> host.findViewById(R.id.unknown_sender) != null);
            UnknownSenderHeader header = host.findViewById(R.id.unknown_sender);
            assertTrue(header.isShown());

            header.findViewById(R.id.add).performClick();
            assertTrue(ServerSession.waitFor(() -> header.addState == UnknownSenderHeader.AddState.ADDED));
        } finally {
            session.stop();
        }
    }
}
