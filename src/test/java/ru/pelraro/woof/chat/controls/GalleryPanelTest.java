package ru.pelraro.woof.chat.controls;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.controller.gallery.GalleryItem;

/**
 * Job 33: a photo checked in the chat's gallery panel and sent is uploaded to the files service,
 * then reaches the contact as an im/sendIM whose text is the file's link.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPanelTest {

    @Test
    public void sentPhotoReachesTheContactAsItsFileLink() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            BlockingQueue<RobustoMessage> aliceInbox = session.inbox("alice");
            session.app("bob");
            MainActivity_ host = session.host();
            File photo = new File(host.getFilesDir(), "photo.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            GalleryPanel panel = GalleryPanel_.create(host);
            panel.setContact(ContactItem.fromScreenNameAndName("alice", "Alice"));
            panel.selection.setChecked(new GalleryItem(1, Uri.fromFile(photo), 0,
                    GalleryItem.GalleryItemType.Image, 40, 30, "", 0), true);

            panel.sendButton.performClick();
            ServerSession.waitFor(() -> !aliceInbox.isEmpty());
            RobustoMessage received = aliceInbox.poll();
            assertNotNull(received);
            assertTrue(received.text, received.text.contains("/files/get/"));
        } finally {
            session.stop();
        }
    }
}
