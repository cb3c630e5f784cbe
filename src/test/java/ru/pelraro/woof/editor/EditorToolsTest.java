package ru.pelraro.woof.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.editor.containers.EditorView;
import ru.pelraro.woof.screen.PreviewScreen;
import ru.pelraro.woof.stickers.ui.StickerChooser;

/**
 * On a photo taken with the camera, typed text, a finger stroke and a sticker from the
 * chooser each become one change of the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

    @Test
    public void textStrokeAndStickerAreEdits() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("bob");
            PreviewScreen preview = takePhoto(session);
            View window = preview.getRootView();
            EditorView editor = ServerSession.find(preview, EditorView.class);

            preview.findViewById(R.id.text).performClick();
            assertTrue(editor.textContainer.editText.isShown());
            editor.textContainer.editText.onCreateInputConnection(new EditorInfo()).commitText("Hello", 1);
            preview.findViewById(R.id.arrow_back).performClick();
            assertTrue(ServerSession.waitFor(() -> editor.getChangesCount() == 1));

            preview.findViewById(R.id.draw).performClick();
            long now = SystemClock.uptimeMillis();
            int[] at = new int[2];
            editor.getLocationInWindow(at);
            for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 40}, {MotionEvent.ACTION_MOVE, 90}, {MotionEvent.ACTION_UP, 90}}) {
                window.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], at[0] + step[1], at[1] + 150, 0));
            }
            preview.findViewById(R.id.arrow_back).performClick();
            assertEquals(2, editor.getChangesCount());

            preview.findViewById(R.id.sticker).performClick();
            StickerChooser chooser = preview.findViewById(R.id.sticker_chooser);
            assertTrue(chooser.isShown());
            ViewGroup pages = chooser.findViewById(R.id.pack_pager);
            Supplier<View> firstSticker = () -> {
                for (int i = 0; i < pages.getChildCount(); i++) {
                    RecyclerView list = pages.getChildAt(i).findViewById(R.id.stickers);
                    if (list.getChildCount() > 0) return list.getChildAt(0).findViewById(R.id.image);
                }
                return null;
            };
            assertTrue(ServerSession.waitFor(() -> firstSticker.get() != null));
            firstSticker.get().performClick();
            assertTrue(ServerSession.waitFor(() -> editor.getChangesCount() == 3));
        } finally {
            session.stop();
        }
    }

    /** The app started with the device's cameras: a tap on the main camera's shutter opens its still in the editor. */
    public static PreviewScreen takePhoto(ServerSession session) throws InterruptedException {
        ServerSession.cameras();
        MainActivity_ host = session.host();
        View shutter = host.findViewById(R.id.cameraButton);
        assertTrue(ServerSession.waitFor(shutter::isEnabled));
        ServerSession.tap(host, shutter);
        View window = host.getWindow().getDecorView();
        assertTrue(ServerSession.until(() -> ServerSession.find(window, PreviewScreen.class) != null));
        return ServerSession.find(window, PreviewScreen.class);
    }
}
