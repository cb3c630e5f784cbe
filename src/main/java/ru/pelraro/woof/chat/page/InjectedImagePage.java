/*
 * Builds an ImagePage from one Context by assigning the five inherited component fields and an
 * ImageMediaPresenterInjected in create(). afterInject_() must follow; it runs setup on the five
 * components and also on imageController, which the gif and text variants do not do for their
 * presenters.
 */
package ru.pelraro.woof.chat.page;

import android.content.Context;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.media.ImageMediaPresenterInjected;
import ru.pelraro.woof.chatjoin.AppStorage;

public final class InjectedImagePage extends ImagePage {

	private Context context_;

	/**
	 * The constructor is private, so instances come only from create().
	 */
	private InjectedImagePage(Context context_) {
		org.androidannotations.api.a_2.Az();
		this.context_ = context_;
	}

	public static InjectedImagePage create(Context context) {
		InjectedImagePage instance = new InjectedImagePage(context);
		instance.avatarLoaders = AvatarLoaders.createInstance(instance.context_);
		instance.contactsComponent = ContactsComponent.createInstance(instance.context_);
		instance.appStorage = AppStorage.createInstance(instance.context_);
		instance.wimController = WimController.createInstance(instance.context_);
		instance.nameFormatters = NameFormatters.createInstance_(instance.context_);
		// The presenter comes from a static factory, and afterInject_ below runs its setup too.
		instance.imageController = ImageMediaPresenterInjected.create(instance.context_);
		return instance;
	}

	/**
	 * Each cast expects the exact type that create() assigned, so this must not run on a page
	 * built any other way.
	 */
	public final void afterInject_() {
		((AvatarLoaders) avatarLoaders).afterInject_();
		((ContactsComponent) contactsComponent).afterInject_();
		((AppStorage) appStorage).afterInject_();
		((WimController) wimController).afterInject_();
		((NameFormatters) nameFormatters).afterInject_();
		((ImageMediaPresenterInjected) imageController).afterInject_();
	}

}
