package ru.pelraro.woof.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.jproto.dispatch.DispatchListener;
import ru.pelraro.jproto.dispatch.ListenerHolder;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.callbacks.StartSessionCallback;
import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.jproto.wim.dto.response.events.HistDlgState;
import ru.pelraro.woof.AppStateImpl;
import ru.pelraro.woof.DeviceInfoImpl;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.chat.message.ChatMessageStore;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.proto.WimContextImpl;
import ru.pelraro.woof.dao.UiContact;
import stubserver.StubServer;

/**
 * Jobs 31, 32 and 37: a text typed in a chat, a sticker picked there (built as MemeChatScreen's
 * listeners build them, then sent by the app's ChatManager) or a forwarded message reaches the
 * contact, here through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageSenderTest {
    private StubServer server;
    private WimNetwork alice;
    private WimNetwork bob;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(HostOverride.PROPERTY, server.url());
        ru.pelraro.debug.AppSettings.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        for (WimNetwork network : new WimNetwork[] {alice, bob}) {
            if (network == null) continue;
            network.sendRequest(new EndSessionRequest());
            for (int i = 0; i < 100 && network.isConnected(); i++) Thread.sleep(50);
        }
        server.stop();
        System.clearProperty(HostOverride.PROPERTY);
    }

    /** Bob's fetch loop hands over what reaches him; Alice's session is the app's (ChatManager's). */
    private MessageSender aliceToBob(final BlockingQueue<RobustoMessage> bobInbox) throws Exception {
        WimContextImpl bobContext = newContext();
        bobContext.getDispatcher().setListener(new ListenerHolder(new DispatchListener() {
            @Override
            public void onHistDlgStates(List<HistDlgState> states) {
                for (HistDlgState state : states) {
                    if (state.intro != null) bobInbox.addAll(state.intro.messages);
                }
            }
        }) {});
        bob = login(bobContext, "bob");
        MessageSender sender = ChatManager.getInstance(RuntimeEnvironment.getApplication());
        alice = login(newContext(), "alice");
        sender.protoConnection.wimNetwork = alice;
        return sender;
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
        BlockingQueue<RobustoMessage> bobInbox = new LinkedBlockingQueue<>();
        aliceToBob(bobInbox).send(toBob().withText("hello").build());

        RobustoMessage received = bobInbox.poll(10, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals("hello", received.text);
    }

    /** Job 32: a sticker goes out as im/sendSticker with its "ext:<pack>:sticker:<id>" code. */
    @Test
    public void stickerReachesTheContactAsItsCode() throws Exception {
        BlockingQueue<RobustoMessage> bobInbox = new LinkedBlockingQueue<>();
        MessageSender sender = aliceToBob(bobInbox);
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
        BlockingQueue<RobustoMessage> bobInbox = new LinkedBlockingQueue<>();
        aliceToBob(bobInbox);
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

    /** A session context of its own for each account (its package fields, as WimContextService fills them). */
    private static WimContextImpl newContext() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        WimContextImpl context = new WimContextImpl();
        Object[][] fields = {{"context", app}, {"transportConfig", MaskStatsTracker.getInstance(app)},
                {"deviceInfo", DeviceInfoImpl.getInstance(app)}, {"appState", AppStateImpl.getInstance(app)}};
        for (Object[] field : fields) {
            java.lang.reflect.Field f = WimContextImpl.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(context, field[1]);
        }
        return context;
    }

    private static WimNetwork login(WimContextImpl context, String login) throws InterruptedException {
        Credentials.Builder credentials = Credentials.newBuilder();
        credentials.login = login;
        credentials.password = "secret";
        final BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        WimNetwork network = new WimNetwork(context, credentials.build(), changed -> { });
        network.startSession("test", new StartSessionCallback() {
            @Override public void onSuccess(StartSessionResponse response) { outcome.add(response); }
            @Override public void onNetworkError() { outcome.add("network error"); }
            @Override public void onTimeout() { outcome.add("timeout"); }
            @Override public void onNotAvailable() { outcome.add("not available"); }
            @Override public void onLoginFailed() { outcome.add("login failed"); }
            @Override public void onException() { outcome.add("exception"); }
        });
        assertTrue(outcome.poll(10, TimeUnit.SECONDS) instanceof StartSessionResponse);
        return network;
    }
}
