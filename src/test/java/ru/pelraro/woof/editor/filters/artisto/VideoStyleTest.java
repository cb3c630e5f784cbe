package ru.pelraro.woof.editor.filters.artisto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.editor.MediaPreview;
import ru.pelraro.woof.screen.PreviewScreen;

/**
 * A clip picked in a chat's gallery opens in the editor; a tap on a style the server lists
 * uploads the clip, has it processed and keeps the result in the video cache, where the editor
 * plays it from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoStyleTest {
    static File clip;

    /** The phone's media store: no pictures, one clip. */
    public static final class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? clip.getPath() : 2000;
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void tappedStylePlaysTheProcessedClip() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
            Files.write(clip.toPath(), mp4(480, 640, 2000));
            ProviderInfo store = new ProviderInfo();
            store.authority = MediaStore.AUTHORITY;
            Robolectric.buildContentProvider(Gallery.class).create(store);
            session.app("bob");
            MainActivity_ host = session.host();
            View window = host.getWindow().getDecorView();
            host.openChat(ContactItem.fromScreenNameAndName("alice", "Alice"), true);
            assertTrue(ServerSession.waitFor(() -> window.findViewById(R.id.gallery) != null));
            window.findViewById(R.id.gallery).performClick();
            RecyclerView grid = window.findViewById(R.id.gallery_grid);
            assertTrue(ServerSession.waitFor(() -> grid.getChildCount() > 0));
            grid.getChildAt(0).performClick();
            window.findViewById(R.id.edit_button).performClick();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(window, PreviewScreen.class) != null));
            PreviewScreen preview = ServerSession.find(window, PreviewScreen.class);

            preview.findViewById(R.id.filters).performClick();
            RecyclerView styles = preview.findViewById(R.id.selector_filter_list);
            assertTrue(ServerSession.waitFor(() -> styles.getChildCount() > 1));
            styles.getChildAt(1).performClick();
            // the editor plays the result from the video cache; the stand-in's result is the clip unchanged
            MediaPreview playing = ReflectionHelpers.getField(preview, "previewSession");
            assertTrue(ServerSession.waitFor(() -> !playing.currentPath.equals(clip.getPath())));
            assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(playing.currentPath).toPath()));
        } finally {
            session.stop();
        }
    }

    /** A clip's boxes: its duration (mvhd) and picture size (tkhd), then a few bytes of frames. */
    public static byte[] mp4(int width, int height, int millis) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int[][] boxes = {{16, 0x66747970}, {8 + 108 + 8 + 92, 0x6d6f6f76}, {108, 0x6d766864}};
        for (int[] box : boxes) {
            out.writeInt(box[0]);
            out.writeInt(box[1]);
            if (box[1] == 0x66747970) out.write(new byte[8]);
        }
        out.write(new byte[12]);
        out.writeInt(1000);
        out.writeInt(millis);
        out.write(new byte[80]);
        out.writeInt(8 + 92);
        out.writeBytes("trak");
        out.writeInt(92);
        out.writeBytes("tkhd");
        out.write(new byte[76]);
        out.writeInt(width << 16);
        out.writeInt(height << 16);
        out.writeInt(16);
        out.writeBytes("mdat");
        out.write(new byte[8]);
        return bytes.toByteArray();
    }
}
