package ru.pelraro.woof.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.profile.SwipeProfileScreen;

/**
 * The leaderboard screen, opened as the host opens a screen, loads the leaderboard page
 * signed with the session's token and key (the server takes it), and a person's olife:// link on
 * the page goes to the deep-link route, which opens that person's profile.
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

            // the page as the WebView fetches it (no Host header of the web host): the server checks the signature
            String url = shadowOf(page).getLastLoadedUrl();
            assertTrue(url, url.startsWith(session.server.url() + "/leaderboard/rating?"));
            String html;
            try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
                assertEquals(200, response.code());
                html = response.body().string();
            }
            assertTrue(html, html.contains("<a href=\"olife://people/bob\">bob</a>"));
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "olife://people/bob"));
            View root = host.getWindow().getDecorView();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, SwipeProfileScreen.class) != null));
        } finally {
            session.stop();
        }
    }
}
