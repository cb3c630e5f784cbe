package ru.pelraro.woof.screen.snap.viewerslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.transfer.UploadManager;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.UiContact;

/**
 * The viewers list of a snap the app posted, opened as the host opens a screen, lists who
 * viewed it (getSnapViewers), and a viewer's add button makes them a contact (addBuddy).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewersListScreenTest {

    @Test
    public void listsTheViewersOfMySnapAndAddsOne() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.inbox("bob");
            session.app("poster");
            MainActivity_ host = session.host();
            postToMyStory(host);
            assertTrue(ServerSession.waitFor(() -> !session.server.snapIds("poster").isEmpty()));
            long snapId = session.server.snapIds("poster").get(0);
            session.server.viewSnaps("bob", "poster", snapId);

            ViewersListScreen screen = ViewersListScreen_.build(host, snapId);
            host.addScreen(screen, false);
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(screen, ViewerContactView.class) != null));
            assertEquals(host.getString(R.string.snap_views, 1), ((TextView) screen.findViewById(R.id.title)).getText().toString());
            ViewerContactView row = ServerSession.find(screen, ViewerContactView.class);
            assertEquals("bob", ((UiContact) row.getBoundData()).getKey());
            // bob never set a name: the server names him by his sn
            assertEquals("bob", ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertTrue(row.addButton.isShown());

            row.addButton.performClick();
            assertTrue(ServerSession.waitFor(() -> ContactsComponent.getInstance(host).getContact("bob") != null));
        } finally {
            session.stop();
        }
    }

    /** A photo posted as the send screen posts it with "my story" checked. */
    public static void postToMyStory(MainActivity_ host) throws java.io.IOException {
        File photo = File.createTempFile("snap", ".jpg", host.getFilesDir());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaUploadInfo draft = new MediaUploadInfo();
        draft.filePath = photo.getAbsolutePath();
        draft.quality = 2;
        draft.isPublic = true;
        UploadManager.getInstance(host).uploadToContacts(draft, Collections.emptyList(), true);
    }
}
