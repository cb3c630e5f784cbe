/*
 * Assembles a LinkPage together with the five sub-pages it switches between. create() fills the
 * page's own component fields and loader. It builds a rounded article holder and a rounded gif
 * holder in place, each with corner radius and offsets read from dimension resources and a
 * presenter carrying its own loaders. It takes a plain image holder and an InjectedImagePage from
 * their factories and builds a text holder. afterInject_() then walks the same object graph in the
 * same groups and runs setup on each injected part, so it relies on every field having the
 * concrete type create() gave it.
 */
package ru.pelraro.woof.chat.page;

import android.content.Context;
import android.content.res.Resources;

import life.o.R;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.chat.memechat.MainThreadGifFileLoader;
import ru.pelraro.woof.media2.ThumbnailCache;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.media.FixedDurationPresenterInjected;
import ru.pelraro.woof.media.GifMediaPresenterInjected;
import ru.pelraro.woof.media.RoundedMediaPresenterInjected;
import ru.pelraro.woof.chatjoin.AppStorage;

public final class InjectedLinkPage extends LinkPage {

	private Context context_;

	/**
	 * The constructor is private, so the object graph is only ever built through create().
	 */
	private InjectedLinkPage(Context context_) {
		org.androidannotations.api.a_2.Az();
		this.context_ = context_;
	}

	public static InjectedLinkPage create(Context context) {
		InjectedLinkPage instance = new InjectedLinkPage(context);
		// These five are LinkPage's own component fields; each nested holder below receives its
		// own set through the same factories.
		instance.nameFormatters = NameFormatters.createInstance_(instance.context_);
		instance.avatarLoaders = AvatarLoaders.createInstance(instance.context_);
		instance.wimController = WimController.createInstance(instance.context_);
		instance.contactsComponent = ContactsComponent.createInstance(instance.context_);
		instance.appStorage = AppStorage.createInstance(instance.context_);

		// Nested pages and their presenters are built in place
		RoundedImageHolderImpl article = new RoundedImageHolderImpl(instance.context_);
		// getDimensionPixelOffset converts each dimension to pixels and truncates it toward zero,
		// so a value of 10.7px becomes 10.
		Resources resources = article.context_.getResources();
		article.cornerRadius = resources.getDimensionPixelOffset(R.dimen.snippet_corner_radius);
		article.topOffset = resources.getDimensionPixelOffset(R.dimen.snippet_top_offset);
		article.bottomOffset = resources.getDimensionPixelOffset(R.dimen.snippet_bottom_offset);
		// The holders name these fields differently from the page: chatRepository takes an
		// AppStorage, avatarSource a NameFormatters, clock a WimController, avatarLoader an
		// AvatarLoaders, and contactRepository a ContactsComponent.
		article.chatRepository = AppStorage.createInstance(article.context_);
		article.avatarSource = NameFormatters.createInstance_(article.context_);
		article.clock = WimController.createInstance(article.context_);
		article.avatarLoader = AvatarLoaders.createInstance(article.context_);
		article.contactRepository = ContactsComponent.createInstance(article.context_);
		// The presenter is constructed directly and given an ImageLoaders; afterInject_ later
		// reaches that loader through article.presenter.
		RoundedMediaPresenterInjected articlePresenter = new RoundedMediaPresenterInjected(article.context_);
		articlePresenter.loader = ImageLoaders.createInstance(articlePresenter.context_);
		article.presenter = articlePresenter;
		// LinkPage shows this holder when its state is ARTICLE.
		instance.articlePage = article;

		// The page's own loader fetches link metadata when a bound link has none yet.
		instance.loader = ImageLoaders.createInstance(instance.context_);
		// LinkPage shows this holder for the GIF state; it is cast back to ImageHolderImpl for its
		// afterInject_ call.
		instance.gifPage = ImageHolderImpl.create(instance.context_);

		// This holder goes into videoPage, which LinkPage shows for ARTICLE_GIF, when the content
		// type matches both "article" and "gif".
		GifHolderImpl roundedGif = new GifHolderImpl(instance.context_);
		Resources gifResources = roundedGif.context_.getResources();
		// The same three dimension resources as the article holder are read here, only in a
		// different order.
		roundedGif.bottomOffset = gifResources.getDimensionPixelOffset(R.dimen.snippet_bottom_offset);
		roundedGif.topOffset = gifResources.getDimensionPixelOffset(R.dimen.snippet_top_offset);
		roundedGif.cornerRadius = gifResources.getDimensionPixelOffset(R.dimen.snippet_corner_radius);
		roundedGif.clock = WimController.createInstance(roundedGif.context_);
		roundedGif.avatarSource = NameFormatters.createInstance_(roundedGif.context_);
		roundedGif.chatRepository = AppStorage.createInstance(roundedGif.context_);
		roundedGif.avatarLoader = AvatarLoaders.createInstance(roundedGif.context_);
		roundedGif.contactRepository = ContactsComponent.createInstance(roundedGif.context_);
		// The gif presenter takes three collaborators: a file loader as mediaCache, a thumbnail
		// cache as itemUpdater, and an ImageLoaders.
		GifMediaPresenterInjected gifPresenter = new GifMediaPresenterInjected(roundedGif.context_);
		gifPresenter.mediaCache = MainThreadGifFileLoader.createInstance(gifPresenter.context_);
		gifPresenter.itemUpdater = ThumbnailCache.getInstance(gifPresenter.context_);
		gifPresenter.loader = ImageLoaders.createInstance(gifPresenter.context_);
		roundedGif.presenter = gifPresenter;
		instance.videoPage = roundedGif;

		// imagePage is the fallback LinkPage shows for LOADING or any unmatched state, and it is
		// fully set up by its own afterInject_ below.
		instance.imagePage = InjectedImagePage.create(instance.context_);

		// The text holder is shown for the ERROR state; its presenter comes from a static factory,
		// and afterInject_ makes no call on it.
		TextHolderImpl textLink = new TextHolderImpl(instance.context_);
		textLink.chatRepository = AppStorage.createInstance(textLink.context_);
		textLink.avatarSource = NameFormatters.createInstance_(textLink.context_);
		textLink.avatarLoader = AvatarLoaders.createInstance(textLink.context_);
		textLink.clock = WimController.createInstance(textLink.context_);
		textLink.contactRepository = ContactsComponent.createInstance(textLink.context_);
		textLink.presenter = FixedDurationPresenterInjected.create(textLink.context_);
		instance.textPage = textLink;
		return instance;
	}

	/**
	 * Must run after create(): each cast below expects the exact types create() assigned, so
	 * replacing any sub-page with another type makes this throw ClassCastException.
	 */
	public final void afterInject_() {
		((NameFormatters) nameFormatters).afterInject_();
		((AvatarLoaders) avatarLoaders).afterInject_();
		((WimController) wimController).afterInject_();
		((ContactsComponent) contactsComponent).afterInject_();
		((AppStorage) appStorage).afterInject_();

		// The cast back to the concrete holder is what exposes its injected fields for setup.
		RoundedImageHolderImpl article = (RoundedImageHolderImpl) this.articlePage;
		((AppStorage) article.chatRepository).afterInject_();
		((NameFormatters) article.avatarSource).afterInject_();
		((WimController) article.clock).afterInject_();
		((AvatarLoaders) article.avatarLoader).afterInject_();
		((ContactsComponent) article.contactRepository).afterInject_();
		((ImageLoaders) ((RoundedMediaPresenterInjected) article.presenter).loader).afterInject_();

		((ImageLoaders) loader).afterInject_();
		((ImageHolderImpl) gifPage).afterInject_();

		// The gif holder is set up the same way as the article holder, but its presenter also
		// needs the cast below to reach its loader.
		GifHolderImpl roundedGif = (GifHolderImpl) this.videoPage;
		((WimController) roundedGif.clock).afterInject_();
		((NameFormatters) roundedGif.avatarSource).afterInject_();
		((AppStorage) roundedGif.chatRepository).afterInject_();
		((AvatarLoaders) roundedGif.avatarLoader).afterInject_();
		((ContactsComponent) roundedGif.contactRepository).afterInject_();
		// itemUpdater, assigned in create(), gets no afterInject_() call here.
		GifMediaPresenterInjected gifPresenter = (GifMediaPresenterInjected) roundedGif.presenter;
		((ImageLoaders) gifPresenter.loader).afterInject_();

		((InjectedImagePage) imagePage).afterInject_();

		// Only the text holder's five components get setup; its presenter is left alone.
		TextHolderImpl textLink = (TextHolderImpl) this.textPage;
		((AppStorage) textLink.chatRepository).afterInject_();
		((NameFormatters) textLink.avatarSource).afterInject_();
		((AvatarLoaders) textLink.avatarLoader).afterInject_();
		((WimController) textLink.clock).afterInject_();
		((ContactsComponent) textLink.contactRepository).afterInject_();
	}

}
