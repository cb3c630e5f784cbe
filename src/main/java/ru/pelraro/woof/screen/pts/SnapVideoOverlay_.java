/*
 * Subclass that builds a ready-to-use SnapVideoOverlay. build constructs it, and init reads the
 * cancel offset and fetches the shared loader, uploader, camera and vibration helpers while this
 * instance's view notifier is current. Calling onFinishInflate then inflates the layout, which
 * fires onViewChanged to bind the view fields and set the progress arc as the avatar container's
 * foreground. sendSnap passes the parent's upload, wrapped in a Callable, to a library call
 * together with the tag "send_snap".
 */
package ru.pelraro.woof.screen.pts;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.concurrent.Callable;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.camera.CameraHelper;
import ru.pelraro.woof.controller.VibrationHelperInstance;
import ru.pelraro.woof.controller.transfer.UploadManager;

public final class SnapVideoOverlay_ extends SnapVideoOverlay implements HasViews, OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    private SnapVideoOverlay_(Context context) {
        super(context);
        // Swapping the notifier makes this instance's helper receive the registration; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier savedRuntime = OnViewChangedNotifier.replaceNotifier(helper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        init();
        OnViewChangedNotifier.replaceNotifier(savedRuntime);
    }

    public static SnapVideoOverlay create(Context context) {
        return build(context);
    }

    public static SnapVideoOverlay build(Context context) {
        SnapVideoOverlay_ screen = new SnapVideoOverlay_(context);
        // Calling onFinishInflate here triggers inflation, and the inflated flag keeps a later
        // framework call from inflating again.
        screen.onFinishInflate();
        return screen;
    }

    private void init() {
        Resources resources = getContext().getResources();
        cancelOffset = resources.getDimensionPixelSize(R.dimen.video_snap_cancel_offset);
        avatarLoader = AvatarLoaders.getInstance(getContext());
        mediaSender = UploadManager.getInstance(getContext());
        cameraController = CameraHelper.getInstance(getContext());
        feedbackController = VibrationHelperInstance.getInstance(getContext());
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.snap_video_overlay_screen, this);
            helper.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews finder) {
        cancelText = finder.internalFindViewById(R.id.cancel_text);
        avatarView = (ImageView) finder.internalFindViewById(R.id.avatar);
        avatarContainer = (FrameLayout) finder.internalFindViewById(R.id.avatar_container);
        cancelView = finder.internalFindViewById(R.id.cancel);
        contentOverlay = finder.internalFindViewById(R.id.overlay_content);
        avatarTarget = new AvatarTarget(avatarView);
        // The view fields used by show, the touch handling and the animations are set only here,
        // so those methods depend on the layout having been inflated through build.
        avatarContainer.setForeground(this.progressDrawable);
    }

    @Override
    public final void sendSnap(final String filePath, final int width, final int height) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            public Object call() {
                SnapVideoOverlay_.super.sendSnap(filePath, width, height);
                return null;
            }
        }, "", 0, "send_snap", "", true));
    }
}
