package ru.pelraro.woof.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.recents.RecentItemView;
import ru.pelraro.woof.profile.MiniProfileScreen;
import ru.pelraro.woof.screen.snap.StoryRecentTest;

/**
 * Avatar URLs by address kind; the uploaded avatars of two accounts are drawn in the window on their profiles
 * opened from links.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
    public void profilesOpenedFromLinksDrawTheirUploadedAvatars() throws Exception {
        session.app("me");
        String[] accounts = {"nora", "olga"};
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < accounts.length; i++) {
            WimNetwork account = session.login(ServerSession.newContext(), accounts[i]);
            try (Response uploaded = new OkHttpClient().newCall(new Request.Builder()
                    .url(session.server.url() + "/expressions/upload?f=json&aimsid=" + account.aimsid)
                    .post(RequestBody.create(MediaType.parse("image/jpeg"), StoryRecentTest.jpeg(64, 64, colors[i]))).build()).execute()) {
                assertTrue(uploaded.isSuccessful());
            }
            MainActivity_ host = session.host(new Intent(Intent.ACTION_VIEW, Uri.parse("olife://people/" + accounts[i])));
            View root = host.getWindow().getDecorView();
            assertTrue(ServerSession.waitFor(() -> ServerSession.shown(root, MiniProfileScreen.class) != null));
            View avatar = root.findViewById(R.id.profile_background_avatar);
            int color = colors[i];
            // the small round avatar is hidden: the full-screen one behind the story pager is what shows
            assertTrue(accounts[i], ServerSession.until(() -> (drawn(root, avatar) & 0xF0F0F0) == (color & 0xF0F0F0)));
        }
    }

    /** A login with capitals (a valid account name) is no disk cache key as it is; its recent shows its avatar all the same. */
    @Test
    public void recentOfALoginWithCapitalsShowsItsAvatar() throws Exception {
        WimNetwork vera = session.login(ServerSession.newContext(), "Vera");
        try (Response uploaded = new OkHttpClient().newCall(new Request.Builder()
                .url(session.server.url() + "/expressions/upload?f=json&aimsid=" + vera.aimsid)
                .post(RequestBody.create(MediaType.parse("image/jpeg"), StoryRecentTest.jpeg(64, 64, Color.GREEN))).build()).execute()) {
            assertTrue(uploaded.isSuccessful());
        }
        MainActivity_ host = session.recents("Vera");
        View root = host.getWindow().getDecorView();
        RecentItemView cell = ServerSession.find(host.findViewById(R.id.recent_screen), RecentItemView.class);
        assertTrue(ServerSession.until(() -> (drawn(root, cell.avatarContainer) & 0xF0F0F0) == (Color.GREEN & 0xF0F0F0)));
    }

    /** The colour the window draws at the middle of the view's top quarter, as the user sees it there. */
    private static int drawn(View root, View view) {
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return shot.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 4);
    }
}
