package ru.pelraro.woof.controller.proto;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.jproto.robusto.GetSnapHomeResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.credentials.RobustoCredentials;
import ru.pelraro.jproto.robusto.methods.GetSnapHome;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.woof.chat.ServerSession;

/**
 * The session's first Robusto call gets a token (genToken) and with it a client id
 * (addClient); when the server no longer knows either, a call renews the token (402), fixing the
 * clock on 40004, then the client (403), and still succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class RobustoCredentialsTest {

    @Test
    public void firstCallRegistersAndAnUnknownTokenAndClientAreRenewed() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            ProtoClient app = session.app("me");
            RobustoCredentialsProvider provider = app.robustoClient.credentialsProvider;
            // what the app holds (or renewed, if it held another run's) is what the server gave it
            assertTrue(ServerSession.waitFor(() -> session.server.robustoKnows("me", provider.getCredentials().token,
                    provider.getCredentials().clientId)));
            RobustoCredentials first = provider.getCredentials();

            // the server drops both (as when they expire), and the clock the app keeps is an hour off
            session.server.expireRobusto("me");
            Credentials.Builder skewed = app.getCredentials().mutate();
            skewed.hostTimeOffset = 3600;
            app.wimNetwork.updateCredentials(skewed.build());
            app.updateCredentials(skewed.build());
            BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
            app.robustoClient.sendRequest(new GetSnapHome(), new RobustoCallback<GetSnapHomeResponse>() {
                @Override public void onResult(GetSnapHomeResponse response) { answer.add(response); }
                @Override public void onFinished(boolean cancelled) { answer.add("failed"); }
            });
            assertTrue(ServerSession.waitFor(() -> !answer.isEmpty()));
            assertTrue(answer.poll() instanceof GetSnapHomeResponse);
            RobustoCredentials renewed = provider.getCredentials();
            assertNotEquals(first.token, renewed.token);
            assertTrue(session.server.robustoKnows("me", renewed.token, renewed.clientId));
            assertTrue(Math.abs(app.getCredentials().getHostTimeOffset()) < 60);
        } finally {
            session.stop();
        }
    }
}
