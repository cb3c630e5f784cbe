package ru.pelraro.woof.chatjoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ru.pelraro.jproto.robusto.methods.CreateChat;
import ru.pelraro.jproto.robusto.methods.FindChat;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.FindChatCriteria;
import ru.pelraro.woof.chat.ServerSession;

/**
 * Joining a public chat one already belongs to answers "already a member" (Robusto 40601),
 * not an error; the app, logged in to the stand-in server, joins a chat its account made.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatJoinControllerTest {

    @Test
    public void joiningOwnChatAnswersAlreadyMember() throws Exception {
        CreateChat.RequestParams params = new CreateChat.RequestParams();
        params.name = "Walkers";
        params.isPublic = true;
        ServerSession session = ServerSession.start();
        try {
            WimNetwork me = session.app("me").wimNetwork;
            ServerSession.robusto(me, new CreateChat(params));
            BlockingQueue<String> results = new LinkedBlockingQueue<>();
            Chat chat = new Chat("");
            chat.chatInfo.stamp = ServerSession.robusto(me, new FindChat(new FindChatCriteria(new FindChatCriteria.Builder("walk")))).chats.get(0).stamp;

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
            assertTrue(ServerSession.waitFor(() -> !results.isEmpty()));
            assertEquals("already a member", results.poll());
        } finally {
            session.stop();
        }
    }
}
