/*
 * Wires a ContactSnapCameraScreen to its layout, resources and shared controllers, and forces a
 * set of camera and UI methods onto the main thread. create builds the instance and calls
 * onFinishInflate, which inflates the camera layout once. The notifier callback then binds views,
 * attaches click listeners, and runs init followed by initCamera. Each wrapped action runs at once
 * when called on the main thread; otherwise it is posted to a main-looper handler, so a call from
 * a background thread returns before the work happens.
 */
package ru.pelraro.woof.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.AppSettings;
import ru.pelraro.woof.camera.CameraManager;
import ru.pelraro.woof.controller.AppController;
import ru.pelraro.woof.controller.SnapController;
import ru.pelraro.woof.controller.masks.MaskController;
import ru.pelraro.woof.controller.masks.MaskManager;
import ru.pelraro.woof.controller.masks.loader.MaskLoader;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.editor.EditorData;
import ru.pelraro.woof.screen.snap.viewer.CommentedSnapView;
import ru.pelraro.woof.widget.ForegroundImageView;

@SuppressLint("ViewConstructor")
public final class ContactSnapCameraScreen_ extends ContactSnapCameraScreen implements HasViews,
        OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    /**
     * The handler is bound to the main looper, so posted work runs on the UI thread no matter
     * which thread created or calls this screen.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ContactSnapCameraScreen_(Context context, UiContact contact) {
        super(context, contact);
        // Swaps in this instance's notifier so the registration below targets it; the previous
        // notifier is restored at the end of the constructor.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources res_ = getContext().getResources();
        // Dimensions and singleton controllers are set here, before any view is inflated, so they
        // are ready when init runs from onViewChanged.
        this.maskTranslationSize = res_.getDimensionPixelSize(R.dimen.mask_translation_size);
        this.maskSwipeDistance = res_.getDimensionPixelSize(R.dimen.mask_swipe_distance);
        this.appController = AppController.getInstance(getContext());
        this.maskManager = MaskManager.getInstance(getContext());
        this.cameraManager = CameraManager.getInstance(getContext());
        this.snapController = SnapController.getInstance(getContext());
        this.appSettings = AppSettings.getInstance(getContext());
        this.maskLoader = MaskLoader.getInstance(getContext());
        this.maskController = MaskController.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * create is the only way to get an instance because the constructor is private, and it
     * triggers inflation and view binding before returning.
     */
    public static ContactSnapCameraScreen create(Context context, UiContact contact) {
        ContactSnapCameraScreen_ instance = new ContactSnapCameraScreen_(context, contact);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // Guards against inflating the layout and re-running init and initCamera if
        // onFinishInflate is called again.
        if (!this.inflated) {
            this.inflated = true;
            inflate(getContext(), R.layout.camera_screen, this);
            this.viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Views are looked up by id and may be null if the layout lacks them, so the listeners
        // below are attached only to views that were found.
        this.openMasksButton = (ForegroundImageView) hasViews.internalFindViewById(R.id.open_masks);
        this.maskHintContainer = (ViewGroup) hasViews.internalFindViewById(R.id.mask_hint_container);
        this.flashSpace = hasViews.internalFindViewById(R.id.camera_flash_space);
        this.galleryButton = (ImageView) hasViews.internalFindViewById(R.id.camera_gallery);
        this.masksList = (RecyclerView) hasViews.internalFindViewById(R.id.masks);
        this.flashButton = (ImageView) hasViews.internalFindViewById(R.id.camera_flash);
        this.swapButton = (ImageView) hasViews.internalFindViewById(R.id.camera_swap);
        this.videoFrame = (FrameLayout) hasViews.internalFindViewById(R.id.video_frame);
        this.commentedSnapView = (CommentedSnapView) hasViews.internalFindViewById(R.id.camera_commented_snap_view);
        if (this.openMasksButton != null) {
            this.openMasksButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onOpenMasksClicked();
                }
            });
        }
        if (this.swapButton != null) {
            this.swapButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    swapCamera();
                }
            });
        }
        if (this.flashButton != null) {
            this.flashButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onFlashClicked();
                }
            });
        }
        if (this.galleryButton != null) {
            this.galleryButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onGalleryClicked();
                }
            });
        }
        // The base init runs first; initCamera then resets the controls, hides them, and starts
        // the preview.
        init();
        initCamera();
    }

    @Override
    public final void setActionDrawableState(final int state) {
        // Comparing the calling thread with the main looper's thread decides between a direct call
        // and a post.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setActionDrawableState(state);
        } else {
            // Posted calls run later, in queue order, on the main thread, so a caller off the main
            // thread cannot see the new drawable state when this method returns.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The qualified super call reaches the parent implementation; calling
                    // setActionDrawableState here would re-enter this override.
                    ContactSnapCameraScreen_.super.setActionDrawableState(state);
                }
            });
        }
    }

    @Override
    public final void hideMasks() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideMasks();
        } else {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ContactSnapCameraScreen_.super.hideMasks();
                }
            });
        }
    }

    @Override
    public final void setFlashVisible(final boolean visible) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setFlashVisible(visible);
        } else {
            // visible is final, so the posted runnable keeps the value given at call time.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ContactSnapCameraScreen_.super.setFlashVisible(visible);
                }
            });
        }
    }

    @Override
    public final void showMasks() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMasks();
        } else {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ContactSnapCameraScreen_.super.showMasks();
                }
            });
        }
    }

    @Override
    public final void swapCamera() {
        // This is also reached from the swap button's click listener, which runs on the main
        // thread, so that path calls the parent directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.swapCamera();
        } else {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ContactSnapCameraScreen_.super.swapCamera();
                }
            });
        }
    }

    @Override
    public final void toggleFlash() {
        // A toggle posted from a background thread is queued behind any earlier posts, so two
        // quick calls still toggle in order.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.toggleFlash();
        } else {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ContactSnapCameraScreen_.super.toggleFlash();
                }
            });
        }
    }

    @Override
    public final void resetCamera() {
        // Like the other wrapped methods, a resetCamera call from a background thread only queues
        // the reset, and any unwrapped call made after it on that thread may run before it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.resetCamera();
        } else {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ContactSnapCameraScreen_.super.resetCamera();
                }
            });
        }
    }

    @Override
    public final void prepare() {
        // prepare and startVideo follow the same rule, so a background sequence of prepare then
        // startVideo still runs in that order on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.prepare();
        } else {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ContactSnapCameraScreen_.super.prepare();
                }
            });
        }
    }

    @Override
    public final void startVideo() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startVideo();
        } else {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ContactSnapCameraScreen_.super.startVideo();
                }
            });
        }
    }

    @Override
    public final void setupEditor(final EditorData viewerLayout) {
        // Because this override wraps the call, both ContactSnapCameraScreen's contact assignment
        // and the base editor setup run on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupEditor(viewerLayout);
        } else {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ContactSnapCameraScreen_.super.setupEditor(viewerLayout);
                }
            });
        }
    }
}
