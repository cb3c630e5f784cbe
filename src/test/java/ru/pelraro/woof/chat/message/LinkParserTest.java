package ru.pelraro.woof.chat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.woof.dao.MessageData;

/**
 * What a typed text becomes (ChatHistory.MessageBuilder.withText) and what goes out as
 * the caption of a shared file (MessageSender): a plain link is a URL snippet, a file-share link a
 * file message of the kind its file id names.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkParserTest {

    @Test
    public void linkInTextBecomesSnippetOrFileOfItsKind() {
        String page = LinkParser.extractUrl("look at https://example.org/page please");
        assertEquals("https://example.org/page", page);
        LinkParser.LinkData snippet = LinkParser.parseLinkData(page);
        assertEquals(64, snippet.type);
        assertNull(snippet.fileId);

        // The longer ".../get/" prefix is checked after the short one and wins.
        LinkParser.LinkData image = LinkParser.parseLinkData("https://media-share.example/files/get/2abc");
        assertEquals("2abc", image.fileId);
        assertEquals(2, image.type);
        assertEquals("image/jpeg", image.mimeType);

        LinkParser.LinkData video = LinkParser.parseLinkData("https://files.icq.net/9xyz");
        assertEquals("9xyz", video.fileId);
        assertEquals("video/*", video.mimeType);
    }

    @Test
    public void ofSeveralLinksOnlyALeadingMediaLinkCounts() {
        assertNull(LinkParser.extractUrl("https://example.org/a and https://example.net/b"));
        assertEquals("https://media-share.example/files/5ab",
                LinkParser.extractUrl("https://media-share.example/files/5ab and https://example.org/a"));
        assertNull(LinkParser.extractUrl(""));
    }

    @Test
    public void captionIsTheTextAfterALeadingFileLink() {
        MessageData file = new MessageData();
        file.text = "https://media-share.example/files/2abc nice pic";
        assertEquals("nice pic", LinkParser.stripLeadingUrl(file));

        MessageData page = new MessageData();
        page.text = "https://example.org/page nice";
        assertEquals("https://example.org/page nice", LinkParser.stripLeadingUrl(page));
    }
}
