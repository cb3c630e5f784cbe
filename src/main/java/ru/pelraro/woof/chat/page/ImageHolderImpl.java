/*
 * Builds an ImageHolder with all of its collaborators. create makes the holder, fills the
 * repository, formatter, avatar and clock fields from context-based factories, then builds an
 * ImageGifPresenterInjected with its own thumbnail cache, loader and media cache. afterInject_
 * must be called afterwards to finish setting up those collaborators; ImageHolderImplCallable does
 * both steps in order.
 */
package ru.pelraro.woof.chat.page;

import android.content.Context;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.media2.MediaCache;
import ru.pelraro.woof.chat.memechat.MainThreadGifFileLoader;
import ru.pelraro.woof.chatjoin.AppStorage;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.media.ImageGifPresenterInjected;
import ru.pelraro.woof.media2.ThumbnailCache;

public final class ImageHolderImpl extends ImageHolder {
    private Context context_;

    private ImageHolderImpl(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    /**
     * Fields are assigned directly instead of passed to a constructor, so the holder is not usable
     * until create has returned and afterInject_ has run.
     */
    public static ImageHolderImpl create(Context context) {
        ImageHolderImpl instance = new ImageHolderImpl(context);

        instance.chatRepository = AppStorage.createInstance(instance.context_);
        instance.contactRepository = ContactsComponent.createInstance(instance.context_);
        instance.avatarSource = NameFormatters.createInstance_(instance.context_);
        instance.avatarLoader = AvatarLoaders.createInstance(instance.context_);
        instance.clock = WimController.createInstance(instance.context_);

        // The presenter is built with the holder's context and its own fields are filled before it
        // is stored in presenter.
        ImageGifPresenterInjected local = new ImageGifPresenterInjected(instance.context_);

        local.itemUpdater = ThumbnailCache.getInstance(local.context_);
        local.loader = ImageLoaders.createInstance(local.context_);
        local.mediaCache = MainThreadGifFileLoader.createInstance(local.context_);
        instance.presenter = local;

        return instance;
    }

    /**
     * Each cast assumes the concrete type that create assigned; a field replaced with another
     * implementation throws ClassCastException. The presenter's thumbnail cache and loader are
     * finished last, after the holder's own collaborators.
     */
    public void afterInject_() {
        AppStorage appStorage = (AppStorage) chatRepository;
        appStorage.afterInject_();
        ContactsComponent contactsComponent = (ContactsComponent) contactRepository;
        contactsComponent.afterInject_();
        NameFormatters nameFormatters = (NameFormatters) avatarSource;
        nameFormatters.afterInject_();
        AvatarLoaders avatarLoaders = (AvatarLoaders) avatarLoader;
        avatarLoaders.afterInject_();
        WimController wimController = (WimController) clock;
        wimController.afterInject_();
        ImageGifPresenterInjected injectedPresenter = (ImageGifPresenterInjected) presenter;
        ((ThumbnailCache) injectedPresenter.itemUpdater).afterInject_();
        ((ImageLoaders) injectedPresenter.loader).afterInject_();
    }
}
