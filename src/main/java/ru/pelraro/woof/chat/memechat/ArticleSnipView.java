/*
 * Shows a link preview with a thumbnail and two adaptive texts. setMessage runs the base binding
 * first, then lets MemeTextBinder fill the top and bottom texts from the bound message.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;

import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.widget.adaptivetext.AdaptiveTextView;

/**
 * Responsible for rendering a snip for image with a text (links previews).
 */
@SuppressLint("ViewConstructor")
public class ArticleSnipView extends BaseArticleSnipView {

    AdaptiveTextView topText;
    AdaptiveTextView bottomText;

    public ArticleSnipView(Context context, MemeChatActions snipListener) {
        super(context, snipListener);
    }

    @Override
    public final void accept(ChatPhotoMessage item) {
        setMessage(item);
    }

    @Override
    public final void setMessage(ChatPhotoMessage message) {
        super.setMessage(message);
        MemeTextBinder.bindLinkPreview(topText, bottomText, this.message);
    }

}
