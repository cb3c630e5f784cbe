/*
 * Avatar camera screen that builds itself from the camera_screen layout. The constructor reads
 * three dimensions and gets the camera, mask, preference and permission helpers before any view
 * exists. build() then inflates once, and the view-changed callback binds the buttons and
 * containers, wires their clicks, and calls init() and then setupAvatarCircle(). Six overridden
 * methods run their parent logic on the main thread. Called on that thread, they run at once;
 * called from any other thread, they are posted to a main-looper handler and run later.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.PrefsHelper;
import ru.pelraro.woof.camera.CameraHelper;
import ru.pelraro.woof.controller.PermissionManagerInstance;
import ru.pelraro.woof.controller.masks.MaskControllerSingleton;
import ru.pelraro.woof.controller.masks.MaskPickerInjector;
import ru.pelraro.woof.editor.MediaDraft;

public final class AvatarCameraScreen_ extends AvatarCameraScreen
		implements HasViews, OnViewChangedListener {
	/**
	 * Makes inflation happen only once, even if onFinishInflate is called again.
	 */
	private boolean hasInflated = false;
	private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
	/**
	 * Tied to the main looper, so anything posted through it runs on the UI thread, whatever
	 * thread called the method.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private AvatarCameraScreen_(Context context) {
		super(context);
		// Installs this view's own notifier so the registration lands in it, then restores the
		// previous one so that views built afterwards are not affected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		Resources resources_ = this.getContext().getResources();
		slideOffset = resources_.getDimensionPixelSize(R.dimen.mask_translation_size);
		sideOffset = resources_.getDimensionPixelSize(R.dimen.mask_swipe_distance);
		controlsMargin = resources_.getDimensionPixelSize(R.dimen.avatar_chooser_controls_margin);
		cameraController = CameraHelper.getInstance(getContext());
		maskController = MaskControllerSingleton.getInstanceSafely(getContext());
		maskList = MaskPickerInjector.getInstance(getContext());
		keyHandlers = PrefsHelper.getInstance(getContext());
		permissionController = PermissionManagerInstance.getInstance(getContext());
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static AvatarCameraScreen build(Context context) {
		AvatarCameraScreen_ view_ = new AvatarCameraScreen_(context);
		// The view is not inflated from XML, so build() must call onFinishInflate itself to add
		// the layout and bind the fields.
		view_.onFinishInflate();
		return view_;
	}

	@Override
	public final void onFinishInflate() {
		if (!hasInflated) {
			hasInflated = true;
			inflate(getContext(), R.layout.camera_screen, this);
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
		flashButton = ((ImageView) finder.internalFindViewById(R.id.camera_flash));
		maskRecyclerView = ((RecyclerView) finder.internalFindViewById(R.id.masks));
		cameraContainer = ((FrameLayout) finder.internalFindViewById(R.id.video_frame));
		cameraSwitchButton = ((ImageView) finder.internalFindViewById(R.id.camera_swap));
		maskPreview = ((ImageView) finder.internalFindViewById(R.id.open_masks));
		// controlsContainer must be bound before setupAvatarCircle below, because that method
		// reads and changes its layout params.
		controlsContainer = ((FrameLayout) finder.internalFindViewById(R.id.camera_screen_controls_container));
		if (maskPreview != null) {
			maskPreview.setOnClickListener(new OnClickListener() {
				public final void onClick(View p0) {
					AvatarCameraScreen_.this.onOpenMasksClick();
				}
			}
					);
		}
		if (flashButton != null) {
			flashButton.setOnClickListener(new OnClickListener() {
				public final void onClick(View p0) {
					AvatarCameraScreen_.this.toggleFlash();
				}
			}
					);
		}
		if (cameraSwitchButton != null) {
			cameraSwitchButton.setOnClickListener(new OnClickListener() {
				public final void onClick(View p0) {
					AvatarCameraScreen_.this.swapCamera();
				}
			}
					);
		}
		// The order matters: setupAvatarCircle runs last, when controlsContainer and
		// controlsMargin are both already set.
		init();
		setupAvatarCircle();
	}

	@Override
	public final void swapCamera() {
		// Compares the current thread with the main looper's thread. When called from elsewhere,
		// the method returns before the parent logic has run, so callers cannot rely on its
		// effects right after the call.
		boolean ui = Thread.currentThread() == Looper.getMainLooper().getThread();
		if (ui) {
			super.swapCamera();
		} else {
			// Calls posted from one thread run on the main thread in the order they were posted.
			mainHandler.post(new Runnable() {
				public final void run() {
					AvatarCameraScreen_.super.swapCamera();
				}
			}
					);
		}
	}

	@Override
	public final void openPreview(final MediaDraft p0) {
		// p0 is final so the posted runnable can capture the same draft and pass it on later.
		boolean ui = Thread.currentThread() == Looper.getMainLooper().getThread();
		if (ui) {
			super.openPreview(p0);
		} else {
			mainHandler.post(new Runnable() {
				public final void run() {
					AvatarCameraScreen_.super.openPreview(p0);
				}
			}
					);
		}
	}

	@Override
	public final void setActionDrawableState(final int p0) {
		// The drawable state value is captured so the parent receives it unchanged, even when the
		// call is run later.
		boolean ui = Thread.currentThread() == Looper.getMainLooper().getThread();
		if (ui) {
			super.setActionDrawableState(p0);
		} else {
			mainHandler.post(new Runnable() {
				public final void run() {
					AvatarCameraScreen_.super.setActionDrawableState(p0);
				}
			}
					);
		}
	}

	@Override
	public final void hideMasks() {
		boolean ui = Thread.currentThread() == Looper.getMainLooper().getThread();
		if (ui) {
			super.hideMasks();
		} else {
			mainHandler.post(new Runnable() {
				public final void run() {
					AvatarCameraScreen_.super.hideMasks();
				}
			}
					);
		}
	}

	@Override
	public final void showMasks() {
		boolean ui = Thread.currentThread() == Looper.getMainLooper().getThread();
		if (ui) {
			super.showMasks();
		} else {
			mainHandler.post(new Runnable() {
				public final void run() {
					AvatarCameraScreen_.super.showMasks();
				}
			}
					);
		}
	}

	@Override
	public final void prepare() {
		boolean ui = Thread.currentThread() == Looper.getMainLooper().getThread();
		if (ui) {
			super.prepare();
		} else {
			mainHandler.post(new Runnable() {
				public final void run() {
					AvatarCameraScreen_.super.prepare();
				}
			}
					);
		}
	}

}
