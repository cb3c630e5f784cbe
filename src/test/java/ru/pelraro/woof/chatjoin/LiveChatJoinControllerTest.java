package ru.pelraro.woof.chatjoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.jproto.robusto.FindChatResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.robusto.methods.CreateChat;
import ru.pelraro.jproto.robusto.methods.FindChat;
import ru.pelraro.jproto.wim.dto.FindChatCriteria;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.proto.ProtoClient;

/**
 * Job 54: joining a public chat one already belongs to answers "already a member" (Robusto 40601),
 * not an error; the app, logged in to the stand-in server, makes the chat, finds it and joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatJoinControllerTest {
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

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
        ServerSession session = ServerSession.start();
        try {
            ProtoClient client = session.app("me");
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
        } finally {
            session.stop();
        }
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
