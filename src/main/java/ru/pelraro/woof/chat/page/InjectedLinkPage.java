package ru.pelraro.woof.chat.page;

import android.content.Context;
import android.content.res.Resources;

import life.o.R;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.chat.memechat.MemeChatStorage;
import ru.pelraro.woof.content.MediaCache;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.media.FixedDurationPresenterInjected;
import ru.pelraro.woof.media.GifMediaPresenterInjected;
import ru.pelraro.woof.media.RoundedMediaPresenterInjected;
import ru.pelraro.woof.storage.AppStorage;

/**
 * Builds a LinkPage and its five nested pages, each with its own collaborators created from the
 * same context.
 */
public final class InjectedLinkPage extends LinkPage {

	private Context context_;

	private InjectedLinkPage(Context context_) {
		org.androidannotations.api.a_2.Az();
		this.context_ = context_;
	}

	public static InjectedLinkPage create(Context context) {
		InjectedLinkPage instance = new InjectedLinkPage(context);
		instance.nameFormatters = NameFormatters.createInstance_(instance.context_);
		instance.avatarLoaders = AvatarLoaders.createInstance(instance.context_);
		instance.wimController = WimController.createInstance(instance.context_);
		instance.contactsComponent = ContactsComponent.createInstance(instance.context_);
		instance.appStorage = AppStorage.createInstance(instance.context_);

		// Nested pages and their presenters are built in place
		InjectedArticlePage article = new InjectedArticlePage(instance.context_);
		// The article and rounded-GIF pages read the same three snippet dimensions, so both draw
		// with the same corners and offsets.
		Resources resources = article.context_.getResources();
		article.cornerRadius = resources.getDimensionPixelOffset(R.dimen.snippet_corner_radius);
		article.topOffset = resources.getDimensionPixelOffset(R.dimen.snippet_top_offset);
		article.bottomOffset = resources.getDimensionPixelOffset(R.dimen.snippet_bottom_offset);
		article.appStorage = AppStorage.createInstance(article.context_);
		article.nameFormatters = NameFormatters.createInstance_(article.context_);
		article.wimController = WimController.createInstance(article.context_);
		article.avatarLoaders = AvatarLoaders.createInstance(article.context_);
		article.contactsComponent = ContactsComponent.createInstance(article.context_);
		RoundedMediaPresenterInjected articlePresenter = new RoundedMediaPresenterInjected(article.context_);
		articlePresenter.loader = ImageLoaders.createInstance(articlePresenter.context_);
		article.articleController = articlePresenter;
		instance.articlePage = article;

		// Assigned before the nested pages are built, but initialised only in afterInject_().
		instance.loader = ImageLoaders.createInstance(instance.context_);
		instance.gifPage = InjectedRoundedImagePage.create(instance.context_);

		InjectedRoundedGifPage roundedGif = new InjectedRoundedGifPage(instance.context_);
		Resources gifResources = roundedGif.context_.getResources();
		roundedGif.bottomOffset = gifResources.getDimensionPixelOffset(R.dimen.snippet_bottom_offset);
		roundedGif.topOffset = gifResources.getDimensionPixelOffset(R.dimen.snippet_top_offset);
		roundedGif.cornerRadius = gifResources.getDimensionPixelOffset(R.dimen.snippet_corner_radius);
		roundedGif.wimController = WimController.createInstance(roundedGif.context_);
		roundedGif.nameFormatters = NameFormatters.createInstance_(roundedGif.context_);
		roundedGif.appStorage = AppStorage.createInstance(roundedGif.context_);
		roundedGif.avatarLoaders = AvatarLoaders.createInstance(roundedGif.context_);
		roundedGif.contactsComponent = ContactsComponent.createInstance(roundedGif.context_);
		GifMediaPresenterInjected gifPresenter = new GifMediaPresenterInjected(roundedGif.context_);
		gifPresenter.mediaCache = MediaCache.createInstance(gifPresenter.context_);
		gifPresenter.memeChatStorage = MemeChatStorage.createInstance(gifPresenter.context_);
		gifPresenter.loader = ImageLoaders.createInstance(gifPresenter.context_);
		roundedGif.roundedGifController = gifPresenter;
		instance.videoPage = roundedGif;

		instance.imagePage = InjectedImagePage.create(instance.context_);

		InjectedTextLinkPage textLink = new InjectedTextLinkPage(instance.context_);
		textLink.appStorage = AppStorage.createInstance(textLink.context_);
		textLink.nameFormatters = NameFormatters.createInstance_(textLink.context_);
		textLink.avatarLoaders = AvatarLoaders.createInstance(textLink.context_);
		textLink.wimController = WimController.createInstance(textLink.context_);
		textLink.contactsComponent = ContactsComponent.createInstance(textLink.context_);
		textLink.textController = FixedDurationPresenterInjected.create(textLink.context_);
		instance.textPage = textLink;
		return instance;
	}

	/**
	 * Initialises the fields of this page and of every nested page built in create(). The casts
	 * assume create() built them, so these fields must not be replaced before this runs.
	 */
	public final void afterInject_() {
		((NameFormatters) nameFormatters).afterInject_();
		((AvatarLoaders) avatarLoaders).afterInject_();
		((WimController) wimController).afterInject_();
		((ContactsComponent) contactsComponent).afterInject_();
		((AppStorage) appStorage).afterInject_();

		InjectedArticlePage article = (InjectedArticlePage) this.articlePage;
		((AppStorage) article.appStorage).afterInject_();
		((NameFormatters) article.nameFormatters).afterInject_();
		((WimController) article.wimController).afterInject_();
		((AvatarLoaders) article.avatarLoaders).afterInject_();
		((ContactsComponent) article.contactsComponent).afterInject_();
		((ImageLoaders) ((RoundedMediaPresenterInjected) article.articleController).loader).afterInject_();

		((ImageLoaders) loader).afterInject_();
		((InjectedRoundedImagePage) gifPage).afterInject_();

		InjectedRoundedGifPage roundedGif = (InjectedRoundedGifPage) this.videoPage;
		((WimController) roundedGif.wimController).afterInject_();
		((NameFormatters) roundedGif.nameFormatters).afterInject_();
		((AppStorage) roundedGif.appStorage).afterInject_();
		((AvatarLoaders) roundedGif.avatarLoaders).afterInject_();
		((ContactsComponent) roundedGif.contactsComponent).afterInject_();
		// memeChatStorage, assigned in create(), gets no afterInject_() call here.
		GifMediaPresenterInjected gifPresenter = (GifMediaPresenterInjected) roundedGif.roundedGifController;
		((MediaCache) gifPresenter.mediaCache).afterInject_();
		((ImageLoaders) gifPresenter.loader).afterInject_();

		((InjectedImagePage) imagePage).afterInject_();

		InjectedTextLinkPage textLink = (InjectedTextLinkPage) this.textPage;
		((AppStorage) textLink.appStorage).afterInject_();
		((NameFormatters) textLink.nameFormatters).afterInject_();
		((AvatarLoaders) textLink.avatarLoaders).afterInject_();
		((WimController) textLink.wimController).afterInject_();
		((ContactsComponent) textLink.contactsComponent).afterInject_();
	}

}
