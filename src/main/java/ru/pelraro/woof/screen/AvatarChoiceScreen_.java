/*
 * Avatar choice screen that inflates choose_avatar_screen once. The constructor sets the avatar
 * uploader and the live-chat helper before inflation. Once the layout is added, the view-changed
 * callback binds the swipe container and calls init(), which needs that container and both helpers
 * to be set already. Create it through build(context, mode).
 */
package ru.pelraro.woof.screen;

import android.view.View;

import android.annotation.SuppressLint;
import android.content.Context;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.profile.SingletonAvatarUploader;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.screen.livechat.MainThreadLiveChatManager;

@SuppressLint("ViewConstructor")
public final class AvatarChoiceScreen_ extends AvatarChoiceScreen
		implements HasViews, OnViewChangedListener {
	private boolean hasInflated = false;
	private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

	private AvatarChoiceScreen_(Context context, int mode) {
		super(context, mode);
		// Installs this view's own notifier for the registration below, then restores the previous
		// one so that views built afterwards are not affected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		profileController = SingletonAvatarUploader.getInstance(getContext());
		liveChatHelper = MainThreadLiveChatManager.getInstance(getContext());
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static AvatarChoiceScreen build(Context context, int mode) {
		AvatarChoiceScreen_ view_ = new AvatarChoiceScreen_(context, mode);
		view_.onFinishInflate();
		return view_;
	}

	@Override
	public final void onFinishInflate() {
		// Makes inflation happen only once, even if onFinishInflate is called again.
		if (!hasInflated) {
			hasInflated = true;
			inflate(getContext(), R.layout.choose_avatar_screen, this);
			viewNotifier.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public final void onViewChanged(HasViews finder) {
		// init() uses screenContainer right away, so the layout must contain this id.
		screenContainer = ((SwipeScreenContainer) finder.internalFindViewById(R.id.choose_avatar_screen_container));
		init();
	}

}
