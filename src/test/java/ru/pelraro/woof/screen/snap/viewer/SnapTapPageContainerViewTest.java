package ru.pelraro.woof.screen.snap.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.screen.snap.SnapRecentItemView;
import ru.pelraro.woof.screen.snap.viewerslist.ViewersListScreenTest;

/**
 * Job 58: my story, opened from my profile, is tapped through snap by snap (right quarters on, left quarter back);
 * a finger held pauses and pages nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapTapPageContainerViewTest {

    @Test
    public void tapsOnTheEdgesMoveBetweenSnapsAndHoldingPagesNothing() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("me");
            MainActivity_ host = session.host();
            for (int i = 1; i <= 2; i++) {
                ViewersListScreenTest.postToMyStory(host);
                int posted = i;
                assertTrue(ServerSession.waitFor(() -> session.server.snapIds("me").size() == posted));
            }
            View root = host.getWindow().getDecorView();
            View mySnaps = host.findViewById(R.id.profile_screen_snap_list);
            host.findViewById(R.id.myAvatar).performClick();
            assertTrue(ServerSession.until(() -> ServerSession.shown(mySnaps, SnapRecentItemView.class) != null));
            ServerSession.shown(mySnaps, SnapRecentItemView.class).performClick();
            assertTrue(ServerSession.waitFor(() -> ServerSession.shown(root, SnapStoryView.class) != null
                    && ServerSession.shown(root, SnapStoryView.class).adapter.items.size() == 2));
            SnapStoryView story = ServerSession.shown(root, SnapStoryView.class);

            touch(host, story.tapContainer, 0.9f, 200);
            assertEquals(0, story.adapter.currentIndex);
            touch(host, story.tapContainer, 0.9f, 0);
            assertEquals(1, story.adapter.currentIndex);
            touch(host, story.tapContainer, 0.1f, 0);
            assertEquals(0, story.adapter.currentIndex);
        } finally {
            session.stop();
        }
    }

    /** A finger on the view at that part of its width, lifted after that many ms on the looper's clock. */
    private static void touch(MainActivity_ host, View view, float x, long holdMillis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float fingerX = at[0] + view.getWidth() * x;
        float fingerY = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fingerX, fingerY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        host.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, fingerX, fingerY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
