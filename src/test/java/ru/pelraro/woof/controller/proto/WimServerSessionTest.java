package ru.pelraro.woof.controller.proto;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.callbacks.StartSessionCallback;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.woof.chat.ServerSession;

/** A session start signed with a clock an hour off is refused (400/1015); the offset is fixed from the server's ts and the start succeeds. */
@RunWith(RobolectricTestRunner.class)
public class WimServerSessionTest {

    @Test
    public void startSessionFixesAWrongClockFromTheServerTime() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            Credentials.Builder skewed = session.login(ServerSession.newContext(), "bob").credentials.mutate();
            skewed.hostTimeOffset = -3600;
            WimNetwork network = new WimNetwork(ServerSession.newContext(), skewed.build(), changed -> { });
            BlockingQueue<StartSessionResponse> started = new LinkedBlockingQueue<>();
            network.startSession("test", new StartSessionCallback() {
                @Override public void onSuccess(StartSessionResponse response) { started.add(response); }
                @Override public void onNetworkError() { }
                @Override public void onTimeout() { }
                @Override public void onNotAvailable() { }
                @Override public void onLoginFailed() { }
                @Override public void onException() { }
            });
            assertTrue(started.poll(10, TimeUnit.SECONDS) != null);
            assertTrue(Math.abs(network.credentials.getHostTimeOffset()) < 60);
            network.sendRequest(new EndSessionRequest());
            assertTrue(ServerSession.waitFor(() -> !network.isConnected()));
        } finally {
            session.stop();
        }
    }
}
