package ru.pelraro.woof.chat.page;

import android.content.Context;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.proto.WimController_;
import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.chatjoin.AppStorage;
import ru.pelraro.woof.media.VideoPresenterInjected;

/**
 * Built only through create(); afterInject_() must then be called once, as ChatComponentsCallable
 * does, before the components are used.
 */
public final class ChatComponents extends VideoPage {

    private ChatComponents(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }

    private Context context;

    /**
     * Every dependency gets the same context passed in here, not the application context.
     */
    public static ChatComponents create(Context context) {
        ChatComponents chatComponents = new ChatComponents(context);
        chatComponents.chatAgentStore = AppStorage.createInstance(chatComponents.context);
        chatComponents.nameFormatters = NameFormatters.createInstance_(chatComponents.context);
        chatComponents.contacts = ContactsComponent.createInstance(chatComponents.context);
        chatComponents.protoController = WimController_.createInstance(chatComponents.context);
        chatComponents.avatars = AvatarLoaders.createInstance(chatComponents.context);
        chatComponents.videoController = VideoPresenterInjected.create(chatComponents.context);
        chatComponents.loader = ImageLoaders.createInstance(chatComponents.context);
        return chatComponents;
    }

    /**
     * Each cast assumes the field still holds the type create() put there; any other value throws
     * ClassCastException.
     */
    public final void afterInject_() {
        ((AppStorage) this.chatAgentStore).afterInject_();
        ((NameFormatters) this.nameFormatters).afterInject_();
        ((ContactsComponent) this.contacts).afterInject_();
        ((WimController_) this.protoController).afterInject_();
        ((AvatarLoaders) this.avatars).afterInject_();
        ((VideoPresenterInjected) this.videoController).afterInject_();
        ((ImageLoaders) this.loader).afterInject_();
    }
}
