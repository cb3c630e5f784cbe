package ru.pelraro.woof.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.woof.chat.memechat.RoundedMediaView;
import ru.pelraro.woof.controller.contacts.ContactItem;

/** Job 34: a tap on a photo in a chat opens the chat gallery at that photo's page. */
@RunWith(RobolectricTestRunner.class)
public class ChatGalleryScreenTest {

    @Test
    public void photoTapOpensTheGalleryAtThePhoto() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("bob");
            session.login(ServerSession.newContext(), "alice").sendRequest(new TextMessageRequest("bob",
                    "https://media-share.example/files/get/0photo", 1, false, TextMessageRequest.Type.photo));
            MainActivity_ host = session.host();
            host.openChat(ContactItem.fromScreenNameAndName("alice", "Alice"), true);
            ServerSession.waitFor(() -> ServerSession.find(host.getWindow().getDecorView(), RoundedMediaView.class) != null);
            View photo = ServerSession.find(host.getWindow().getDecorView(), RoundedMediaView.class);
            assertNotNull(photo);

            photo.performClick();
            ServerSession.waitFor(() -> ServerSession.find(host.getWindow().getDecorView(), ChatGalleryScreen.class) != null);
            ChatGalleryScreen gallery = ServerSession.find(host.getWindow().getDecorView(), ChatGalleryScreen.class);
            assertTrue(ServerSession.waitFor(() -> gallery.currentPage != null));
            assertTrue(gallery.isTargetPage);
        } finally {
            session.stop();
        }
    }
}
