package ru.pelraro.woof.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.woof.chat.ServerSession;

import ru.pelraro.woof.dao.UiContact;

/**
 * Job 66: avatar URLs by address kind; a contact's uploaded avatar reaches the view; a contact without one:
 * the view gets the letter drawable at once, the server's 404 is remembered as "no avatar", no bitmap delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarLoaderTest {

    private ServerSession session;

    @Before
    public void startServer() throws Exception {
        session = ServerSession.start();
    }

    @After
    public void stopServer() throws Exception {
        session.stop();
    }

    private static UiContact contact(final String sn, final String name) {
        return new UiContact() {
            @Override
            public String getKey() {
                return sn;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getSortKey() {
                return name.toLowerCase();
            }
        };
    }

    @Test
    public void urlsFollowTheAddressKind() {
        assertEquals("https://api.messenger.example/expressions/get?f=native&type=floorBigBuddyIcon&t=123456",
                AvatarUrls.buildAvatarUrl("123456", false, false, false));
        assertEquals("https://api.messenger.example/expressions/get?f=native&type=floorLargeBuddyIcon&t=room@chat.agent",
                AvatarUrls.buildAvatarUrl("room@chat.agent", true, true, true));
        assertEquals("https://avatars.messenger.example/mail.example/bob/_mrimavatar128",
                AvatarUrls.buildAvatarUrl("bob@mail.example", false, true, false));
        assertEquals("", AvatarUrls.buildAvatarUrl("@mail.example", false, true, false));
    }

    @Test
    public void contactWithAnUploadedAvatarGetsItsPictureAndOneWithoutTheLetter() throws Exception {
        WimNetwork nora = session.login(ServerSession.newContext(), "nora");
        byte[] photo = Files.readAllBytes(Paths.get("stubs/data/pages/links.example.png"));
        try (Response uploaded = new OkHttpClient().newCall(new Request.Builder()
                .url(session.server.url() + "/expressions/upload?f=json&aimsid=" + nora.aimsid)
                .post(RequestBody.create(MediaType.parse("image/png"), photo)).build()).execute()) {
            assertTrue(uploaded.isSuccessful());
        }
        AvatarLoaders loader = AvatarLoaders.getInstance(RuntimeEnvironment.getApplication());
        final Bitmap[] delivered = new Bitmap[1];
        ImageView noraView = new ImageView(RuntimeEnvironment.getApplication());
        AvatarTarget noraTarget = new AvatarTarget(noraView) {
            @Override
            protected void setAvatar(ImageView v, UiContact c, Bitmap bitmap) {
                super.setAvatar(v, c, bitmap);
                if (bitmap != null) delivered[0] = bitmap;
            }
        };
        loader.addCallback(contact("nora", "Nora"), noraTarget);
        assertTrue(ServerSession.waitFor(() -> delivered[0] != null));
        assertFalse(noraView.getDrawable() instanceof LetterAvatars.LetterDrawable);

        // no avatar: the letter at once, the server's 404 remembered as "no avatar", no bitmap ever
        UiContact zoe = contact("70001", "Zoe");
        ImageView zoeView = new ImageView(RuntimeEnvironment.getApplication());
        AvatarTarget zoeTarget = new AvatarTarget(zoeView);
        loader.addCallback(zoe, zoeTarget);
        assertTrue(zoeView.getDrawable() instanceof LetterAvatars.LetterDrawable);
        assertTrue(ServerSession.waitFor(() -> loader.metaByContact.get(zoe) != null));
        assertNull(loader.memoryCache.get(zoe));
        assertTrue(zoeView.getDrawable() instanceof LetterAvatars.LetterDrawable);
        loader.removeCallback(noraTarget);
        loader.removeCallback(zoeTarget);
    }
}
