package ru.pelraro.woof.screen.snap.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import life.o.MainActivity_;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.editor.filters.artisto.VideoStyleTest;
import ru.pelraro.woof.screen.snap.SnapRecentItemView;
import ru.pelraro.woof.screen.snap.StoryRecentTest;

/**
 * Two buddies' stories, opened from the first one's cell in the recents, are tapped through snap by snap
 * (right quarters on, left quarter back): alice's two pictures, then dora's picture and clip, and the viewer closes
 * after the last; a finger held pauses and pages nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapTapPageContainerViewTest {

    @Test
    public void tapsGoThroughTwoBuddiesSnapsAndHoldingPagesNothing() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("me");
            MainActivity_ host = session.host();
            String snap = "&is_snap=1&ttl=86400";
            List<Long> snaps = new ArrayList<>();
            for (String buddy : new String[] {"alice", "dora"}) {
                WimNetwork account = session.login(ServerSession.newContext(), buddy);
                ContactsControllerImpl.getInstance(host).addContact(ContactAddInfo.fromSn(buddy));
                assertTrue(ServerSession.waitFor(() -> ContactsComponent.getInstance(host).findContact(buddy) != null));
                StoryRecentTest.upload(session, account, "one.jpg", StoryRecentTest.jpeg(40, 30, buddy.equals("alice") ? Color.RED : Color.BLUE), snap);
                if (buddy.equals("alice")) StoryRecentTest.upload(session, account, "two.jpg", StoryRecentTest.jpeg(40, 30, Color.GREEN), snap);
                else StoryRecentTest.upload(session, account, "clip.mp4", VideoStyleTest.mp4(40, 30, 5000), snap + "&duration=5");
                snaps.addAll(session.server.snapIds(buddy));
            }
            // the viewer takes the stories the app holds when it opens: each cell shows its buddy's newest snap first
            View root = host.getWindow().getDecorView();
            assertTrue(ServerSession.until(() -> newest(root, "alice") == snaps.get(1) && newest(root, "dora") == snaps.get(3)));
            StoryRecentTest.cell(root, "alice").performClick();
            assertTrue(ServerSession.until(() -> shownSnap(root) == snaps.get(0)));

            touch(host, current(root), 0.9f, 200);
            assertEquals((long) snaps.get(0), shownSnap(root));
            touch(host, current(root), 0.9f, 0);
            assertEquals((long) snaps.get(1), shownSnap(root));
            touch(host, current(root), 0.1f, 0);
            assertEquals((long) snaps.get(0), shownSnap(root));
            for (int i = 1; i < snaps.size(); i++) {
                touch(host, current(root), 0.9f, 0);
                long next = snaps.get(i);
                assertTrue("snap " + i, ServerSession.until(() -> shownSnap(root) == next));
            }
            touch(host, current(root), 0.9f, 0);
            assertTrue(ServerSession.until(() -> ServerSession.shown(root, SnapViewerScreen.class) == null));
        } finally {
            session.stop();
        }
    }

    /** The server id of the snap the buddy's cell in the recents shows, or 0 while there is none. */
    private static long newest(View root, String sn) {
        View cell = StoryRecentTest.cell(root, sn);
        return cell == null ? 0 : ((SnapRecentItemView) cell).getCurrentSnap().snap.serverId;
    }

    /** The server id of the snap in the frame the user sees, or 0 while there is none. */
    private static long shownSnap(View root) {
        SnapViewFrame frame = current(root);
        return frame == null ? 0 : frame.getBoundData().snap.serverId;
    }

    /** The shown snap frame at the window's left edge (the pagers keep their other pages beside it). */
    private static SnapViewFrame current(View root) {
        if (root instanceof SnapViewFrame && root.isShown() && ((SnapViewFrame) root).getBoundData() != null) {
            int[] at = new int[2];
            root.getLocationInWindow(at);
            if (at[0] == 0) return (SnapViewFrame) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            SnapViewFrame found = current(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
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
