package ru.pelraro.woof.screen.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.robusto.GetUserSnapsResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.methods.GetUserSnaps;
import ru.pelraro.jproto.wim.dto.response.events.Snap;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.recents.RecentItemView;

/**
 * From the app's start: a finger held on a recent's avatar (round video) or on the photo button over
 * the recents (snap video) for two seconds records, and its release sends: a pts message to the contact, a snap
 * to my story; dragged onto the cancel icon instead, it sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PtsOverlayTest {

    @Test
    public void heldRecentAvatarSendsARoundVideo() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            MainActivity_ host = session.recents("alice");
            ServerSession.hold(host, ServerSession.find(host.findViewById(R.id.recent_screen), RecentItemView.class).avatarContainer);
            assertTrue(ServerSession.until(() -> session.server.messageTypes("me", "alice").size() == 2));
            assertEquals(Arrays.asList("text", "pts"), session.server.messageTypes("me", "alice"));
        } finally {
            session.stop();
        }
    }

    @Test
    public void heldPhotoButtonPostsASnapToMyStory() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            MainActivity_ host = session.recents("alice");
            View overlay = held(host);
            // while held, the ring is around the photo button and the cancel icon is on the screen
            View button = host.findViewById(R.id.cameraButton);
            assertTrue(onScreen(overlay.findViewById(R.id.avatar_container)).contains(onScreen(button)));
            assertTrue(onScreen(overlay).contains(onScreen(overlay.findViewById(R.id.cancel))));
            ServerSession.touch(host, button, MotionEvent.ACTION_UP, down);
            ProtoClient me = ru.pelraro.woof.controller.proto.WimController.getInstanceAsync(host);
            assertTrue(ServerSession.until(() -> !snaps(me).isEmpty()));
        } finally {
            session.stop();
        }
    }

    @Test
    public void photoButtonHoldDraggedOntoCancelPostsNothing() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            MainActivity_ host = session.recents("alice");
            View cancel = held(host).findViewById(R.id.cancel);
            // the ring, grabbed where the finger is, is dragged onto the cancel icon and let go there
            ServerSession.touch(host, host.findViewById(R.id.cameraButton), MotionEvent.ACTION_MOVE, down);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ServerSession.touch(host, cancel, MotionEvent.ACTION_MOVE, down);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ServerSession.touch(host, cancel, MotionEvent.ACTION_UP, down);
            assertFalse(ServerSession.until(() -> !session.server.snapIds("me").isEmpty()));
        } finally {
            session.stop();
        }
    }

    /** When the finger went down on the photo button. */
    private long down;

    /** A finger put on the photo button and held there two seconds (on the looper's clock); the overlay it opened. */
    private SnapVideoOverlay held(MainActivity_ host) {
        down = SystemClock.uptimeMillis();
        ServerSession.touch(host, host.findViewById(R.id.cameraButton), MotionEvent.ACTION_DOWN, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ServerSession.find(host.getWindow().getDecorView(), SnapVideoOverlay.class);
    }

    /** The view's bounds on the screen, its translation counted. */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** My story as the server gives it. */
    private static List<Snap> snaps(ProtoClient me) {
        BlockingQueue<GetUserSnapsResponse> answer = new LinkedBlockingQueue<>();
        me.robustoClient.sendRequest(new GetUserSnaps("me"), new RobustoCallback<GetUserSnapsResponse>() {
            @Override public void onResult(GetUserSnapsResponse response) { answer.add(response); }
            @Override public void onFinished(boolean cancelled) { }
        });
        try {
            return answer.poll(5, java.util.concurrent.TimeUnit.SECONDS).snaps;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
