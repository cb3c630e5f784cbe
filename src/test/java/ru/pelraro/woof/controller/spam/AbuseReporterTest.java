package ru.pelraro.woof.controller.spam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.androidannotations.api.a_2;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.callbacks.StartSessionCallback;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.util.concurrency.ThreadPool_;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.WimContextService;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.AbuseReport;
import ru.pelraro.woof.dao.Recent;
import stubserver.StubServer;

/**
 * A report is stored as an AbuseReport row and sent as Robusto reportAbuse; a send that
 * fails (no logged-in profile yet) is retried after the connection monitor's delay, and the row is
 * gone once the server took it.
 */
@RunWith(RobolectricTestRunner.class)
public class AbuseReporterTest {
    private StubServer server;
    private WimNetwork network;

    @Before
    public void startServer() throws Exception {
        ru.pelraro.debug.AppSettings.init(RuntimeEnvironment.getApplication());
        server = StubServer.start(0);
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
        // the profile outlives the test: the next test's app start would log in with it
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
    }

    /** Bob's session on the stand-in server, as the protocol client holds it. */
    private WimNetwork login(Application app) throws InterruptedException {
        server.addAccount("bob", "secret");
        Credentials.Builder bob = Credentials.newBuilder();
        bob.login = "bob";
        bob.password = "secret";
        final BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        WimContextService context = WimContextService.getInstance(app);
        WimNetwork network = new WimNetwork(context, bob.build(), credentials -> { });
        network.startSession("test", new StartSessionCallback() {
            @Override public void onSuccess(StartSessionResponse response) { outcome.add(response); }
            @Override public void onNetworkError() { outcome.add("network error"); }
            @Override public void onTimeout() { outcome.add("timeout"); }
            @Override public void onNotAvailable() { outcome.add("not available"); }
            @Override public void onLoginFailed() { outcome.add("login failed"); }
            @Override public void onException() { outcome.add("exception"); }
        });
        assertEquals(StartSessionResponse.class, outcome.poll(10, TimeUnit.SECONDS).getClass());
        return network;
    }

    private static <T> T onDao(Callable<T> work) throws Exception {
        @SuppressWarnings("unchecked")
        T result = (T) a_2.a(new a_2.b_2(work, "", 0, "", "DAO", false)).get(10, TimeUnit.SECONDS);
        return result;
    }

    @Test
    public void reportIsStoredAndRetriedUntilTheServerTakesIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ThreadPool_.getInstance_(app).bindAndroidAnnotations();
        WimController proto = WimController.getInstanceAsync(app);
        network = login(app);
        proto.wimNetwork = network;

        AbuseReporterFactory reporter = AbuseReporterFactory.getInstance(app);
        BlockingQueue<AbuseReport> sent = new LinkedBlockingQueue<>();
        reporter.subscribe(sent::add);
        reporter.reportProfile(new UiRecent(new Recent("spammer@example"), null));
        Callable<Integer> rows = () -> SynchronizedDaoManager.getInstance(app).getAbuseReportDao().query("").size();
        assertEquals("stored while the first send fails", 1, (int) onDao(rows));

        Profile.ProfileBuilder profile = Profile.builder();
        profile.nickname = "Bob";
        profile.credentials = network.credentials;
        SingletonProfileStore.getInstance(app).saveProfile(profile.build());
        AbuseReport report = null;
        for (int i = 0; i < 20 && report == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            report = sent.poll(500, TimeUnit.MILLISECONDS);
        }
        assertNotNull("the retry went through", report);
        assertEquals("spammer@example", report.sn);
        assertEquals("profile", report.abuseContext);
        assertEquals("a sent report is not restored again", 0, (int) onDao(rows));
    }
}
