/*
 * Message page view variant that reports itself as a channel by overriding isChannel to return
 * true.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

public class ChannelMessagePageView extends MessagePageView {
    public ChannelMessagePageView(Context context) {
        super(context);
    }

    @Override
    public final boolean isChannel() {
        return true;
    }
}
