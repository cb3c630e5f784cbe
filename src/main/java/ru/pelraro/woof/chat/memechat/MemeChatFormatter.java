package ru.pelraro.woof.chat.memechat;

import android.net.Uri;
import android.text.TextUtils;

import ru.pelraro.woof.chat.message.ChatPhotoMessage;

/**
 * Text shown under a link preview's title: the host of the shared link, or the link itself when it
 * has none.
 */
public final class MemeChatFormatter {
    private MemeChatFormatter() {
    }

    public static String format(ChatPhotoMessage link) {
        String url = link.media.url;
        String host = url == null ? null : Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) ? url : host;
    }
}
