/*
 * Header list source that keeps a context; LiveChatControllerInjected assigns its LiveChatManager.
 */
package ru.pelraro.woof.screen.livechat;

import android.content.Context;

public final class DefaultLiveChatPresenter extends LiveChatPresenter {
    Context context_;

    DefaultLiveChatPresenter(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }
}
