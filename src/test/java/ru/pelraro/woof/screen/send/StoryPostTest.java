package ru.pelraro.woof.screen.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.robusto.GetUserSnapsResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.methods.GetUserSnaps;
import ru.pelraro.jproto.wim.dto.response.events.Snap;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.screen.PreviewScreen;
import ru.pelraro.woof.screen.SendTargetScreen;

/**
 * A photo taken with the camera, sent from the send-to screen with "my story" checked, is
 * uploaded as a snap; a second one sent while the first still waits for the network too. Once it is
 * back, the server holds both in bob's story, and the app keeps each snap with the server's id and ttl id.
 * Another shares one to an outside app, twice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryPostTest {

    @Test
    public void twoPhotosSentToMyStoryBecomeTwoSnaps() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            ProtoClient bob = session.app("bob");
            ServerSession.cameras();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            MainActivity_ host = session.host();
            View root = host.getWindow().getDecorView();
            View shutter = host.findViewById(R.id.cameraButton);
            // the network is gone while both are posted: the first upload is still pending when the second starts
            System.setProperty(HostOverride.PROPERTY, "http://127.0.0.1:9");
            for (int i = 0; i < 2; i++) {
                assertTrue(ServerSession.waitFor(shutter::isEnabled));
                ServerSession.tap(host, shutter);
                assertTrue(ServerSession.until(() -> ServerSession.find(root, PreviewScreen.class) != null));
                ServerSession.find(root, PreviewScreen.class).findViewById(R.id.send).performClick();
                assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, SendTargetScreen.class) != null));
                // "my story" is checked for new media, which puts the story in the stripe
                ContactsStripeView stripe = ServerSession.find(root, ContactsStripeView.class);
                assertTrue(ServerSession.waitFor(() -> stripe.snap != null));
                stripe.findViewById(R.id.send_button).performClick();
                assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, PreviewScreen.class) == null));
            }
            System.setProperty(HostOverride.PROPERTY, session.server.url());

            assertTrue(ServerSession.waitFor(() -> snaps(bob).size() == 2));
            List<Snap> posted = snaps(bob);
            // the app took each answer (snap id and a valid ttl id) for its own snap
            for (Snap snap : posted) {
                assertTrue(ServerSession.waitFor(() -> CompletableFuture.supplyAsync(() -> SynchronizedDaoManager.getInstance(host)
                        .getSnapDao().query("").stream().anyMatch(mine -> mine.serverId == snap.snapId
                                && mine.extraData != null && snap.url.contains("/" + mine.extraData + "/"))).join()));
            }
            assertEquals(2, snaps(bob).size());
        } finally {
            System.setProperty(HostOverride.PROPERTY, session.server.url());
            session.stop();
        }
    }

    /**
     * The send-to screen of a second photo, opened while the first still waits for the network to
     * reach "my story", keeps one "my story" row when the first one's upload ends.
     */
    @Test
    public void sendToScreenKeepsOneStoryRowWhenTheStoryChanges() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            ProtoClient bob = session.app("bob");
            ServerSession.cameras();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            MainActivity_ host = session.host();
            View root = host.getWindow().getDecorView();
            View shutter = host.findViewById(R.id.cameraButton);
            System.setProperty(HostOverride.PROPERTY, "http://127.0.0.1:9");
            for (int i = 0; i < 2; i++) {
                assertTrue(ServerSession.waitFor(shutter::isEnabled));
                ServerSession.tap(host, shutter);
                assertTrue(ServerSession.until(() -> ServerSession.find(root, PreviewScreen.class) != null));
                ServerSession.find(root, PreviewScreen.class).findViewById(R.id.send).performClick();
                assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, SendTargetScreen.class) != null));
                ContactsStripeView stripe = ServerSession.find(root, ContactsStripeView.class);
                assertTrue(ServerSession.waitFor(() -> stripe.snap != null));
                if (i == 0) {
                    stripe.findViewById(R.id.send_button).performClick();
                    assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, PreviewScreen.class) == null));
                }
            }
            assertTrue(ServerSession.until(() -> storyRows(root) == 1));
            System.setProperty(HostOverride.PROPERTY, session.server.url());

            assertTrue(ServerSession.waitFor(() -> snaps(bob).size() == 1));
            long posted = snaps(bob).get(0).snapId;
            assertTrue(ServerSession.waitFor(() -> CompletableFuture.supplyAsync(() -> SynchronizedDaoManager.getInstance(host)
                    .getSnapDao().query("").stream().anyMatch(mine -> mine.serverId == posted)).join()));
            // the story's change reaches the screen
            ServerSession.until(() -> storyRows(root) > 1);
            assertEquals(1, storyRows(root));
        } finally {
            System.setProperty(HostOverride.PROPERTY, session.server.url());
            session.stop();
        }
    }

    /** The "my story" rows the send-to screen shows. */
    private static int storyRows(View view) {
        int rows = view instanceof SendStoryTargetView && view.isShown() ? 1 : 0;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            rows += storyRows(((android.view.ViewGroup) view).getChildAt(i));
        }
        return rows;
    }

    /**
     * A photo taken with the camera, shared from the send-to screen to an outside app of its
     * app stripe, starts that app with the photo; twice from the same preview.
     */
    @Test
    public void photoSharedTwiceToAnOutsideAppStartsIt() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("bob");
            ServerSession.cameras();
            android.app.Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
            ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, new IntentFilter(Intent.ACTION_SEND, "image/*"));
            MainActivity_ host = session.host();
            View root = host.getWindow().getDecorView();
            View shutter = host.findViewById(R.id.cameraButton);
            assertTrue(ServerSession.waitFor(shutter::isEnabled));
            ServerSession.tap(host, shutter);
            assertTrue(ServerSession.until(() -> ServerSession.find(root, PreviewScreen.class) != null));
            for (int i = 0; i < 2; i++) {
                ServerSession.find(root, PreviewScreen.class).findViewById(R.id.send).performClick();
                assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, AppStripeView.class) != null));
                // the stripe's first icon: the outside app
                ServerSession.find(root, AppStripeView.class).getChildAt(0).performClick();
                assertTrue(ServerSession.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
                Intent share = shadowOf(app).getNextStartedActivity();
                assertEquals(mail, share.getComponent());
                assertEquals(Intent.ACTION_SEND, share.getAction());
                // the photo, readable through the URI the app was given
                Uri photo = share.getParcelableExtra(Intent.EXTRA_STREAM);
                assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(photo)));
                // back at the preview
                assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, SendTargetScreen.class) == null));
            }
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
