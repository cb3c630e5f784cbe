/*
 * Builds a MembersListController for the admin screen in two steps. create() assigns the thread
 * pool and a MainThreadAdminListLoader, along with the loader's contacts provider, contact lookup
 * and chat manager. afterInject_() then finishes setting up each of those objects.
 */
package ru.pelraro.woof.profile.groupchat;

import android.content.Context;

import ru.pelraro.util.concurrency.ThreadPool_;
import ru.pelraro.woof.chat.ChatDaoAsync;
import ru.pelraro.woof.util.ContactsProvider;

public final class AndroidMembersListController extends MembersListController {
	private Context context_;

	private AndroidMembersListController(Context context_) {
		org.androidannotations.api.a_2.Az();
		this.context_ = context_;
	}

	public static AndroidMembersListController create(Context context) {
		AndroidMembersListController instance_ = new AndroidMembersListController(context);
		instance_.threadPool = ThreadPool_.getInstanceWithoutAfterInject_(instance_.context_);
		Context context_ = instance_.context_;
		MainThreadAdminListLoader adminLoader = new MainThreadAdminListLoader(context_);
		adminLoader.resourceLocker = ContactsProvider.createInstance(adminLoader.context_);
		adminLoader.lookup = DefaultContactLookup.getInstance(adminLoader.context_);
		adminLoader.chatManager = ChatDaoAsync.getInstanceUninjected(adminLoader.context_);
		instance_.loader = adminLoader;
		return instance_;
	}

	/**
	 * Must be called after create(). The casts assume the concrete types that create() assigned
	 * and throw ClassCastException if threadPool or loader were replaced.
	 */
	public final void afterInject_() {
		(((ThreadPool_) threadPool)).afterInject_();
		MainThreadAdminListLoader adminLoader = (MainThreadAdminListLoader) loader;
		(((ContactsProvider) adminLoader.resourceLocker)).afterInject_();
		(((DefaultContactLookup) adminLoader.lookup)).afterInject_();
		(((ChatDaoAsync) adminLoader.chatManager)).afterInject_();
	}
}
