package ru.pelraro.woof.controller.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.jproto.dispatch.DispatchListener;
import ru.pelraro.jproto.dispatch.ListenerHolder;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.callbacks.StartSessionCallback;
import ru.pelraro.jproto.wim.callbacks.StartSessionWithTokenCallback;
import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.response.MessageResponse;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.jproto.wim.dto.response.StartSessionWithTokenResponse;
import ru.pelraro.jproto.wim.dto.response.events.HistDlgState;
import ru.pelraro.woof.AppStateImpl;
import ru.pelraro.woof.DeviceInfoImpl;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import stubserver.StubServer;

/**
 * WimNetwork with the app's WimContextImpl against the stand-in server (stubs/server), reached
 * through the host override: login by phone verification and by password, signed session start,
 * and the fetch loop, whose first fetch hands over what came before the session.
 */
@RunWith(RobolectricTestRunner.class)
public class WimServerSessionTest {
    private StubServer server;
    private final List<WimNetwork> networks = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = StubServer.start(0);
        server.addAccount("bob", "secret");
        System.setProperty(HostOverride.PROPERTY, server.url());
    }

    @After
    public void stopServer() throws Exception {
        // The fetch loops end on the server's answer to an ended session, so none outlives the override.
        for (WimNetwork network : networks) {
            network.sendRequest(new EndSessionRequest());
            for (int i = 0; i < 100 && network.isConnected(); i++) Thread.sleep(50);
        }
        server.stop();
        System.clearProperty(HostOverride.PROPERTY);
    }

    @Test
    public void messageOfOneAccountArrivesThroughTheOthersFetchLoop() throws Exception {
        // Alice registers with her phone: a code goes to the SMS inbox, the checked code gives a token.
        String phone = "+79001234567";
        verify("verify", "session_id=reg&phone=%2B79001234567");
        String token = verify("attempt", "session_id=reg&code=" + server.lastCode(phone)).get("token").getAsString();
        WimContextImpl aliceContext = newContext();
        Outcome registration = new Outcome();
        new WimNetwork(aliceContext, null, registration).startSessionWithToken(phone, token, "reg", "test", registration);
        StartSessionWithTokenResponse registered = registration.await(StartSessionWithTokenResponse.class);
        Credentials.Builder alice = Credentials.newBuilder();
        alice.login = registered.loginData.loginId;
        alice.token = registered.loginData.token;
        alice.sessionKey = registered.loginData.sessionKey;
        WimNetwork aliceNetwork = start(aliceContext, alice.build());

        // Bob has an account (his first login); Alice writes to him before his next session starts.
        Credentials.Builder bob = Credentials.newBuilder();
        bob.login = "bob";
        bob.password = "secret";
        start(newContext(), bob.build());
        MessageResponse sent = aliceNetwork.sendRequest(
                new TextMessageRequest("bob", "hello", 1, false, TextMessageRequest.Type.text));
        assertTrue(sent.isSuccess());

        // Bob logs in again; the first fetch of the new session hands over the dialog states.
        WimContextImpl bobContext = newContext();
        final BlockingQueue<RobustoMessage> bobInbox = new LinkedBlockingQueue<>();
        bobContext.getDispatcher().setListener(new ListenerHolder(new DispatchListener() {
            @Override
            public void onHistDlgStates(List<HistDlgState> states) {
                for (HistDlgState state : states) {
                    if (state.intro != null) bobInbox.addAll(state.intro.messages);
                }
            }
        }) {});
        start(bobContext, bob.build());

        RobustoMessage received = bobInbox.poll(10, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals("hello", received.text);
        assertFalse(received.outgoing);
    }

    @Test
    public void startSessionFixesAWrongClockFromTheServerTime() throws Exception {
        Credentials.Builder bob = Credentials.newBuilder();
        bob.login = "bob";
        bob.password = "secret";
        Credentials.Builder skewed = start(newContext(), bob.build()).credentials.mutate();
        skewed.hostTimeOffset = -3600;
        WimNetwork network = start(newContext(), skewed.build());
        assertTrue(Math.abs(network.credentials.getHostTimeOffset()) < 60);
    }

    private static WimContextImpl newContext() {
        Application app = RuntimeEnvironment.getApplication();
        WimContextImpl context = new WimContextImpl();
        context.context = app;
        context.transportConfig = MaskStatsTracker.getInstance(app);
        context.deviceInfo = DeviceInfoImpl.getInstance(app);
        context.appState = AppStateImpl.getInstance(app);
        return context;
    }

    private WimNetwork start(WimContextImpl context, Credentials credentials) throws InterruptedException {
        Outcome outcome = new Outcome();
        WimNetwork network = new WimNetwork(context, credentials, outcome);
        network.startSession("test", outcome);
        outcome.await(StartSessionResponse.class);
        networks.add(network);
        return network;
    }

    /** What the phone-verification SDK stand-in sends to the server. */
    private JsonObject verify(String call, String form) throws IOException {
        Request request = new Request.Builder().url(server.url() + "/libverify/" + call)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build();
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** Collects how a session start ended. */
    private static final class Outcome implements StartSessionCallback, StartSessionWithTokenCallback,
            WimNetwork.OnCredentialsChangedListener {
        private final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();

        @Override public void onSuccess(StartSessionResponse response) { outcomes.add(response); }
        @Override public void onSuccess(StartSessionWithTokenResponse response) { outcomes.add(response); }
        @Override public void onNetworkError() { outcomes.add("network error"); }
        @Override public void onTimeout() { outcomes.add("timeout"); }
        @Override public void onNotAvailable() { outcomes.add("not available"); }
        @Override public void onLoginFailed() { outcomes.add("login failed"); }
        @Override public void onException() { outcomes.add("exception"); }
        @Override public void onCredentialsChanged(Credentials credentials) { }

        <T> T await(Class<T> type) throws InterruptedException {
            Object outcome = outcomes.poll(10, TimeUnit.SECONDS);
            assertTrue("session start ended with " + outcome, type.isInstance(outcome));
            return type.cast(outcome);
        }
    }
}
