package ru.pelraro.woof.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.recents.RecentItemView;
import ru.pelraro.woof.editor.MediaDraft;

/**
 * From the app's start. The main camera: a tap on the masks button opens the masks; swapped to the
 * back one, a tap on the shutter takes its still into the editor; holding the volume key records a clip that opens in
 * the editor. The camera of a chat: its shutter's photo goes from the editor's send to that contact.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {

    /** The screen on top of the app's stack. */
    private static View top(MainActivity_ host) {
        ViewGroup stack = host.findViewById(R.id.main_stack);
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    /** The draft of the editor the capture opened. */
    private static MediaDraft editorDraft(MainActivity_ host) throws InterruptedException {
        assertTrue(ServerSession.until(() -> ServerSession.find(host.getWindow().getDecorView(), PreviewScreen.class) != null
                && ServerSession.find(host.getWindow().getDecorView(), PreviewScreen.class).isShown()));
        return ReflectionHelpers.getField(ServerSession.find(host.getWindow().getDecorView(), PreviewScreen.class), "previewArgs");
    }

    @Test
    public void tapTakesAPhotoAndHeldVolumeKeyRecordsAClip() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("me");
            ServerSession.cameras();
            MainActivity_ host = session.host();
            View shutter = host.findViewById(R.id.cameraButton);
            assertTrue(ServerSession.waitFor(shutter::isEnabled));
            // a tap on the masks button opens the masks (not the showcase button beside it), a second closes them
            ServerSession.tap(host, host.findViewById(R.id.open_masks));
            assertTrue(host.findViewById(R.id.masks).isShown());
            ServerSession.tap(host, host.findViewById(R.id.open_masks));

            ServerSession.tap(host, host.findViewById(R.id.camera_swap));
            ServerSession.tap(host, shutter);
            MediaDraft photo = editorDraft(host);
            assertEquals(Color.RED, photo.bitmap.getPixel(0, 0));  // the back camera's frame
            assertTrue(new File(photo.filePath).length() > 0);

            ServerSession.tap(host, ServerSession.find(host.getWindow().getDecorView(), PreviewScreen.class).findViewById(R.id.back));
            long down = SystemClock.uptimeMillis();
            KeyEvent press = new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
            host.dispatchKeyEvent(press);
            host.dispatchKeyEvent(KeyEvent.changeTimeRepeat(press, down + 500, 1, KeyEvent.FLAG_LONG_PRESS));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            host.dispatchKeyEvent(KeyEvent.changeAction(press, KeyEvent.ACTION_UP));
            MediaDraft clip = editorDraft(host);
            assertTrue(clip.filePath, clip.filePath.endsWith(".mp4") && new File(clip.filePath).length() > 0);
        } finally {
            session.stop();
        }
    }

    @Test
    public void chatCameraPhotoIsSentToTheContact() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            MainActivity_ host = session.recents("alice");
            View recents = host.findViewById(R.id.recent_screen);
            ServerSession.tap(host, ServerSession.find(recents, RecentItemView.class));
            assertTrue(ServerSession.until(() -> host.findViewById(R.id.chat_controls) != null && host.findViewById(R.id.chat_controls).isShown()));
            ServerSession.tap(host, host.findViewById(R.id.chat_controls).findViewById(R.id.camera));
            assertTrue(ServerSession.until(() -> top(host) instanceof CameraScreen));
            View shutter = top(host).findViewById(R.id.take_photo_button);
            assertTrue(ServerSession.until(() -> shutter.isShown() && shutter.isEnabled()));

            ServerSession.tap(host, shutter);
            editorDraft(host);
            shadowOf(host.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            ServerSession.tap(host, ServerSession.find(host.getWindow().getDecorView(), PreviewScreen.class).findViewById(R.id.send));
            assertTrue(ServerSession.until(() -> session.server.messageTypes("me", "alice").size() == 2));
            assertEquals(java.util.Arrays.asList("text", "photo"), session.server.messageTypes("me", "alice"));
        } finally {
            session.stop();
        }
    }
}
