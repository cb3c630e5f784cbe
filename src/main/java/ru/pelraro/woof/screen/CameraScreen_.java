/*
 * Wires up a camera view for the CameraScreen base class through the AndroidAnnotations view API.
 * Each constructor runs init_, which reads two mask dimensions and fetches the shared controllers.
 * onFinishInflate then inflates camera_screen once and notifies onViewChanged, which binds the
 * views, attaches the click handlers and calls init. Each overridden UI method runs the base
 * method at once on the main thread; from any other thread it posts the base method to a
 * main-looper Handler, so these base methods only ever run on the main thread. build is the way to
 * get a ready instance in code, because it forces the inflation step.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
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

public final class CameraScreen_ extends CameraScreen implements HasViews, OnViewChangedListener {
    /**
     * Guards onFinishInflate so the layout is inflated and the listeners notified only once, even
     * when build has already called it and the framework calls it again.
     */
    private boolean _alreadyInflated_ = false;

    /**
     * Bound to the main looper at construction, so posted work runs on the main thread whatever
     * thread the caller is on, and posts from one thread run in the order they were made.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Each instance has its own notifier: init_ makes it current while registering this view, and
     * onFinishInflate fires it after inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CameraScreen_(Context context) {
        super(context);
        init_();
    }

    public CameraScreen_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CameraScreen_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * onFinishInflate only runs by itself for views inflated from XML, so a view made with new
     * would never be inflated. Calling it here inflates camera_screen and binds the views before
     * the instance is returned.
     */
    public static CameraScreen build(Context context) {
        CameraScreen_ instance = new CameraScreen_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!_alreadyInflated_) {
            _alreadyInflated_ = true;
            inflate(getContext(), R.layout.camera_screen, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this instance's notifier makes the static register call below attach to it
        // rather than to whatever notifier was current. The previous one is restored at the end so
        // an enclosing inflation keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        // getDimensionPixelSize turns each dimension into whole pixels, so these offsets can be
        // used as translation and swipe distances without further scaling.
        this.slideOffset = resources_.getDimensionPixelSize(R.dimen.mask_translation_size);
        this.sideOffset = resources_.getDimensionPixelSize(R.dimen.mask_swipe_distance);
        // The controllers are fetched from their getInstance accessors here, before any view
        // exists, so they are already set when onViewChanged calls init.
        this.maskController = MaskControllerSingleton.getInstanceSafely(getContext());
        this.permissionController = PermissionManagerInstance.getInstance(getContext());
        this.keyHandlers = PrefsHelper.getInstance(getContext());
        this.cameraController = CameraHelper.getInstance(getContext());
        this.maskList = MaskPickerInjector.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the inflated layout has no view with that id, which is why
        // click listeners are attached only to views that were found.
        cameraContainer = (FrameLayout) hasViews.internalFindViewById(R.id.video_frame);
        flashButton = (ImageView) hasViews.internalFindViewById(R.id.camera_flash);
        cameraSwitchButton = (ImageView) hasViews.internalFindViewById(R.id.camera_swap);
        maskRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.masks);
        maskPreview = (ImageView) hasViews.internalFindViewById(R.id.open_masks);
        if (maskPreview != null) {
            maskPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOpenMasksClick();
                }
            });
        }
        if (flashButton != null) {
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFlash();
                }
            });
        }
        if (cameraSwitchButton != null) {
            cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swapCamera();
                }
            });
        }
        // Runs last, after every field and listener is in place, so init can rely on the bound
        // views.
        init();
    }

    @Override
    public final void setPreviewVisible(final boolean visible) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setPreviewVisible(visible);
        } else {
            // Posting returns at once, so a caller off the main thread sees the change only after
            // the main looper has run it.
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    // Calling through CameraScreen_.super goes straight to the base method and
                    // skips this override and its thread check.
                    CameraScreen_.super.setPreviewVisible(visible);
                }
            });
        }
    }

    @Override
    public final void prepare() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.prepare();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    CameraScreen_.super.prepare();
                }
            });
        }
    }

    @Override
    public final void applyEditorState(final MediaDraft editorState) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.applyEditorState(editorState);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    CameraScreen_.super.applyEditorState(editorState);
                }
            });
        }
    }

    @Override
    public final void swapCamera() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.swapCamera();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    CameraScreen_.super.swapCamera();
                }
            });
        }
    }

    @Override
    public final void showMasks() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMasks();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    CameraScreen_.super.showMasks();
                }
            });
        }
    }

    @Override
    public final void setActionDrawableState(final int state) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setActionDrawableState(state);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    CameraScreen_.super.setActionDrawableState(state);
                }
            });
        }
    }

    @Override
    public final void hideMasks() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideMasks();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    CameraScreen_.super.hideMasks();
                }
            });
        }
    }

    @Override
    public final void showProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgress();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    CameraScreen_.super.showProgress();
                }
            });
        }
    }

    @Override
    public final void openPreview(final MediaDraft draft) {
        // The still image arrives on the camera thread; the preview screen is built on the main one.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.openPreview(draft);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    CameraScreen_.super.openPreview(draft);
                }
            });
        }
    }
}
