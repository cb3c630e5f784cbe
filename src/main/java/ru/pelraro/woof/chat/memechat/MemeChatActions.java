package ru.pelraro.woof.chat.memechat;

import ru.pelraro.woof.chat.message.ChatPhotoMessage;

/**
 * What the views inside a link row report to the row (see UrlSnipMessageView): a link tapped
 * (true when it was handled) and a tap on the previewed image.
 */
interface MemeChatActions {

    boolean onUrlClicked(String url);

    void onMessageClicked(ChatPhotoMessage message);
}
