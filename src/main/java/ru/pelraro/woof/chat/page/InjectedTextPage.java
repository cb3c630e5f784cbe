/*
 * Builds a TextPage from one Context. create() assigns the five inherited component fields and a
 * FixedDurationPresenterInjected as textController. afterInject_() must follow; it runs setup on
 * the five components but not on the presenter.
 */
package ru.pelraro.woof.chat.page;

import android.content.Context;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.media.FixedDurationPresenterInjected;
import ru.pelraro.woof.chatjoin.AppStorage;

public final class InjectedTextPage extends TextPage {

	private Context context_;

	/**
	 * The constructor is private, so instances come only from create().
	 */
	private InjectedTextPage(Context context_) {
		org.androidannotations.api.a_2.Az();
		this.context_ = context_;
	}

	public static InjectedTextPage create(Context context) {
		InjectedTextPage instance = new InjectedTextPage(context);
		instance.contactsComponent = ContactsComponent.createInstance(instance.context_);
		instance.nameFormatters = NameFormatters.createInstance_(instance.context_);
		instance.wimController = WimController.createInstance(instance.context_);
		instance.avatarLoaders = AvatarLoaders.createInstance(instance.context_);
		instance.appStorage = AppStorage.createInstance(instance.context_);
		// The presenter comes from a static factory and gets no afterInject_ call below.
		instance.textController = FixedDurationPresenterInjected.create(instance.context_);
		return instance;
	}

	public final void afterInject_() {
		((ContactsComponent) contactsComponent).afterInject_();
		((NameFormatters) nameFormatters).afterInject_();
		((WimController) wimController).afterInject_();
		((AvatarLoaders) avatarLoaders).afterInject_();
		((AppStorage) appStorage).afterInject_();
	}

}
