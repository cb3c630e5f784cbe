package ru.pelraro.woof.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.dao.MessageData;
import stubserver.StubServer;

/**
 * Job 35: a telechat message shown in the viewer is marked watched on the server
 * (Robusto telechatSetWatched); once the server accepts it, it is no longer pending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageWatchSyncTest {
    private StubServer server;
    private WimController client;

    @After
    public void endSession() throws Exception {
        if (client != null && client.isConnected()) {
            client.wimNetwork.sendRequest(new EndSessionRequest());
            for (int i = 0; i < 100 && client.isConnected(); i++) Thread.sleep(50);
        }
        server.stop();
        System.clearProperty(HostOverride.PROPERTY);
    }

    @Test
    public void viewedTelechatMessageIsMarkedWatched() throws Exception {
        server = StubServer.start(0);
        System.setProperty(HostOverride.PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        // Alice, who sent the message, has an account on the server.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/auth/clientLogin")
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "s=alice&pwd=secret&k=x"))
                .build()).execute().close();
        // Bob's app logs in as its start does.
        ru.pelraro.debug.AppSettings.init(app);
        ru.pelraro.util.concurrency.ThreadPool_.getInstance_(app).bindAndroidAnnotations();
        client = WimController.getInstanceAsync(app);
        client.init();
        Credentials.Builder bob = Credentials.newBuilder();
        bob.login = "bob";
        bob.password = "secret";
        Profile.ProfileBuilder profile = Profile.builder();
        profile.credentials = bob.build();
        SingletonProfileStore.getInstance(app).saveProfile(profile.build());
        client.startSession();
        for (int i = 0; i < 100 && !client.isConnected(); i++) Thread.sleep(50);

        MessageData data = new MessageData();
        data.type = 1;
        data.peerSn = "alice";
        data.contactSn = "alice";
        data.text = "psst";
        data.telechatMessage = true;
        ChatMessage message = new ChatHistory().toMessage(data);
        MessageWatchSyncBackground.getInstance(app).markPendingWatch(message);

        // Queued (one attempt counted), then cleared when the server's answer arrives.
        for (int i = 0; i < 200 && (data.watchCount == 0 || data.shouldSendWatch); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, data.watchCount);
        assertFalse(data.shouldSendWatch);
    }
}
