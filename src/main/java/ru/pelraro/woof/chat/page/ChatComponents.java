/*
 * Builds a VideoPage with its collaborators taken from the given context. create assigns the
 * inherited fields, and afterInject_ must then run to finish each collaborator's setup;
 * ChatComponentsCallable does both. Each create call makes a new object.
 */
package ru.pelraro.woof.chat.page;

import android.content.Context;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.chatjoin.AppStorage;
import ru.pelraro.woof.media.VideoPresenterInjected;

public final class ChatComponents extends VideoPage {

    private ChatComponents(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }

    /**
     * Holds the context exactly as passed in, not converted to the application context; create
     * hands it to every collaborator factory.
     */
    private Context context;

    public static ChatComponents create(Context context) {
        ChatComponents chatComponents = new ChatComponents(context);
        chatComponents.appStorage = AppStorage.createInstance(chatComponents.context);
        chatComponents.nameFormatters = NameFormatters.createInstance_(chatComponents.context);
        chatComponents.contactsComponent = ContactsComponent.createInstance(chatComponents.context);
        chatComponents.wimController = WimController.createInstance(chatComponents.context);
        chatComponents.avatarLoaders = AvatarLoaders.createInstance(chatComponents.context);
        chatComponents.videoController = VideoPresenterInjected.create(chatComponents.context);
        chatComponents.loader = ImageLoaders.createInstance(chatComponents.context);
        return chatComponents;
    }

    /**
     * There is no once-only flag, so each call repeats every collaborator's afterInject_; the
     * casts require the concrete types that create assigns.
     */
    public final void afterInject_() {
        ((AppStorage) this.appStorage).afterInject_();
        ((NameFormatters) this.nameFormatters).afterInject_();
        ((ContactsComponent) this.contactsComponent).afterInject_();
        ((WimController) this.wimController).afterInject_();
        ((AvatarLoaders) this.avatarLoaders).afterInject_();
        ((VideoPresenterInjected) this.videoController).afterInject_();
        ((ImageLoaders) this.loader).afterInject_();
    }
}
