package ru.pelraro.woof.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.chat.controls.GalleryPanelTest;
import ru.pelraro.woof.chat.memechat.RoundedMediaView;

/**
 * Job 34: a tap on a photo in a chat opens the chat gallery at that photo, whose page shows it
 * (loaded from the files service); a tap on the page's edge turns to the chat's other photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatGalleryScreenTest {

    @Test
    public void photoTapOpensTheGalleryWhosePagesShowThePhotos() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            MainActivity_ host = GalleryPanelTest.sendTwoPhotos(session, "gwen");
            RecyclerView messages = host.findViewById(R.id.messages);
            ServerSession.waitFor(() -> messages.getAdapter().getItemCount() == 3);
            ServerSession.shown(messages, RoundedMediaView.class).performClick();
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
            GalleryPanelTest.forgetGallery();
        }
    }

    /** What the current page shows. */
    private static Object photo(ChatGalleryScreen gallery) {
        return ((ImageView) gallery.currentPage.findViewById(R.id.image)).getDrawable();
    }
}
