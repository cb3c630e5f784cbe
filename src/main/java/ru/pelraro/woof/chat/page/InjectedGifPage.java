/*
 * Builds a GifPage with its collaborators filled in from one Context. create() constructs the
 * page, assigns the five inherited component fields and constructs gifController directly.
 * afterInject_() then runs the follow-up setup on those five components. Callers must call
 * create() and then afterInject_(), as InjectedGifPageCallable does.
 */
package ru.pelraro.woof.chat.page;

import android.content.Context;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.media.FixedDurationMediaPresenterInjected;
import ru.pelraro.woof.chatjoin.AppStorage;

public final class InjectedGifPage extends GifPage {

    private Context context_;

    /**
     * The constructor is private, so instances come only from create().
     */
    private InjectedGifPage(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static InjectedGifPage create(Context context) {
        InjectedGifPage instance = new InjectedGifPage(context);
        instance.contactsComponent = ContactsComponent.createInstance(instance.context_);
        instance.avatarLoaders = AvatarLoaders.createInstance(instance.context_);
        instance.wimController = WimController.createInstance(instance.context_);
        instance.appStorage = AppStorage.createInstance(instance.context_);
        instance.nameFormatters = NameFormatters.createInstance_(instance.context_);
        // The presenter is constructed directly, and afterInject_ makes no call on it.
        instance.gifController = new FixedDurationMediaPresenterInjected(instance.context_);
        return instance;
    }

    /**
     * Must run after create(): each cast below expects the concrete type assigned there, and a
     * field left null would throw.
     */
    public final void afterInject_() {
        ((ContactsComponent) contactsComponent).afterInject_();
        ((AvatarLoaders) avatarLoaders).afterInject_();
        ((WimController) wimController).afterInject_();
        ((AppStorage) appStorage).afterInject_();
        ((NameFormatters) nameFormatters).afterInject_();
    }

}
