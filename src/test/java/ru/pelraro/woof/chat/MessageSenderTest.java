package ru.pelraro.woof.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.chat.message.ChatMessageStore;
import ru.pelraro.woof.dao.UiContact;

/**
 * Jobs 31, 32 and 37: a text typed in a chat, a sticker picked there (built as MemeChatScreen's
 * listeners build them, then sent by the app's ChatManager) or a forwarded message reaches the
 * contact, here through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageSenderTest {
    private ServerSession session;
    private MessageSender sender;

    @Before
    public void startServer() throws Exception {
        session = ServerSession.start();
        ru.pelraro.debug.AppSettings.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        session.stop();
    }

    /** Bob's session hands over what reaches him; Alice's session is the app's (ChatManager's). */
    private BlockingQueue<RobustoMessage> aliceToBob() throws Exception {
        BlockingQueue<RobustoMessage> bobInbox = session.inbox("bob");
        sender = ChatManager.getInstance(RuntimeEnvironment.getApplication());
        sender.protoConnection.wimNetwork = session.login(ServerSession.newContext(), "alice");
        return bobInbox;
    }

    /** The builder the chat screen's listeners fill, addressed to Bob. */
    private static ChatHistory.MessageBuilder toBob() {
        ChatHistory.MessageBuilder builder = ChatMessageStore.getInstance(RuntimeEnvironment.getApplication()).newBuilder();
        builder.contact = new UiContact() {
            @Override public String getKey() { return "bob"; }
            @Override public String getName() { return "Bob"; }
            @Override public String getSortKey() { return "bob"; }
        };
        return builder;
    }

    /** Job 31: a text goes out as im/sendIM. */
    @Test
    public void typedTextReachesTheContact() throws Exception {
        BlockingQueue<RobustoMessage> bobInbox = aliceToBob();
        sender.send(toBob().withText("hello").build());

        RobustoMessage received = bobInbox.poll(10, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals("hello", received.text);
    }

    /** Job 32: a sticker goes out as im/sendSticker with its "ext:<pack>:sticker:<id>" code. */
    @Test
    public void stickerReachesTheContactAsItsCode() throws Exception {
        BlockingQueue<RobustoMessage> bobInbox = aliceToBob();
        ChatHistory.MessageBuilder builder = toBob();
        builder.text = "ext:7:sticker:1";
        builder.type = 32;
        builder.mimeType = "text/plain";
        sender.send(builder.build());

        RobustoMessage received = bobInbox.poll(10, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals("ext:7:sticker:1", received.sticker.id);
    }

    /** Job 37: a message forwarded from the context menu goes again, as it was, to the contact picked. */
    @Test
    public void forwardedMessageReachesThePickedContact() throws Exception {
        BlockingQueue<RobustoMessage> bobInbox = aliceToBob();
        ChatHistory.MessageBuilder original = toBob();
        original.contact = new UiContact() {
            @Override public String getKey() { return "carol"; }
            @Override public String getName() { return "Carol"; }
            @Override public String getSortKey() { return "carol"; }
        };
        ChatSender.ForwardItem forward = new ChatSender.ForwardItem(original.withText("look at this").build());
        forward.setContacts(java.util.Collections.singletonList(toBob().contact), false);
        AnnotatedMessageSharer.getInstance(RuntimeEnvironment.getApplication()).accept(forward);

        RobustoMessage received = bobInbox.poll(10, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals("look at this", received.text);
    }
}
