package ru.pelraro.woof.screen.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.controller.profile.RequestSigner;
import ru.pelraro.woof.screen.snap.viewer.SnapViewFrame;

/**
 * A story a buddy posts (a photo uploaded as a snap) shows as the buddy's cell in the
 * recents' stories; the cell opens it (its page draws the snap's picture), and a reply
 * typed under it reaches the buddy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryRecentTest {

    @Test
    public void buddysNewStoryShowsInRecents() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("bob");
            BlockingQueue<RobustoMessage> sueInbox = session.inbox("sue");
            WimNetwork sue = session.login(ServerSession.newContext(), "sue");
            MainActivity_ host = session.host();
            ContactsControllerImpl.getInstance(host).addContact(ContactAddInfo.fromSn("sue"));
            assertTrue(ServerSession.waitFor(() -> ContactsComponent.getInstance(host).findContact("sue") != null));
            upload(session, sue, "story.jpg", jpeg(40, 30, Color.RED), "&is_snap=1&ttl=86400");

            // the recents reload their stories 300 ms after a change: the app's clock moves on with the wait
            View root = host.getWindow().getDecorView();
            assertTrue(ServerSession.until(() -> cell(root, "sue") != null));

            // the cell opens the story; its chat button, a typed reply and Send reach sue
            cell(root, "sue").performClick();
            assertTrue(ServerSession.until(() -> ServerSession.shown(root, SnapViewFrame.class) != null
                    && ServerSession.shown(root, SnapViewFrame.class).getBoundData() != null));
            SnapViewFrame frame = ServerSession.shown(root, SnapViewFrame.class);
            // its page draws the snap's picture
            View page = frame.findViewById(R.id.snap_page);
            assertTrue(ServerSession.until(() -> page.getWidth() > 0 && (drawn(page) & 0xF0F0F0) == 0xF00000));
            frame.findViewById(R.id.chat).performClick();
            ((TextView) frame.findViewById(R.id.input)).setText("nice!");
            frame.findViewById(R.id.send).performClick();
            RobustoMessage reply = sueInbox.poll(10, TimeUnit.SECONDS);
            assertTrue(String.valueOf(reply == null ? null : reply.text), reply != null && reply.text.endsWith("nice!"));
        } finally {
            session.stop();
        }
    }

    /** The colour the view draws a quarter down its middle (the centre holds the progress indicator). */
    private static int drawn(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 4);
    }

    /** The stories' cell of that account under the root. */
    public static View cell(View root, String sn) {
        if (root instanceof SnapRecentItemView && sn.equals(((SnapRecentItemView) root).getCurrentSnap().snapStory.sn)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = cell(((ViewGroup) root).getChildAt(i), sn);
            if (found != null) return found;
        }
        return null;
    }

    /** The account's file goes up to the files service (the query's extras added), signed as the app signs its uploads; its share link. */
    public static String upload(ServerSession session, WimNetwork account, String name, byte[] bytes, String extras) throws Exception {
        RequestSigner signer = new RequestSigner() {
            @Override public String getClientKey() { return "key"; }
            @Override public long getTimeOffset() { return account.credentials.getHostTimeOffset(); }
            @Override public String getSessionKey() { return account.credentials.getSessionKey(); }
            @Override public String getToken() { return account.credentials.getToken(); }
        };
        OkHttpClient http = new OkHttpClient();
        String upload;
        try (Response init = http.newCall(new Request.Builder().url(signer.signGet(session.server.url()
                + "/files/init?filename=" + name + "&size=" + bytes.length + extras)).build()).execute()) {
            upload = JsonParser.parseString(init.body().string()).getAsJsonObject().getAsJsonObject("data").get("url").getAsString();
        }
        try (Response sent = http.newCall(new Request.Builder().url(signer.signPost(session.server.url() + upload))
                .header("Content-Range", "bytes 0-" + (bytes.length - 1) + "/" + bytes.length)
                .post(RequestBody.create(MediaType.parse("image/jpeg"), bytes)).build()).execute()) {
            assertEquals(200, sent.code());
            return JsonParser.parseString(sent.body().string()).getAsJsonObject().getAsJsonObject("data").get("static_url").getAsString();
        }
    }

    /** A photo of that size and colour, as a JPEG's bytes. */
    public static byte[] jpeg(int width, int height, int color) {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, photo);
        return photo.toByteArray();
    }
}
