package ru.pelraro.woof.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ProviderInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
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
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.woof.chat.controls.GalleryPanelTest;
import ru.pelraro.woof.chat.memechat.ImageMessageView;
import ru.pelraro.woof.chat.memechat.RoundedMediaView;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.MessageType;
import ru.pelraro.woof.media.ImageGifPresenter;
import ru.pelraro.woof.screen.snap.StoryRecentTest;

/**
 * Photos another account sent show in rows of their shapes; a tap on one opens the chat gallery at it, whose page
 * shows it (loaded from the files service); a tap on the page's edge turns to the chat's other photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatGalleryScreenTest {

    @Test
    public void photoTapOpensTheGalleryWhosePagesShowThePhotos() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("bob");
            WimNetwork gwen = session.login(ServerSession.newContext(), "gwen");
            for (int i = 1; i <= 2; i++) {
                String link = StoryRecentTest.upload(session, gwen, "photo" + i + ".jpg", StoryRecentTest.jpeg(40 * i, 30, Color.BLUE), "");
                gwen.sendRequest(new TextMessageRequest("bob", link, 1, false, TextMessageRequest.Type.text));
            }
            MainActivity_ host = session.host();
            ServerSession.openRecent(host, "gwen");
            ServerSession.waitFor(() -> host.findViewById(R.id.messages) != null);
            RecyclerView messages = host.findViewById(R.id.messages);
            ServerSession.waitFor(() -> messages.getAdapter().getItemCount() == 2);
            // each row takes its photo's shape (40x30, 80x30), read from the file id before the photo loads
            assertTrue(ServerSession.waitFor(() -> shapes(messages).equals(java.util.Arrays.asList(133, 267))));
            ServerSession.tap(host, ServerSession.shown(messages, RoundedMediaView.class));
            ServerSession.waitFor(() -> ServerSession.find(host.getWindow().getDecorView(), ChatGalleryScreen.class) != null);
            ChatGalleryScreen gallery = ServerSession.find(host.getWindow().getDecorView(), ChatGalleryScreen.class);
            assertNotNull(gallery);
            // laid out at the tapped photo, shown, among the chat's two
            assertTrue(ServerSession.waitFor(() -> gallery.messagePager.getCount() == 2 && gallery.currentPage != null
                    && gallery.currentPage.getWidth() > 0 && gallery.isTargetPage && photo(gallery) != null));
            Object first = gallery.currentPage.getBoundData();

            // a tap on the right edge turns to the newer photo, on the left one to the older
            float x = gallery.messagePager.hasNext() ? 300 : 20;
            long now = SystemClock.uptimeMillis();
            gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200, 0));
            gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 200, 0));
            assertTrue(ServerSession.waitFor(() -> gallery.currentPage.getBoundData() != first && photo(gallery) != null));
            assertNotSame(first, gallery.currentPage.getBoundData());
        } finally {
            session.stop();
        }
    }

    /**
     * Me sends a photo and a GIF from the chat's gallery panel, then opens the photo: the GIF's page is built beside it,
     * not shown, and its presenter stays idle (no progress ticks) until a tap turns to it.
     */
    @Test
    public void gifOnAPageNotShownStartsOnlyWhenTurnedTo() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            GalleryPanelTest.Photos.paths.clear();
            File photo = new File(app.getFilesDir(), "photo1.jpg"), gif = new File(app.getFilesDir(), "photo2.gif");
            Files.write(photo.toPath(), StoryRecentTest.jpeg(40, 30, Color.BLUE));
            Files.write(gif.toPath(), gif(40, 30, 3));
            GalleryPanelTest.Photos.paths.addAll(java.util.Arrays.asList(photo.getPath(), gif.getPath()));
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            Robolectric.buildContentProvider(GalleryPanelTest.Photos.class).create(info);
            session.app("bob");
            BlockingQueue<RobustoMessage> gemma = session.inbox("gemma");
            session.login(ServerSession.newContext(), "gemma").sendRequest(new TextMessageRequest("bob", "hi", 1, false, TextMessageRequest.Type.text));
            MainActivity_ host = session.host();
            ServerSession.openRecent(host, "gemma");
            ServerSession.waitFor(() -> host.findViewById(R.id.chat_controls) != null);
            host.findViewById(R.id.chat_controls).findViewById(R.id.gallery).performClick();
            ServerSession.waitFor(() -> ((RecyclerView) host.findViewById(R.id.gallery_grid)).getChildCount() >= 2);
            RecyclerView grid = host.findViewById(R.id.gallery_grid);
            grid.getChildAt(0).performClick();
            grid.getChildAt(1).performClick();
            host.findViewById(R.id.send_button).performClick();
            assertTrue(ServerSession.waitFor(() -> gemma.size() == 2));
            // the photo's row, scrolled to above the panel, opens the gallery at the photo
            RecyclerView messages = host.findViewById(R.id.messages);
            assertTrue(ServerSession.waitFor(() -> messages.getAdapter().getItemCount() == 3));
            messages.scrollToPosition(IntStream.range(0, 3).filter(i -> messages.getAdapter().getItemViewType(i) == MessageType.IMAGE.ordinal()).findFirst().getAsInt());
            assertTrue(ServerSession.waitFor(() -> ServerSession.shown(messages, ImageMessageView.class) != null));
            ServerSession.tap(host, ServerSession.find(ServerSession.shown(messages, ImageMessageView.class), RoundedMediaView.class));
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(host.getWindow().getDecorView(), ChatGalleryScreen.class) != null));
            ChatGalleryScreen gallery = ServerSession.find(host.getWindow().getDecorView(), ChatGalleryScreen.class);
            assertTrue(ServerSession.waitFor(() -> gallery.messagePager.getCount() == 2 && gifPage(gallery) != null));
            MessagePageView page = gifPage(gallery);
            ImageGifPresenter presenter = (ImageGifPresenter) page.gifHolder.getPresenter();
            // the GIF loads on its page beside the photo, which is the one shown; a drawable counts as running from its
            // making, so what the page not shown must lack is its presenter's start: the 50 ms progress ticks
            assertTrue(ServerSession.waitFor(() -> presenter.gifDrawable != null));
            assertNotSame(page, gallery.currentPage);
            assertFalse(page.isShown());
            assertFalse("the page not shown is not active", presenter.active);
            assertFalse("the GIF on the page not shown ticks its progress", ticking(presenter));

            // a tap on the GIF's side turns to it: it is shown, and plays with its progress ticking
            float x = gallery.messagePager.hasNext() ? 300 : 20;
            long now = SystemClock.uptimeMillis();
            host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200, 0));
            host.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 200, 0));
            assertTrue(ServerSession.waitFor(() -> gallery.currentPage == page && page.isShown()));
            assertTrue(presenter.active);
            assertTrue(presenter.gifDrawable.isPlaying());
            assertTrue("the GIF shown ticks its progress", ticking(presenter));
        } finally {
            session.stop();
            GalleryPanelTest.forgetGallery();
        }
    }

    /** The gallery's page (shown or not) whose message is a GIF. */
    private static MessagePageView gifPage(ChatGalleryScreen gallery) {
        for (int i = 0; i < gallery.pager.getChildCount(); i++) {
            MessagePageView page = (MessagePageView) gallery.pager.getChildAt(i);
            if (page.getBoundData() instanceof ChatMessage && ((ChatMessage) page.getBoundData()).getType() == MessageType.GIF) return page;
        }
        return null;
    }

    /** Whether the presenter's 50 ms progress tick is posted. */
    private static boolean ticking(ImageGifPresenter presenter) {
        return ReflectionHelpers.<Handler>getStaticField(ReleaseUtils.class, "mainHandler").hasCallbacks(presenter.progressTicker);
    }

    /** An animated GIF of that size and number of frames (each 100 ms). */
    private static byte[] gif(int width, int height, int frames) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageWriter writer = javax.imageio.ImageIO.getImageWritersByFormatName("gif").next();
        try (javax.imageio.stream.ImageOutputStream out = javax.imageio.ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames; i++) {
                writer.writeToSequence(new javax.imageio.IIOImage(new java.awt.image.BufferedImage(width, height,
                        java.awt.image.BufferedImage.TYPE_INT_RGB), null, null), null);
            }
            writer.endWriteSequence();
        }
        return bytes.toByteArray();
    }

    /** The photo rows' width to height, in hundredths, narrowest first. */
    private static java.util.List<Integer> shapes(RecyclerView messages) {
        java.util.List<Integer> shapes = new java.util.ArrayList<>();
        for (int i = 0; i < messages.getChildCount(); i++) {
            View row = ServerSession.find(messages.getChildAt(i), RoundedMediaView.class);
            if (row != null && row.getHeight() > 0) shapes.add(Math.round(row.getWidth() * 100f / row.getHeight()));
        }
        java.util.Collections.sort(shapes);
        return shapes;
    }

    /** What the current page shows. */
    private static Object photo(ChatGalleryScreen gallery) {
        return ((ImageView) gallery.currentPage.findViewById(R.id.image)).getDrawable();
    }
}
