package ru.pelraro.woof.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.profile.MiniProfileScreen;
import ru.pelraro.woof.widget.CircleBitmapDrawable;

/**
 * Job 66: avatar URLs by address kind; an account's uploaded avatar shows on its profile opened from a link.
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
    public void profileOpenedFromALinkShowsTheUploadedAvatar() throws Exception {
        WimNetwork nora = session.login(ServerSession.newContext(), "nora");
        byte[] photo = Files.readAllBytes(Paths.get("stubs/data/pages/links.example.png"));
        try (Response uploaded = new OkHttpClient().newCall(new Request.Builder()
                .url(session.server.url() + "/expressions/upload?f=json&aimsid=" + nora.aimsid)
                .post(RequestBody.create(MediaType.parse("image/png"), photo)).build()).execute()) {
            assertTrue(uploaded.isSuccessful());
        }
        session.app("me");
        MainActivity_ host = session.host(new Intent(Intent.ACTION_VIEW, Uri.parse("olife://people/nora")));
        View root = host.getWindow().getDecorView();
        assertTrue(ServerSession.waitFor(() -> ServerSession.shown(root, MiniProfileScreen.class) != null));
        ImageView avatar = root.findViewById(R.id.profile_foreign_screen_avatar);
        assertTrue(ServerSession.waitFor(() -> avatar.getDrawable() instanceof CircleBitmapDrawable));
    }
}
