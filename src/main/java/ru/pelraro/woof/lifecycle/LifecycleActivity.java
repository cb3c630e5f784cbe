/*
 * Activity that forwards its own callbacks into a LifecycleRegistry, so subscribed listeners
 * follow it from attach to detach. Back presses go through registered handlers, newest first,
 * before the default behaviour. It can also switch to immersive fullscreen and reapply it shortly
 * after the system bars come back. It toggles the keep-screen-on window flag and chooses the
 * stream the volume keys control.
 */
package ru.pelraro.woof.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.util.statusbar.StatusBarController;

public class LifecycleActivity extends Activity implements LifecycleHost {
	/**
	 * Saved under next_request_code in onSaveInstanceState and read back in onCreate, so it
	 * survives recreation; on a fresh start it stays 0.
	 */
	private int nextRequestCode;

	private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry();
	private List<BackPressHandler> backPressHandlers = new ArrayList<BackPressHandler>();
	private SparseArray<Object> results = new SparseArray<Object>();

	public boolean isFullscreen = false;
	/**
	 * Posted by the visibility listener to hide the bars again; hideSystemUi removes any copy
	 * still queued.
	 */
	public Runnable hideUiRunnable = new Runnable() {
		@Override
		public void run() {
			enterFullscreen();
		}
	};
	public final StatusBarController uiHelper = new StatusBarController(this);

	@Override
	public final Subscription addLifecycleListener(final LifecycleListener listener) {
		return lifecycleRegistry.addLifecycleListener(listener);
	}

	@Override
	public final Subscription addBackPressHandler(final BackPressHandler handler) {
		backPressHandlers.add(handler);
		return new Subscription() {
			@Override
			public void unregister() {
				// ArrayList.remove drops the first equal element, so if one handler was added
				// twice, unregister removes only the earlier registration.
				backPressHandlers.remove(handler);
			}
		};
	}

	@Override
	public final Lifecycle getLifecycle() {
		return lifecycleRegistry;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			nextRequestCode = savedInstanceState.getInt("next_request_code");
		}

		// Takes the registry from DETACHED to ATTACHED, so listeners get onAttach once per
		// instance; onDestroy takes it back to DETACHED.
		lifecycleRegistry.onAttach();
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Once the bars become visible while isFullscreen is true, enterFullscreen is
				// scheduled 1500 ms later to hide them again.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && isFullscreen) {
					ReleaseUtils.postDelayed(hideUiRunnable, 1500L);
				}
			}
		});
	}

	public final void enterFullscreen() {
		isFullscreen = true;
		hideSystemUi();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public final void hideSystemUi() {
		// Drops any queued re-hide, so a delayed hideUiRunnable does not fire again just after
		// this explicit hide.
		ReleaseUtils.removeCallbacks(hideUiRunnable);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		);
	}

	public final void keepScreenOn() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public final void allowScreenOff() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("next_request_code", nextRequestCode);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lifecycleRegistry.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
		lifecycleRegistry.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		lifecycleRegistry.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The registry steps from STARTED to RESUMED through SHOWN, so listeners get onShow then
		// onResume. onPause returns only to SHOWN, firing onPause alone, and onStop then fires
		// onHide and onStop.
		lifecycleRegistry.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		lifecycleRegistry.onPause();
	}

	/** While a snap screen shows, the volume keys control the media stream. */
	public void onSnapScreenResumed() {
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
	}

	public void onSnapScreenPaused() {
		setVolumeControlStream(android.media.AudioManager.USE_DEFAULT_STREAM_TYPE);
	}

	@Override
	public void onBackPressed() {
		// The last handler added is asked first. The first to return true ends the loop, and
		// super.onBackPressed runs only if none does.
		for (int index = backPressHandlers.size() - 1; index >= 0; index--) {
			BackPressHandler handler = backPressHandlers.get(index);
			if (handler.handleBackPress()) {
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		results.get(requestCode);
	}
}
