package ru.pelraro.woof.screen.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import life.o.MainActivity_;
import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.woof.camera.CameraHelper;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.Recent;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;

/** Job 20: a round video held on a recent avatar for two seconds and released reaches the contact as a pts message. */
@RunWith(RobolectricTestRunner.class)
public class PtsOverlayTest {

    @Test
    public void heldRecordingIsSentToTheContact() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("bob");
            BlockingQueue<RobustoMessage> alice = session.inbox("alice");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(0, front);
            // The shadow retriever parses no file: this reads the duration the engine stand-in wrote (mvhd).
            DataSource.setFileDescriptorTransform((fd, offset) -> {
                try {
                    DataInputStream in = new DataInputStream(new FileInputStream(fd));  // not closed: the fd is the app's
                    in.skipBytes(48);
                    String millis = String.valueOf(in.readInt());
                    ShadowMediaMetadataRetriever.addMetadata("mp4:" + millis, MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
                    return "mp4:" + millis;
                } catch (IOException e) {
                    return "unreadable";
                }
            });

            MainActivity_ host = session.host();
            CameraHelper.getInstance(host).getCameraSession();  // the engine, as the camera screen starts it
            // As the recents screen does on a long press of alice's avatar.
            PtsOverlay overlay = PtsOverlay_.create(host, St.defer(Statistics.Recent.class).sentPts());
            host.addLifecycleContainer(overlay);
            Rect avatar = new Rect(300, 900, 420, 1020);
            overlay.setCentralRect(avatar);
            overlay.setContact(new UiRecent(new Recent("alice"), null));
            host.setSwipeContainerTouchTargetView(overlay);
            assertTrue(ServerSession.waitFor(overlay::isAttachedToWindow));

            long down = SystemClock.uptimeMillis();
            overlay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, avatar.centerX(), avatar.centerY(), 0));
            // Held two seconds on the looper's clock, which the engine stand-in times the clip by.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            long up = SystemClock.uptimeMillis();
            overlay.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, avatar.centerX(), avatar.centerY(), 0));

            assertTrue(ServerSession.waitFor(() -> !alice.isEmpty()));
            RobustoMessage received = alice.poll();
            assertTrue(received.hasTelechat());
            assertTrue(received.text, received.text.matches("https://\\S+/files/get/\\w+"));
            assertEquals(Collections.singletonList("pts"), session.server.messageTypes("bob", "alice"));
        } finally {
            session.stop();
        }
    }
}
