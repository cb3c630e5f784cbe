package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Responsible for rendering a snip for image within article.
 */
@SuppressLint("ViewConstructor")
public class ArticleImageSnipView extends BaseArticleSnipView {

    /**
     * Adds nothing to BaseArticleSnipView; layout and wiring are set up in ArticleImageSnipView_.
     */
    public ArticleImageSnipView(Context context, MemeChatActions snipListener) {
        super(context, snipListener);
    }

}
