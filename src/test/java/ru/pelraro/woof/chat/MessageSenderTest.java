package ru.pelraro.woof.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.woof.chat.controls.StickerPageItemView;
import ru.pelraro.woof.stickers.AppStickerManager;

/**
 * Jobs 31 and 32: in a chat opened from its recents cell, a typed text and a sticker picked from
 * the sticker panel reach the contact, the sticker as "ext:<its pack>:sticker:<id>"; the panel has
 * a tab for the StickerPipe pack and one for the basic store's.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSenderTest {

    @Test
    public void typedTextAndPickedStickerReachTheContact() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            BlockingQueue<RobustoMessage> ann = session.inbox("ann");
            session.app("bob");
            // the catalogue load of the app's start (job 63), now with the profile that signs it
            AppStickerManager.getInstance(RuntimeEnvironment.getApplication()).init();
            session.login(ServerSession.newContext(), "ann")
                    .sendRequest(new TextMessageRequest("bob", "hi", 1, false, TextMessageRequest.Type.text));
            MainActivity_ host = session.host();
            ServerSession.openRecent(host, "ann");
            ServerSession.waitFor(() -> host.findViewById(R.id.chat_controls) != null);
            View controls = host.findViewById(R.id.chat_controls);

            ((TextView) controls.findViewById(R.id.message_text)).setText("hello");
            controls.findViewById(R.id.chat_controls_send).performClick();
            ServerSession.waitFor(() -> !ann.isEmpty());
            RobustoMessage text = ann.poll();
            assertNotNull(text);
            assertEquals("hello", text.text);

            controls.findViewById(R.id.sticker).performClick();
            View root = host.getWindow().getDecorView();
            ServerSession.waitFor(() -> ServerSession.shown(root, StickerPageItemView.class) != null);
            assertEquals(2, ((RecyclerView) host.findViewById(R.id.pack_tabs)).getAdapter().getItemCount());
            ServerSession.shown(root, StickerPageItemView.class).performClick();
            ServerSession.waitFor(() -> !ann.isEmpty());
            RobustoMessage sticker = ann.poll();
            assertNotNull(sticker);
            assertEquals("ext:1:sticker:1", sticker.sticker.id);
        } finally {
            session.stop();
        }
    }
}
