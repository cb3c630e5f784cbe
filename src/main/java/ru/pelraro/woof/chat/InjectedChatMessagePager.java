/*
 * Builds a ChatMessagePager tied to a context and wires its message store from ChatHistoryService.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

public final class InjectedChatMessagePager extends ChatMessagePager {
    private Context context_;
    
    public static InjectedChatMessagePager create(Context context) {
        InjectedChatMessagePager instance = new InjectedChatMessagePager(context);
        instance.messageStore = ChatHistoryService.getInstance(instance.context_);
        return instance;
    }
    
    private InjectedChatMessagePager(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }
    
    /**
     * Casts messageStore, so it must follow create, which sets that field.
     */
    public final void afterInject_() {
        ((ChatHistoryService) messageStore).afterInject_();
    }
}
