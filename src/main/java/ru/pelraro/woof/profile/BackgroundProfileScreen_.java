/*
 * Completes BackgroundProfileScreen with its wiring. Each constructor runs init_, which fills
 * snapSource and avatarProvider. onFinishInflate then inflates R.layout.profile_background into
 * the view once and binds snapContainer and avatarView through onViewChanged.
 */
package ru.pelraro.woof.profile;

import android.view.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.screen.snap.viewer.SnapTapPageContainerView;

public final class BackgroundProfileScreen_ extends BackgroundProfileScreen
    implements HasViews, OnViewChangedListener
{
	/**
	 * Guards against inflating the layout twice if onFinishInflate runs more than once.
	 */
	private boolean initialized = false;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public BackgroundProfileScreen_(Context context) {
		super(context);
		init_();
	}

	public BackgroundProfileScreen_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public BackgroundProfileScreen_(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init_();
	}

	@Override
	public final void onFinishInflate() {
		if (!initialized) {
			initialized = true;
			inflate(getContext(), R.layout.profile_background, this);
			// Calls onViewChanged on this instance, which registered with this notifier in init_.
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// The static notifier is swapped for this instance's own so registerOnViewChangedListener
		// attaches here, then the previous one is restored for other views.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		avatarProvider = AvatarLoaders.getInstance(getContext());
		snapSource = MainThreadSnapPager.create(getContext());
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public final void onViewChanged(HasViews hasViews) {
		snapContainer = ((SnapTapPageContainerView) hasViews.internalFindViewById(R.id.swipe_container_snap));
		avatarView = ((ImageView) hasViews.internalFindViewById(R.id.profile_background_avatar));
	}

}
