package ru.pelraro.woof.chatjoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.jproto.robusto.FindChatResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.robusto.methods.CreateChat;
import ru.pelraro.jproto.robusto.methods.FindChat;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.dto.FindChatCriteria;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.WimController;
import stubserver.StubServer;

/**
 * Job 54: joining a public chat one already belongs to answers "already a member" (Robusto 40601),
 * not an error; the stand-in server holds the chat, the app's own singletons send the requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveChatJoinControllerTest {
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private StubServer server;
    private WimController client;

    @Before
    public void startSession() throws Exception {
        server = StubServer.start(0);
        server.addAccount("bob", "secret");
        System.setProperty(HostOverride.PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        // as the app's start (WoofApplication) does: the Logger's settings, the background executors,
        // then the session client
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
    }

    @After
    public void endSession() throws Exception {
        if (client.isConnected()) {
            client.wimNetwork.sendRequest(new EndSessionRequest());
            for (int i = 0; i < 100 && client.isConnected(); i++) Thread.sleep(50);
        }
        // signed out, so no later app start in this process resumes the session against another host
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
        server.stop();
        System.clearProperty(HostOverride.PROPERTY);
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        Object result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = results.poll(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("got " + result, type.isInstance(result));
        return type.cast(result);
    }

    @Test
    public void joiningOwnChatAnswersAlreadyMember() throws Exception {
        CreateChat.RequestParams params = new CreateChat.RequestParams();
        params.name = "Walkers";
        params.isPublic = true;
        client.createChat(params, new Collect<RobustoResponse>());
        await(RobustoResponse.class);
        client.robustoClient.sendRequest(new FindChat(new FindChatCriteria(new FindChatCriteria.Builder("walk"))),
                new Collect<FindChatResponse>());
        Chat chat = new Chat("");
        chat.chatInfo.stamp = await(FindChatResponse.class).chats.get(0).stamp;

        PublicChatJoinerImpl.getInstance_(RuntimeEnvironment.getApplication()).joinChat(chat, new LiveChatJoinController.JoinListener() {
            @Override
            public void onAlreadyMember() {
                results.add("already a member");
            }

            @Override
            public void onError() {
                results.add("error");
            }
        });
        assertEquals("already a member", await(String.class));
    }

    private final class Collect<T extends RobustoResponse> implements RobustoCallback<T> {
        @Override
        public void onResult(T result) {
            results.add(result);
        }

        @Override
        public void onFinished(boolean error) {
            results.add("error");
        }
    }
}
