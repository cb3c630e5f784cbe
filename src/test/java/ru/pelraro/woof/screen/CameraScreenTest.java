package ru.pelraro.woof.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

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
import ru.pelraro.woof.editor.MediaDraft;

/**
 * Job 22 on the main camera of the started app: swapped to the back camera, a tap on the shutter takes its still
 * into the editor; holding the volume key records a clip that opens in the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {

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
}
