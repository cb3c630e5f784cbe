package ru.pelraro.woof.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.profile.SwipeProfileScreen;

/**
 * Job 70: the leaderboard screen, opened as the host opens a screen, loads the leaderboard page
 * signed with the session's token and key, and an olife:// link on the page goes to the deep-link
 * route (a people link opens that person's profile).
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    @Test
    public void loadsTheSignedLeaderboardAndRoutesOlifeLinks() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.inbox("bob");
            session.app("me");
            MainActivity_ host = session.host();
            WebScreen screen = WebScreen_.create(host);
            host.addScreen(screen, false);
            WebView page = ServerSession.find(screen, WebView.class);

            String url = shadowOf(page).getLastLoadedUrl();
            Credentials credentials = SingletonProfileStore.getInstance(host).getProfile().credentials;
            String base = "https://app.example/leaderboard/rating";
            assertTrue(url, url.startsWith(base + "?a=" + UrlEncoder.encode(credentials.getToken()) + "&"));
            int sig = url.indexOf("&sig_sha256=");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(credentials.getSessionKey().getBytes(), "HmacSHA256"));
            String signed = "GET&" + UrlEncoder.encode(base) + "&" + UrlEncoder.encode(url.substring(base.length() + 1, sig));
            assertEquals(UrlEncoder.encode(Base64.encodeToString(mac.doFinal(signed.getBytes()), 0)), url.substring(sig + 12));

            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "olife://people/bob"));
            View root = host.getWindow().getDecorView();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, SwipeProfileScreen.class) != null));
        } finally {
            session.stop();
        }
    }
}
