package ru.pelraro.woof.controller.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.jproto.robusto.credentials.RobustoCredentials;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.woof.AppStateImpl;
import ru.pelraro.woof.DeviceInfoImpl;
import ru.pelraro.woof.controller.client.ClientInfo;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.storage.PreferenceStore;
import stubserver.StubServer;

/**
 * ProtoClient's session against the stand-in server: job 12, a signed genToken whose stale clock
 * (40004) is fixed from the server's ts, then addClient gives the Robusto client id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtoClientSessionTest {
    private StubServer server;
    private WimNetwork network;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        server.addAccount("bob", "secret");
        System.setProperty(HostOverride.PROPERTY, server.url());
    }

    @After
    public void stopServer() throws Exception {
        if (network != null) {
            network.sendRequest(new EndSessionRequest());
            for (int i = 0; i < 100 && network.isConnected(); i++) Thread.sleep(50);
        }
        server.stop();
        System.clearProperty(HostOverride.PROPERTY);
    }

    @Test
    public void aStaleClockIsFixedAndAClientIsAdded() throws Exception {
        ProtoClient api = startBob();
        Credentials.Builder skewed = network.credentials.mutate();
        skewed.hostTimeOffset = -3600;
        api.updateCredentials(skewed.build());

        RobustoCredentialsProvider provider = new RobustoCredentialsProvider();
        provider.api = api;
        provider.appInfo = new ClientInfo();
        final BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        provider.requestCredentials(new RobustoCredentialsProvider.CredentialsListener() {
            @Override public void onCredentials(RobustoCredentials credentials) { result.add(credentials); }
            @Override public void onError(Throwable error) { result.add(error); }
        });
        Object outcome = result.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(outcome), outcome instanceof RobustoCredentials);
        RobustoCredentials credentials = (RobustoCredentials) outcome;
        assertTrue(credentials.isFull());
        assertNotEquals(0L, credentials.clientId);
        assertEquals(credentials, provider.getCredentials());
        assertTrue(Math.abs(api.getCredentials().getHostTimeOffset()) < 60);
    }

    /** ProtoClient over the app's WimContextImpl, signed in as bob by password. */
    private ProtoClient startBob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's start (WoofApplication) sets up the settings the Logger reads
        ru.pelraro.debug.AppSettings.init(app);
        WimContextImpl context = new WimContextImpl();
        context.context = app;
        context.transportConfig = MaskStatsTracker.getInstance(app);
        context.deviceInfo = DeviceInfoImpl.getInstance(app);
        context.appState = AppStateImpl.getInstance(app);
        Credentials.Builder bob = Credentials.newBuilder();
        bob.login = "bob";
        bob.password = "secret";
        ProtoClient api = new ProtoClient();
        api.credentialsStore = new ClientPreferences(app);
        ProfileStore profiles = new ProfileStore();
        setField(profiles, "protocol", api);
        setField(profiles, "settings", new PreferenceStore(app));
        api.profileStore = profiles;
        Profile.ProfileBuilder profile = Profile.builder();
        profile.credentials = bob.build();
        profiles.saveProfile(profile.build());
        network = new WimNetwork(context, bob.build(), new WimNetwork.OnCredentialsChangedListener() {
            @Override public void onCredentialsChanged(Credentials credentials) { }
        });
        api.wimNetwork = network;
        final CountDownLatch started = new CountDownLatch(1);
        api.addSessionListener(new ProtoClient.SessionListener() {
            @Override public void onSessionStarted() { started.countDown(); }
        });
        api.startSession();
        assertTrue(started.await(10, TimeUnit.SECONDS));
        return api;
    }

    private static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
