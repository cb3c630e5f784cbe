/*
 * Recognises file-share links in message text and classifies them. extractUrl finds links with
 * Android's Patterns.WEB_URL and picks at most one. parseLinkData matches that link against
 * UrlPrefix and maps the first character of the remaining file id to a mime type and message type
 * for MessageBuilder.withText. stripLeadingUrl cuts the first word off a text that holds a known
 * link.
 */
package ru.pelraro.woof.chat.message;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;

import ru.pelraro.woof.dao.MessageData;
import android.util.Patterns;

public class LinkParser {

    /**
     * Each entry is a plain prefix test. Entries ending in get/ extend an earlier entry, so such a
     * link matches both; callers loop over all entries, and the later get/ entry decides.
     */
    private enum UrlPrefix {
        OlifeFileWebStyle("http://media-share.example/files/"),
        OlifeFileSslWebStyle("https://media-share.example/files/"),
        OlifeFile("http://media-share.example/files/get/"),
        OlifeFileSsl("https://media-share.example/files/get/"),
        IcqFileMailRuWebStyle("http://files.icq.net/"),
        IcqFileMailRuWebStyleSsl("https://files.icq.net/"),
        IcqFileMailRuStyle("http://files.icq.net/get/"),
        IcqFileMailRuStyleSsl("https://files.icq.net/get/"),
        NewIcqFile("http://www.cyrevia.com/files/"),
        NewIcqFileSsl("https://www.cyrevia.com/files/"),
        NewIcqFileNotWorldWide("http://cyrevia.com/files/"),
        NewIcqFileSslNotWorldWide("https://cyrevia.com/files/");

        private final String baseUrl;

        UrlPrefix(String url) {
            this.baseUrl = url;
        }

        final String stripPrefix(String url) {
            return url.substring(baseUrl.length());
        }

        final boolean match(String url) {
            return url != null && url.startsWith(baseUrl);
        }
    }

    public static String extractUrl(String text) {
        String url = null;
        if (!TextUtils.isEmpty(text)) {
            final ArrayList<String> links = new ArrayList<>();
            final Matcher matcher = Patterns.WEB_URL.matcher(text);
            while (matcher.find()) {
                links.add(matcher.group());
            }
            // A single link is used as is. With several links, only the first is used, and only if
            // hasMediaUrl accepts it; no links gives null.
            if (links.size() == 1) {
                url = links.get(0);
            } else if (links.size() > 1) {
                String link = links.get(0);
                if (hasMediaUrl(link)) {
                    url = link;
                }
            }
        }
        return url;
    }

    /**
     * True only when a known prefix leaves a file id starting with 1, 5 or 9, the ids that
     * parseLinkData maps to its two negative types. A get/ link first fails on the shorter prefix
     * ('g' is not listed), then passes on its get/ entry.
     */
    private static boolean hasMediaUrl(String link) {
        if (!TextUtils.isEmpty(link))
            for (final LinkParser.UrlPrefix prefix : LinkParser.UrlPrefix.values()) {
                if (prefix.match(link)) {
                    final String fileId = prefix.stripPrefix(link);
                    if (!TextUtils.isEmpty(fileId)) {
                        final char ext = fileId.charAt(0);
                        switch (ext) {
                            case '1':
                            case '5':
                            case '9':
                                return true;
                        }
                    }
                }
            }
        return false;
    }

    public static LinkData parseLinkData(String link) {
        final LinkData linkData = new LinkData(link);
        // There is no break, so every matching prefix runs and the last match sets fileId,
        // mimeType and type. With no match, the LinkData keeps type 64 and a null fileId and
        // mimeType.
        for (final UrlPrefix prefix : UrlPrefix.values()) {
            if (prefix.match(link)) {
                final String fileId = prefix.stripPrefix(link);
                if (!TextUtils.isEmpty(fileId)) {
                    linkData.fileId = fileId;
                    // The first character of the file id tells the media kind.
                    final char ext = fileId.charAt(0);
                    switch (ext) {
                        case '1':
                        case '5':
                            linkData.mimeType = "image/jpeg";
                            linkData.type = -2147483646;
                            break;

                        case '9':
                            linkData.mimeType = "video/*";
                            linkData.type = -2147483644;
                            break;

                        case '4':
                            linkData.mimeType = "image/gif";
                            linkData.type = 256;
                            break;

                        case '0':
                        case '2':
                        case '3':
                        case '6':
                        case '7':
                            linkData.mimeType = "image/jpeg";
                            linkData.type = 2;
                            break;

                        case 'A':
                        case 'B':
                            linkData.mimeType = "video/*";
                            linkData.type = 1073741828;
                            break;

                        // Unlisted characters below '0' get application/octet-stream and type 16,
                        // and those from '0' to 'F' get video and type 4. Above 'F', as with 'g',
                        // type and mime type stay unchanged while fileId is still set.
                        default:
                            if (ext < '0') {
                                linkData.mimeType = "application/octet-stream";
                                linkData.type = 16;
                            } else if (ext <= 'F') {
                                linkData.mimeType = "video/*";
                                linkData.type = 4;
                            }
                            break;
                    }
                }
            }
        }
        return linkData;
    }

    /**
     * Empty text gives "", and text with no link, or with no link under a known prefix, comes back
     * whole. Otherwise everything after the first space, tab, CR or LF is returned, whatever word
     * precedes it: "L hi there" gives "hi there", and text with no whitespace gives "".
     */
    public static String stripLeadingUrl(MessageData data) {
        final String text = data.text;
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        final Matcher matcher = Patterns.WEB_URL.matcher(text);
        final ArrayList<String> links = new ArrayList<>();
        while (matcher.find()) {
            links.add(matcher.group());
        }
        if (links.isEmpty()) {
            return text;
        }
        boolean found = false;
        for (final String link : links) {
            for (final LinkParser.UrlPrefix prefix : LinkParser.UrlPrefix.values()) {
                found |= prefix.match(link);
            }
        }
        if (!found) {
            return text;
        }
        for (int i = 0; i < text.length(); i++) {
            switch (text.charAt(i)) {
                case ' ':
                case '\t':
                case '\r':
                case '\n':
                    return text.substring(i + 1);
            }
        }
        return "";
    }

    public static final class LinkData {
        public String url;
        public String mimeType;
        public String fileId;
        /**
         * 64 is the type withText ends up with when no known prefix matches.
         */
        public int type = 64;

        public LinkData(String link) {
            this.url = link;
        }

        @Override
        public final String toString() {
            return "LinkData{" +
                    "type=" + this.type +
                    ", mimeType='" + this.mimeType + '\'' +
                    ", fileId='" + this.fileId + '\'' +
                    ", url='" + this.url + '\'' +
                    '}';
        }
    }
}
