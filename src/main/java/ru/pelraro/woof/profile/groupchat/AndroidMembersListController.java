package ru.pelraro.woof.profile.groupchat;

import android.content.Context;

import ru.pelraro.util.concurrency.ThreadPool_;
import ru.pelraro.woof.chat.ChatScreenLauncher_;
import ru.pelraro.woof.util.UtilBean_;

/**
 * Creates the controller with a main-thread admin loader and its beans.
 */
public final class AndroidMembersListController extends MembersListController {
	private Context context_;

	private AndroidMembersListController(Context context_) {
		org.androidannotations.api.a_2.Az();
		this.context_ = context_;
	}

	public static AndroidMembersListController create(Context context) {
		AndroidMembersListController instance_ = new AndroidMembersListController(context);
		// Dependencies are set here without afterInject_; the caller must call afterInject_ before
		// use.
		instance_.threadPool = ThreadPool_.getInstanceWithoutAfterInject_(instance_.context_);
		Context context_ = instance_.context_;
		MainThreadAdminListLoader adminLoader = new MainThreadAdminListLoader(context_);
		adminLoader.utilBean = UtilBean_.getInstance_(adminLoader.context_);
		adminLoader.memberBean = MemberLoaderBean_.getInstance_(adminLoader.context_);
		adminLoader.chatManager = ChatScreenLauncher_.getInstance_(adminLoader.context_);
		instance_.loader = adminLoader;
		return instance_;
	}

	/**
	 * Finishes setup of the beans that create attached; it relies on the loader being a
	 * MainThreadAdminListLoader.
	 */
	public final void afterInject_() {
		(((ThreadPool_) threadPool)).afterInject_();
		MainThreadAdminListLoader adminLoader = (MainThreadAdminListLoader) loader;
		(((UtilBean_) adminLoader.utilBean)).afterInject_();
		(((MemberLoaderBean_) adminLoader.memberBean)).afterInject_();
		(((ChatScreenLauncher_) adminLoader.chatManager)).afterInject_();
	}
}
