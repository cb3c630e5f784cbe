/*
 * Supplies PtsOverlay's views, resource sizes and singleton controllers. The constructor reads
 * dimensions and controllers while this instance's notifier is installed. build then inflates
 * layout pts_screen once, and the notifier calls onViewChanged, which binds the views, creates the
 * avatar targets and calls initCamera. The constructor is private, so instances come only from
 * create or build.
 */
package ru.pelraro.woof.screen.pts;

import android.view.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.concurrent.Callable;

import life.o.R;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.camera.CameraHelper;
import ru.pelraro.woof.controller.profile.SingletonProfileContact;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.transfer.UploadManager;
import ru.pelraro.woof.screen.tutorial.TutorialScreenInjector;
import ru.pelraro.woof.statistics.DeferredStat;

@SuppressLint("ViewConstructor")
public final class PtsOverlay_ extends PtsOverlay implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier androidAnnotationsState = new OnViewChangedNotifier();
    private boolean viewsInflated = false;

    private PtsOverlay_(Context context, DeferredStat statistics) {
        super(context, statistics);
        // Installs this instance's notifier so the listener registration goes to it; the previous
        // notifier is put back at the end of the constructor.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(androidAnnotationsState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        Resources resources_ = getContext().getResources();
        smallSwapOffsetNeg = resources_.getDimensionPixelOffset(R.dimen.pts_small_swap_offset_neg);
        smallVideoFrameDiameter = resources_.getDimensionPixelSize(R.dimen.pts_small_video_frame_diameter);
        videoFrameDiameter = resources_.getDimensionPixelSize(R.dimen.pts_video_frame_diameter);
        videoFrameTopMargin = resources_.getDimensionPixelSize(R.dimen.pts_video_frame_top_margin);
        videoFrameMargin = resources_.getDimensionPixelSize(R.dimen.pts_video_frame_margin);
        recentAvatarDiameter = resources_.getDimensionPixelSize(R.dimen.recent_avatar_diameter);
        uploadProgressWidth = resources_.getDimensionPixelSize(R.dimen.upload_progress_width);
        chatController = UploadManager.getInstance(getContext());
        cameraController = CameraHelper.getInstance(getContext());
        avatarController = AvatarLoaders.getInstance(getContext());
        profileController = SingletonProfileStore.getInstance(getContext());
        tutorialScreen = TutorialScreenInjector.getInstance(getContext());
        recentAvatarProvider = AvatarLoaders.getInstance(getContext());
        profile = SingletonProfileContact.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Same as build.
     */
    public static PtsOverlay create(Context context, DeferredStat statistics) {
        return build(context, statistics);
    }

    public static PtsOverlay build(Context context, DeferredStat statistics) {
        PtsOverlay_ instance = new PtsOverlay_(context, statistics);
        // The view is built in code rather than inflated from XML, so onFinishInflate is called
        // here to inflate the layout and bind the views.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // viewsInflated keeps a second onFinishInflate call from inflating the layout twice.
        if (!viewsInflated) {
            viewsInflated = true;
            inflate(getContext(), R.layout.pts_screen, this);
            androidAnnotationsState.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews root) {
        // Binds every view the base class touches; videoFrame must be bound before initCamera
        // attaches the camera view to it.
        cancelButton = (ImageView) root.internalFindViewById(R.id.cancel);
        buttonGroup = (ViewGroup) root.internalFindViewById(R.id.button_group);
        myAvatarView = (ImageView) root.internalFindViewById(R.id.myAvatar);
        swapButton = (ImageView) root.internalFindViewById(R.id.swap);
        avatarView = (ImageView) root.internalFindViewById(R.id.avatar);
        avatarContainer = root.internalFindViewById(R.id.avatar_container);
        videoFrame = (FrameLayout) root.internalFindViewById(R.id.video_frame);
        contactAvatar = new AvatarTarget(avatarView);
        swapAvatar = new AvatarTarget(myAvatarView);

        super.initCamera();
    }


    /**
     * Wraps the base upload in a Callable and hands it to a_2.a with the tag "PtsOverlay", instead
     * of calling it directly.
     */
    @Override
    public final void uploadVideo(final String filePath) {
        a_2.a(new a_2.b_2(new Callable() {
            @Override
            public final Object call() {
                PtsOverlay_.super.uploadVideo(filePath);
                return null;
            }
        }, "", 0, "PtsOverlay", "", true));
    }
}
