/*
 * Builds a ChatInfoMapper tied to a context and wires its profile store from
 * SingletonProfileStore.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import ru.pelraro.woof.controller.profile.SingletonProfileStore;

public final class InjectedChatInfoMapper extends ChatInfoMapper {
    private Context context_;
    
    public static InjectedChatInfoMapper create(Context context) {
        InjectedChatInfoMapper instance = new InjectedChatInfoMapper(context);
        // create fills profileController. Without it, applyChatInfo would have no profile store to
        // read the login from.
        instance.profileController = SingletonProfileStore.createInstance(instance.context_);
        return instance;
    }
    
    private InjectedChatInfoMapper(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }
    
    /**
     * Forwards to the profile store's own afterInject_, so it must run after create has set that
     * field.
     */
    public final void afterInject_() {
        ((SingletonProfileStore) profileController).afterInject_();
    }
}
