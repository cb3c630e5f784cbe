package ru.pelraro.woof.chat.memechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.screen.snap.StoryRecentTest;

/**
 * A link that reaches a chat shows as its page's preview (the stand-in's snippet of
 * links.example: title, site and picture) under the text around it; a tap on it opens the link.
 * A file's share link shows as its link, which a tap opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkPreviewTest {

    @Test
    public void linkShowsItsPagePreviewThatOpensIt() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("bob");
            WimNetwork lena = session.login(ServerSession.newContext(), "lena");
            lena.sendRequest(new TextMessageRequest("bob", "see https://links.example/", 1, false, TextMessageRequest.Type.text));
            String file = StoryRecentTest.upload(session, lena, "notes.txt", "twelve bytes".getBytes(), "");
            lena.sendRequest(new TextMessageRequest("bob", file, 1, false, TextMessageRequest.Type.text));
            MainActivity_ host = session.host();
            ServerSession.openRecent(host, "lena");
            ServerSession.waitFor(() -> ServerSession.shown(host.getWindow().getDecorView(), ArticleSnipView.class) != null);
            ArticleSnipView preview = ServerSession.shown(host.getWindow().getDecorView(), ArticleSnipView.class);
            assertNotNull(preview);
            assertEquals("Links example page", ((TextView) preview.findViewById(R.id.title)).getText().toString());
            assertEquals("links.example", ((TextView) preview.findViewById(R.id.site_title)).getText().toString());
            assertEquals("see", ((TextView) preview.findViewById(R.id.top_text)).getText().toString());
            ServerSession.waitFor(() -> preview.thumbnailView.getBitmap() != null);
            assertNotNull(preview.thumbnailView.getBitmap());
            // a file's link shows as its link, and a tap opens it
            BinaryMessageView row = ServerSession.shown(host.getWindow().getDecorView(), BinaryMessageView.class);
            assertEquals(file, row.textView.getText().toString());
            ServerSession.tap(host, row.textView);
            assertEquals(file, shadowOf(host).getNextStartedActivity().getDataString());

            preview.performClick();
            Intent opened = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://links.example/", opened.getDataString());
        } finally {
            session.stop();
        }
    }
}
