/*
 * Builds a ChatPageFactory holding a context. create adds no wiring beyond the constructor.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

public final class InjectedChatPageFactory extends ChatPageFactory {
    private Context context_;
    
    public static InjectedChatPageFactory create(Context context) {
        return new InjectedChatPageFactory(context);
    }
    
    private InjectedChatPageFactory(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }
}
