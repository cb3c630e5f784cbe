/*
 * Admin loader that always hands loaded members to the inherited loadMembers on the main thread.
 * When called from another thread, it posts the call to a main-looper Handler.
 */
package ru.pelraro.woof.profile.groupchat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import ru.pelraro.jproto.robusto.ChatMember;

public final class MainThreadAdminListLoader extends AdminListLoader {

	Context context_;

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	MainThreadAdminListLoader(Context context_) {
		org.androidannotations.api.a_2.Az();
		this.context_ = context_;
	}

	@Override
	public final void loadMembers(final List<ChatMember> result) {
		Thread currentThread = Thread.currentThread();
		// On the main thread the call runs at once, so the results are not delayed by a post.
		if (currentThread == Looper.getMainLooper().getThread()) {
			super.loadMembers(result);
			return;
		}

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MainThreadAdminListLoader.super.loadMembers(result);
			}
		});
	}
}
