package ru.pelraro.woof.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.callbacks.StartSessionCallback;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.WimContextService;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaCache;
import stubserver.StubServer;

/**
 * Job 38: a link in a chat gets its preview from the snippet service (signed GET, multipart JSON
 * and image), as the thumbnail loader's workers fetch it: the page becomes an article with its
 * title, and its picture is stored as the message's thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlSnipLoaderTest {
    private StubServer server;
    private WimNetwork session;

    @After
    public void stopServer() throws Exception {
        if (session != null) {
            session.sendRequest(new EndSessionRequest());
            for (int i = 0; i < 100 && session.isConnected(); i++) Thread.sleep(50);
        }
        server.stop();
        System.clearProperty(HostOverride.PROPERTY);
    }

    @Test
    public void linkBecomesAnArticleWithItsPicture() throws Exception {
        server = StubServer.start(0);
        System.setProperty(HostOverride.PROPERTY, server.url());
        final Application app = RuntimeEnvironment.getApplication();
        ru.pelraro.debug.AppSettings.init(app);
        Credentials.Builder login = Credentials.newBuilder();
        login.login = "alice";
        login.password = "secret";
        final BlockingQueue<Object> started = new LinkedBlockingQueue<>();
        session = new WimNetwork(WimContextService.getInstance(app), login.build(), changed -> { });
        session.startSession("test", new StartSessionCallback() {
            @Override public void onSuccess(StartSessionResponse response) { started.add(response); }
            @Override public void onNetworkError() { started.add("network error"); }
            @Override public void onTimeout() { started.add("timeout"); }
            @Override public void onNotAvailable() { started.add("not available"); }
            @Override public void onLoginFailed() { started.add("login failed"); }
            @Override public void onException() { started.add("exception"); }
        });
        assertTrue(started.poll(10, TimeUnit.SECONDS) instanceof StartSessionResponse);
        // The app's session and profile, as a login leaves them.
        WimController.getInstanceAsync(app).wimNetwork = session;
        Profile.ProfileBuilder profile = Profile.builder();
        profile.credentials = session.credentials;
        SingletonProfileStore.getInstance(app).saveProfile(profile.build());

        MessageData data = new MessageData();
        data.type = 64;
        data.peerSn = "bob";
        data.contactSn = "alice";
        data.text = "https://links.example/";
        data.url = "https://links.example/";
        final ChatPhotoMessage link = (ChatPhotoMessage) new ChatHistory().toMessage(data);
        Executors.newSingleThreadExecutor().submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ThumbnailLoader2.getInstance(app).loadThumbnail(link, ImageQuality.MAX_THUMBNAIL);
                return null;
            }
        }).get(20, TimeUnit.SECONDS);

        assertEquals("article", link.getContentType());
        assertEquals("Links example page", link.getTitle());
        assertTrue(MediaCache.getInstance(app).exists(link, ImageQuality.MAX_THUMBNAIL));
    }
}
