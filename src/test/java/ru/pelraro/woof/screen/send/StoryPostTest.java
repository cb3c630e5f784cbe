package ru.pelraro.woof.screen.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import life.o.MainActivity_;
import ru.pelraro.jproto.robusto.GetUserSnapsResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.methods.GetUserSnaps;
import ru.pelraro.jproto.wim.dto.response.events.Snap;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.screen.SendTargetScreen;
import ru.pelraro.woof.screen.SendTargetScreen_;

/**
 * Job 60: a new photo sent from the send-to screen with "my story" checked is uploaded as a snap
 * (is_snap); the app takes the server's snap id, and the server holds that one snap in bob's story.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryPostTest {

    @Test
    public void photoSentToMyStoryBecomesTheSendersOneSnap() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            ProtoClient bob = session.app("bob");
            MainActivity_ host = session.host();
            File photo = new File(host.getFilesDir(), "story.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // the editor's result for a photo (content type 2), as PreviewScreen hands it over
            MediaUploadInfo draft = new MediaUploadInfo();
            draft.filePath = photo.getAbsolutePath();
            draft.quality = 2;
            draft.width = 40;
            draft.height = 30;
            draft.isPublic = true;
            SendTargetScreen screen = SendTargetScreen_.build(host);
            screen.bindTarget(new ChatSender.PendingMedia(draft), SendPresenter.SendTargetType.TYPE_TARGET);
            host.addScreen(screen, false);
            ServerSession.waitFor(() -> ServerSession.find(screen, SendStoryTargetView.class) != null);
            SendStoryTargetView story = ServerSession.find(screen, SendStoryTargetView.class);
            assertNotNull(story);
            ContactsStripeView stripe = ServerSession.find(screen, ContactsStripeView.class);
            // "my story" is checked for new media, which puts the story in the stripe
            assertTrue(story.checkBox.checked);
            assertNotNull(stripe.snap);

            stripe.sendButton.performClick();
            assertTrue(ServerSession.waitFor(() -> !snaps(bob).isEmpty()));
            Snap posted = snaps(bob).get(0);
            // the app took the answer (snapId and a valid ttl_id): its story snap keeps the ttl id
            assertTrue(ServerSession.waitFor(() -> CompletableFuture.supplyAsync(() -> SynchronizedDaoManager.getInstance(host)
                    .getSnapDao().query("").stream().anyMatch(snap -> snap.serverId == posted.snapId
                            && snap.extraData != null && posted.url.contains("/" + snap.extraData + "/"))).join()));
            assertEquals(1, snaps(bob).size());
        } finally {
            session.stop();
        }
    }

    /** Bob's story as the server gives it (getUserSnaps). */
    private static List<Snap> snaps(ProtoClient bob) {
        BlockingQueue<GetUserSnapsResponse> answer = new LinkedBlockingQueue<>();
        bob.robustoClient.sendRequest(new GetUserSnaps("bob"), new RobustoCallback<GetUserSnapsResponse>() {
            @Override public void onResult(GetUserSnapsResponse response) { answer.add(response); }
            @Override public void onFinished(boolean cancelled) { }
        });
        try {
            ServerSession.waitFor(() -> !answer.isEmpty());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return answer.isEmpty() ? Collections.<Snap>emptyList() : answer.poll().snaps;
    }
}
