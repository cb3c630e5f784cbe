package ru.pelraro.woof.chat.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.chat.message.MessageType;
import ru.pelraro.woof.controller.gallery.SelectableGridItemView;
import ru.pelraro.woof.controller.gallery.SingletonGalleryDataSource;
import ru.pelraro.woof.editor.filters.artisto.VideoStyleTest;

/**
 * Two photos checked in the gallery panel of a chat opened from its recents cell are
 * uploaded and reach the contact as their files' links; the chat shows both as photo rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPanelTest {

    /** The phone's pictures and videos as the MediaStore lists them: the files a test wrote. */
    public static final class Photos extends ContentProvider {
        public static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean videos = uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
            for (int id = 1; id <= paths.size(); id++) {
                if (paths.get(id - 1).endsWith(".mp4") != videos || !uri.getLastPathSegment().matches("media|" + id)) continue;
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) row.add(column.equals(MediaStore.MediaColumns.DATA) ? paths.get(id - 1) : id);
            }
            return videos || uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()) ? cursor : null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The app, logged in as bob, sends the phone's two photos from its chat with that peer. */
    public static MainActivity_ sendTwoPhotos(ServerSession session, String peer) throws Exception {
        return sendChecked(session, peer, ".jpg", ".jpg");
    }

    /** The same with the phone's photos (".jpg") and videos (".mp4") of these kinds, all checked. */
    static MainActivity_ sendChecked(ServerSession session, String peer, String... kinds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Photos.paths.clear();
        for (int i = 1; i <= kinds.length; i++) {
            String kind = kinds[i - 1];
            File photo = new File(app.getFilesDir(), "photo" + i + kind);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // a clip's boxes, then frames up to 2 KB (any real clip is over the 1 KB its upload sends again last)
                if (kind.equals(".mp4")) out.write(Arrays.copyOf(VideoStyleTest.mp4(40 * i, 30, 1000), 2048));
                else Bitmap.createBitmap(40 * i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Photos.paths.add(photo.getPath());
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Photos.class).create(info);
        session.app("bob");
        session.login(ServerSession.newContext(), peer)
                .sendRequest(new TextMessageRequest("bob", "hi", 1, false, TextMessageRequest.Type.text));
        MainActivity_ host = session.host();
        ServerSession.openRecent(host, peer);
        ServerSession.waitFor(() -> host.findViewById(R.id.chat_controls) != null);
        host.findViewById(R.id.chat_controls).findViewById(R.id.gallery).performClick();
        ServerSession.waitFor(() -> ((RecyclerView) host.findViewById(R.id.gallery_grid)).getChildCount() >= kinds.length);
        RecyclerView grid = host.findViewById(R.id.gallery_grid);
        for (int i = 0; i < kinds.length; i++) {
            View photo = grid.getChildAt(i);
            assertTrue(photo instanceof SelectableGridItemView);
            photo.performClick();
        }
        host.findViewById(R.id.send_button).performClick();
        return host;
    }

    /** The app's gallery keeps what it listed for the next test of the process: it is forgotten, as a new process has none. */
    public static void forgetGallery() {
        ReflectionHelpers.setStaticField(SingletonGalleryDataSource.class, "instance", null);
    }

    @Test
    public void sentPhotosReachTheContactAsTheirLinks() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            BlockingQueue<RobustoMessage> gail = session.inbox("gail");
            MainActivity_ host = sendTwoPhotos(session, "gail");

            assertTrue(ServerSession.waitFor(() -> gail.size() == 2));
            // each the link of its file alone, at the share prefix, with a photo's id (led by 0)
            String first = gail.poll().text, second = gail.poll().text;
            assertTrue(first, first.matches("https://media-share\\.example/files/get/0[^\\s]*"));
            assertTrue(second, second.matches("https://media-share\\.example/files/get/0[^\\s]*"));
            assertNotEquals(first, second);
            // the chat: the contact's text, then both photos as photo rows
            RecyclerView.Adapter rows = ((RecyclerView) host.findViewById(R.id.messages)).getAdapter();
            assertTrue(ServerSession.waitFor(() -> rows.getItemCount() == 3
                    && rows.getItemViewType(0) == MessageType.IMAGE.ordinal() && rows.getItemViewType(1) == MessageType.IMAGE.ordinal()));
        } finally {
            session.stop();
            forgetGallery();
        }
    }

    /** Two videos and two photos checked in the panel reach the contact as their files' links, and no row stays pale (not sent). */
    @Test
    public void sentVideosReachTheContactAsTheirLinks() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            BlockingQueue<RobustoMessage> gus = session.inbox("gus");
            // two clips, then two photos (the grid lists the newest first): the photos' uploads end first, and
            // their rows move below the clips' rows still waiting
            MainActivity_ host = sendChecked(session, "gus", ".jpg", ".jpg", ".mp4", ".mp4");
            assertTrue(ServerSession.waitFor(() -> gus.size() == 4));
            // each its own file's link, a video's id led by 8 and a photo's by 0
            List<String> links = new ArrayList<>();
            for (RobustoMessage message : gus) links.add(message.text);
            assertEquals(links.toString(), 4, new HashSet<>(links).size());
            assertEquals(links.toString(), 2, links.stream().filter(link -> link.matches("https://media-share\\.example/files/get/8[^\\s]*")).count());
            assertEquals(links.toString(), 2, links.stream().filter(link -> link.matches("https://media-share\\.example/files/get/0[^\\s]*")).count());
            // no row in the window drawn pale (BaseMessageView's overlay over an own row not sent)
            RecyclerView list = host.findViewById(R.id.messages);
            assertTrue(ServerSession.waitFor(() -> list.getChildCount() > 0 && IntStream.range(0, list.getChildCount())
                    .noneMatch(i -> ReflectionHelpers.<Boolean>getField(list.getChildAt(i), "highlighted"))));
        } finally {
            session.stop();
            forgetGallery();
        }
    }
}
