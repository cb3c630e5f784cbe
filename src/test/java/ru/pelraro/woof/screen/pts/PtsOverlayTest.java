package ru.pelraro.woof.screen.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * Jobs 20 and 28 from the app's start: a finger held on a recent's avatar (round video) or on the photo button over
 * the recents (snap video) for two seconds records, and its release sends: a pts message to the contact, a snap
 * to my story.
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
            ServerSession.hold(host, host.findViewById(R.id.cameraButton));
            ProtoClient me = ru.pelraro.woof.controller.proto.WimController.getInstanceAsync(host);
            assertTrue(ServerSession.until(() -> !snaps(me).isEmpty()));
        } finally {
            session.stop();
        }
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
