package ru.pelraro.woof.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
 * In a chat opened from its recents cell, two typed texts (shown in the order sent)
 * and two stickers picked from the sticker panel reach the contact, each sticker as
 * "ext:<its pack>:sticker:<id>"; the panel has a tab for the StickerPipe packs and one for each of
 * the basic store's.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSenderTest {

    @Test
    public void typedTextAndPickedStickerReachTheContact() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            BlockingQueue<RobustoMessage> ann = session.inbox("ann");
            session.app("bob");
            // the catalogue load of the app's start, now with the profile that signs it
            AppStickerManager.getInstance(RuntimeEnvironment.getApplication()).init();
            session.login(ServerSession.newContext(), "ann")
                    .sendRequest(new TextMessageRequest("bob", "hi", 1, false, TextMessageRequest.Type.text));
            MainActivity_ host = session.host();
            ServerSession.openRecent(host, "ann");
            ServerSession.waitFor(() -> host.findViewById(R.id.chat_controls) != null);
            View controls = host.findViewById(R.id.chat_controls);

            // one text sent by the keyboard's Send, the next by the send button: both reach ann in that order
            TextView field = controls.findViewById(R.id.message_text);
            field.setText("hello");
            field.onEditorAction(EditorInfo.IME_ACTION_SEND);
            field.setText("bye");
            controls.findViewById(R.id.chat_controls_send).performClick();
            assertTrue(ServerSession.waitFor(() -> ann.size() == 2));
            assertEquals("hello", ann.poll().text);
            assertEquals("bye", ann.poll().text);
            // and the chat shows them below ann's text, top to bottom in that order
            View rows = host.findViewById(R.id.messages);
            assertTrue(ServerSession.waitFor(() -> top(rows, "hi") < top(rows, "hello") && top(rows, "hello") < top(rows, "bye")
                    && top(rows, "bye") < Integer.MAX_VALUE));

            controls.findViewById(R.id.sticker).performClick();
            View root = host.getWindow().getDecorView();
            RecyclerView tabs = host.findViewById(R.id.pack_tabs);
            // tabs: the StickerPipe packs (1 and 2) together, then the basic store's 1 and 2
            assertTrue(ServerSession.waitFor(() -> tabs.getChildCount() == 3));
            // the basic store's pack 1 by its tab, then the StickerPipe tab's sticker of pack 2
            for (String[] pick : new String[][] {{"1", "//store.example/store/stickers/1/1/", "ext:1:sticker:1"}, {"0", "/2/4/", "ext:2:sticker:4"}}) {
                tabs.getChildAt(Integer.parseInt(pick[0])).performClick();
                assertTrue(ServerSession.waitFor(() -> sticker(root, pick[1]) != null));
                ServerSession.tap(host, sticker(root, pick[1]));
                assertTrue(ServerSession.waitFor(() -> !ann.isEmpty()));
                assertEquals(pick[2], ann.poll().sticker.id);
            }
        } finally {
            session.stop();
        }
    }

    /** Where on screen the shown text is, from the top (the largest int if none shows it). */
    private static int top(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            return at[1];
        }
        int top = Integer.MAX_VALUE;
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            top = Math.min(top, top(((android.view.ViewGroup) root).getChildAt(i), text));
        }
        return top;
    }

    /** The shown sticker whose picture is at that pack and id ("/pack/id/"). */
    private static View sticker(View root, String packAndId) {
        if (root instanceof StickerPageItemView && root.isShown() && ((StickerPageItemView) root).getLastSticker().getImageUrl().contains(packAndId)) return root;
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = sticker(((android.view.ViewGroup) root).getChildAt(i), packAndId);
            if (found != null) return found;
        }
        return null;
    }
}
