package ru.pelraro.woof.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.woof.chat.memechat.RoundedMediaView;
import ru.pelraro.woof.screen.snap.StoryRecentTest;

/**
 * Photos another account sent show in rows of their shapes; a tap on one opens the chat gallery at it, whose page
 * shows it (loaded from the files service); a tap on the page's edge turns to the chat's other photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatGalleryScreenTest {

    @Test
    public void photoTapOpensTheGalleryWhosePagesShowThePhotos() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("bob");
            WimNetwork gwen = session.login(ServerSession.newContext(), "gwen");
            for (int i = 1; i <= 2; i++) {
                String link = StoryRecentTest.upload(session, gwen, "photo" + i + ".jpg", StoryRecentTest.jpeg(40 * i, 30, Color.BLUE), "");
                gwen.sendRequest(new TextMessageRequest("bob", link, 1, false, TextMessageRequest.Type.text));
            }
            MainActivity_ host = session.host();
            ServerSession.openRecent(host, "gwen");
            ServerSession.waitFor(() -> host.findViewById(R.id.messages) != null);
            RecyclerView messages = host.findViewById(R.id.messages);
            ServerSession.waitFor(() -> messages.getAdapter().getItemCount() == 2);
            // each row takes its photo's shape (40x30, 80x30), read from the file id before the photo loads
            assertTrue(ServerSession.waitFor(() -> shapes(messages).equals(java.util.Arrays.asList(133, 267))));
            ServerSession.tap(host, ServerSession.shown(messages, RoundedMediaView.class));
            ServerSession.waitFor(() -> ServerSession.find(host.getWindow().getDecorView(), ChatGalleryScreen.class) != null);
            ChatGalleryScreen gallery = ServerSession.find(host.getWindow().getDecorView(), ChatGalleryScreen.class);
            assertNotNull(gallery);
            // laid out at the tapped photo, shown, among the chat's two
            assertTrue(ServerSession.waitFor(() -> gallery.messagePager.getCount() == 2 && gallery.currentPage != null
                    && gallery.currentPage.getWidth() > 0 && gallery.isTargetPage && photo(gallery) != null));
            Object first = gallery.currentPage.getBoundData();

            // a tap on the right edge turns to the newer photo, on the left one to the older
            float x = gallery.messagePager.hasNext() ? 300 : 20;
            long now = SystemClock.uptimeMillis();
            gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200, 0));
            gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 200, 0));
            assertTrue(ServerSession.waitFor(() -> gallery.currentPage.getBoundData() != first && photo(gallery) != null));
            assertNotSame(first, gallery.currentPage.getBoundData());
        } finally {
            session.stop();
        }
    }

    /** The photo rows' width to height, in hundredths, narrowest first. */
    private static java.util.List<Integer> shapes(RecyclerView messages) {
        java.util.List<Integer> shapes = new java.util.ArrayList<>();
        for (int i = 0; i < messages.getChildCount(); i++) {
            View row = ServerSession.find(messages.getChildAt(i), RoundedMediaView.class);
            if (row != null && row.getHeight() > 0) shapes.add(Math.round(row.getWidth() * 100f / row.getHeight()));
        }
        java.util.Collections.sort(shapes);
        return shapes;
    }

    /** What the current page shows. */
    private static Object photo(ChatGalleryScreen gallery) {
        return ((ImageView) gallery.currentPage.findViewById(R.id.image)).getDrawable();
    }
}
