package ru.pelraro.woof.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.dispatch.DispatchListener;
import ru.pelraro.jproto.dispatch.ListenerHolder;
import ru.pelraro.jproto.robusto.RobustoAddClientResponse;
import ru.pelraro.jproto.robusto.RobustoGenTokenRequest;
import ru.pelraro.jproto.robusto.RobustoGenTokenResponse;
import ru.pelraro.jproto.robusto.RobustoRequest;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.robusto.credentials.RobustoCredentials;
import ru.pelraro.jproto.robusto.methods.AddClient;
import ru.pelraro.jproto.robusto.methods.CreateChat;
import ru.pelraro.jproto.robusto.methods.ModClient;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.response.events.MChatEvent;
import ru.pelraro.woof.controller.proto.WimContextImpl;

/**
 * A read-only channel the user is a member of (another account made it with the user in
 * it and posted there) is in the recents of the app's start; its cell opens the channel viewer
 * on the channel's message. After More -> Delete, Follow in the reopened channel brings its next post again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTelechatScreenTest {

    @Test
    public void memberChannelOpensFromRecentsInTheChannelViewer() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.login(ServerSession.newContext(), "bob");
            BlockingQueue<String> created = new LinkedBlockingQueue<>();
            WimContextImpl context = ServerSession.newContext();
            context.getDispatcher().setListener(new ListenerHolder(new DispatchListener() {
                @Override public void onMChat(MChatEvent event) { created.add(event.mchats.get(0).sender); }
            }) {});
            WimNetwork news = session.login(context, "news");
            CreateChat.RequestParams channel = new CreateChat.RequestParams();
            channel.name = "News";
            channel.defaultRole = "readonly";
            channel.members = Collections.singletonList(new CreateChat.Member("bob"));
            assertTrue(robusto(news, new CreateChat(channel).newBuilder()).isSuccess());
            String sn = created.poll(10, TimeUnit.SECONDS);
            news.sendRequest(new TextMessageRequest(sn, "today's news", 1, false, TextMessageRequest.Type.text));

            session.app("bob");
            MainActivity_ host = session.host();
            ServerSession.openRecent(host, "News");
            ServerSession.waitFor(() -> ServerSession.find(host.getWindow().getDecorView(), ChannelTelechatScreen.class) != null);
            ChannelTelechatScreen screen = ServerSession.find(host.getWindow().getDecorView(), ChannelTelechatScreen.class);
            assertNotNull(screen);
            assertTrue(ServerSession.waitFor(() -> screen.currentPage != null));
            assertEquals("today's news", ((TextView) screen.currentPage.findViewById(R.id.text)).getText().toString());

            // More -> Delete takes bob out of the channel and Follow shows; it makes him a member again, so a new post
            // reaches the app
            android.view.View root = host.getWindow().getDecorView(), buttons = screen.currentPage.findViewById(R.id.channel_buttons);
            ServerSession.tap(host, buttons.findViewById(R.id.more));
            assertTrue(ServerSession.until(() -> ServerSession.shown(root, ru.pelraro.woof.widget.dialog.MenuItem.class) != null));
            ServerSession.tap(host, ServerSession.shown(root, ru.pelraro.woof.widget.dialog.MenuItem.class));
            assertTrue(ServerSession.waitFor(() -> buttons.findViewById(R.id.follow).isShown()));
            ServerSession.tap(host, buttons.findViewById(R.id.follow));
            assertTrue(ServerSession.waitFor(() -> !buttons.findViewById(R.id.follow).isShown() && !buttons.findViewById(R.id.add_remove_progress).isShown()));
            news.sendRequest(new TextMessageRequest(sn, "more news", 2, false, TextMessageRequest.Type.text));
            assertTrue(ServerSession.waitFor(() -> java.util.concurrent.CompletableFuture.supplyAsync(() -> ru.pelraro.woof.controller.storage
                    .SynchronizedDaoManager.getInstance(host).getMessageDataDao().query("").stream()
                    .filter(m -> sn.equals(m.peerSn)).count()).join() == 2));
        } finally {
            session.stop();
        }
    }

    /** A Robusto call of that session, with a token and client of its own (as the app's credentials provider gets them). */
    private static RobustoResponse robusto(WimNetwork network, RobustoRequest.Builder<? extends RobustoResponse> call) throws Exception {
        RobustoGenTokenResponse token = (RobustoGenTokenResponse) network.sendRequest(new RobustoGenTokenRequest(
                network.credentials.getToken(), System.currentTimeMillis() / 1000 + network.credentials.getHostTimeOffset()));
        RobustoRequest.Builder<RobustoAddClientResponse> client = new AddClient(ModClient.builder().build()).newBuilder();
        client.credentials = new RobustoCredentials(token.authToken, 0L);
        client.requestId = "client";
        long clientId = ((RobustoAddClientResponse) network.sendRequest(client.build())).clientId;
        call.credentials = new RobustoCredentials(token.authToken, clientId);
        call.requestId = "call";
        return (RobustoResponse) network.sendRequest(call.build());
    }
}
