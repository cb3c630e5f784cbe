/*
 * Records a short front-camera video while the user keeps a finger down, then uploads it to a
 * contact when the finger lifts. setCentralRect lays out the avatar, swap and cancel buttons and
 * the round video preview around a given rect after the next layout pass, then sets
 * centralRectReady, which gates every button hit test. Attaching to the window calls the inner
 * Recorder's prepare, which subscribes to camera-session events and starts recording, and a
 * CountDownTimer feeds elapsed time to the arc drawable for up to RECORD_DURATION_MS. Finger moves
 * highlight cancel or swap the camera, and lifting the finger cancels, fake-sends through the
 * tutorial screen, or stops recording, after which the saved file reaches uploadVideo through
 * onSnapSaved.
 */
package ru.pelraro.woof.screen.pts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.concurrent.TimeUnit;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.voip2.Voip2;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.camera.CameraController;
import ru.pelraro.woof.camera.CameraRecorder;
import ru.pelraro.woof.camera.CameraSupportScreen;
import ru.pelraro.woof.camera.CameraView;
import ru.pelraro.woof.camera.CameraViewStorage;
import ru.pelraro.woof.camera.NoOpCameraListener;
import ru.pelraro.woof.controller.profile.ProfileContact;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.Marker;
import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.screen.tutorial.TutorialScreenBase;
import ru.pelraro.woof.statistics.DeferredStat;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.ResourceUtils;

@SuppressLint("ViewConstructor")
public class PtsOverlay extends CameraSupportScreen implements Marker {
    /**
     * 15 seconds, 15000 ms: the countdown length of recordTimer and the full span of the arc
     * progress.
     */
    static final long RECORD_DURATION_MS = TimeUnit.SECONDS.toMillis(15L);
    private UiContact contact;
    private final ActivityHost host;
    FrameLayout videoFrame;
    ImageView myAvatarView;
    ImageView avatarView;
    ImageView cancelButton;
    ViewGroup buttonGroup;
    View avatarContainer;
    ImageView swapButton;
    BaseUploadManager chatController;
    CameraController cameraController;
    AvatarLoader avatarController;
    ProfileStore profileController;
    TutorialScreenBase tutorialScreen;
    AvatarLoader recentAvatarProvider;
    ProfileContact profile;
    /**
     * Pixel sizes filled from dimension resources by the PtsOverlay_ constructor, except
     * buttonAreaSize, which this class's constructor sets.
     */
    int recentAvatarDiameter;
    int uploadProgressWidth;
    int videoFrameMargin;
    int smallVideoFrameDiameter;
    int videoFrameDiameter;
    int videoFrameTopMargin;
    int buttonAreaSize;
    int smallSwapOffsetNeg;
    /**
     * When true, setCentralRect gives the swap button a negative top margin of smallSwapOffsetNeg
     * and waits for a relayout before marking the buttons ready.
     */
    boolean smallSwapOffset;
    private PtsStateDrawable background;
    private Subscription cameraListener;
    private DeferredStat statistics;
    /**
     * Stays false until the buttons sit at their final positions; isTouchInside returns false
     * meanwhile, so early MOVE or UP events hit no button.
     */
    boolean centralRectReady;
    private final Rect centralRect = new Rect();
    /**
     * Last hit state of each button, kept so actions fire only when the finger enters or leaves a
     * button, not on every move.
     */
    private boolean cancelTouched;
    private boolean swapTouched;
    private boolean fakeSend;
    /**
     * When true, setContact loads no avatar and uploadVideo leaves out the pts flag and sends with
     * telechat false.
     */
    private boolean fakeContact;

    private PtsArcDrawable overlayDrawable;
    private CameraView cameraView;
    /**
     * Id of the single pointer this overlay follows; events whose action pointer differs are
     * ignored.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    private int screenWidth;
    private int screenHeight;

    public PtsOverlay(Context context, DeferredStat statistics) {
        super(context);
        // The context must be an ActivityHost, or this cast throws ClassCastException.
        host = ((ActivityHost) context);
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        boolean hasNavBar = ResourceUtils.hasNavigationBar(getContext());
        int navBarHeight = ResourceUtils.getDimenPixelSize(getContext(), "navigation_bar_height");
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Usable height drops the navigation bar only when one is present, for example 1920 - 126
        // = 1794; startRecording passes it to updateSnapAspectRatio.
        this.screenHeight = screenHeight - (hasNavBar ? navBarHeight : 0);
        // Horizontal room one action button needs beside the rect, button size plus main margin;
        // setCentralRect checks it against both screen edges.
        buttonAreaSize = getResources().getDimensionPixelSize(R.dimen.pts_action_button_size) + getResources().getDimensionPixelSize(R.dimen.pts_action_button_main_margin);
        background = new PtsStateDrawable(getContext());
        setBackground(background);
        this.statistics = statistics;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Keeps parents from taking over the touch stream that is already in progress when the
        // overlay appears.
        requestDisallowInterceptTouchEvent(true);
        // Recording starts as soon as the overlay is attached, while the user's avatar is loaded
        // into myAvatarView through swapAvatar.
        recorder.prepare();
        avatarController.addCallback(profile, swapAvatar);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes onAttachedToWindow; cancelling the timer stops ticks from touching the drawable
        // after detach.
        requestDisallowInterceptTouchEvent(false);
        super.onDetachedFromWindow();
        recorder.release();
        avatarController.removeCallback(swapAvatar);
        recordTimer.cancel();
    }

    @SuppressLint("NewApi")
    final void initCamera() {
        // Runs from PtsOverlay_.onViewChanged during construction, so overlayDrawable exists
        // before prepare calls startRecording, which sets its mode.
        cameraView = getCameraViewStorage().attachTo(videoFrame, true);
        cameraView.setMirror(true, false);
        getCameraViewStorage().setCameraType(CameraViewStorage.CameraType.PTS_CAMERA);
        overlayDrawable = new PtsArcDrawable(getContext());
        videoFrame.setForeground(overlayDrawable);
        // The overlay records with the front camera, so a back camera is switched once here.
        if (!cameraController.frontCamera) {
            try {
                cameraController.getCameraSession().toggleFrontCamera();
            } catch (Voip2.VoipException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Placeholder obtained from CallbackHolder, used until setListener replaces it.
     */
    private Listener listener = CallbackHolder.getDefault(Listener.class);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFakeSend(boolean fakeSend) {
        this.fakeSend = fakeSend;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true steals every event from the children, so all touches, including those
        // over the buttons, are handled in onTouchEvent.
        super.onInterceptTouchEvent(event);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first pointer seen becomes the tracked one; any event whose action pointer differs
        // returns false and is dropped.
        if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
            activePointerId = event.getPointerId(event.getActionIndex());
        } else if (activePointerId != event.getPointerId(event.getActionIndex())) {
            return false;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            requestDisallowInterceptTouchEvent(false);
            activePointerId = MotionEvent.INVALID_POINTER_ID;
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            activePointerId = MotionEvent.INVALID_POINTER_ID;
        }

        // Cancel highlight follows the finger both in and out, but the camera swaps only on
        // entering the swap button, so one pass over it swaps once.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            boolean newCancelTouched = isTouchInside(cancelButton, event.getX(), event.getY());
            if (cancelTouched != newCancelTouched) {
                cancelTouched = newCancelTouched;
                if (cancelTouched) {
                    background.showCancelButton();
                } else {
                    background.hideCancelButton();
                }
            }

            boolean newSwapTouched = isTouchInside(swapButton, event.getX(), event.getY());
            if (swapTouched != newSwapTouched) {
                swapTouched = newSwapTouched;
                if (swapTouched) {
                    try {
                        cameraController.getCameraSession().toggleFrontCamera();
                    } catch (Voip2.VoipException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (isTouchInside(cancelButton, event.getX(), event.getY())) {
                cancelRecording();
            } else {
                if (fakeSend) {
                    stopAndResetCamera();
                    tutorialScreen.fakeSend(contact);
                } else {
                    if (recorder.isRecording()) {
                        recorder.stopRecording();
                    }
                }
                // Runs after both send paths, detaching the camera view and removing the overlay
                // from the host's lifecycle containers.
                releaseRecorder();
                listener.onRelease();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            cancelRecording();
        }
        return true;
    }

    public void setIsSmallSwapOffset(boolean smallSwapOffset) {
        this.smallSwapOffset = smallSwapOffset;
    }

    private void cancelRecording() {
        stopAndResetCamera();
        releaseRecorder();
        listener.onCancel();
    }

    /**
     * Circle hit test in overlay coordinates: the view's offset plus the group's offset, which
     * includes its translation. Example: a 96 px button at x 20 in a group at x 300 has center x
     * 368 and radius 48, so a touch at x 400 with the same y is inside.
     */
    private boolean isTouchInside(View view, float x, float y) {
        int radius = view.getMeasuredWidth() / 2;
        int centerX = (int) (view.getX() + buttonGroup.getX()) + view.getMeasuredWidth() / 2;
        int centerY = (int) (view.getY() + buttonGroup.getY()) + view.getMeasuredHeight() / 2;
        boolean inside = centralRectReady && ((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y) <= radius * radius);
        return inside;
    }

    private void releaseRecorder()
    {
        recorder.release();
        host.removeLifecycleContainer(this);
    }

    void uploadVideo(String pathname)
    {
        // Nothing is sent without a contact; an empty path or a missing file is only logged, and a
        // file under 1000 ms, for example 800 ms, is deleted.
        if (contact != null) {
            if (TextUtils.isEmpty(pathname)) {
                Logger.logMisc("PtsOverlay: pts filePath empty");
            } else {
                File ptt = new File(pathname);
                if (!ptt.exists()) {
                    Logger.logMisc("PtsOverlay: ptt !file.exists()");
                } else if (IoUtils.getDuration(pathname) < 1000) {
                    Logger.logMisc("PtsOverlay: too short video");
                    ptt.delete();
                } else {
                    MediaUploadInfo mediaUploadInfo = new MediaUploadInfo();
                    mediaUploadInfo.filePath = pathname;
                    mediaUploadInfo.quality = 4;
                     if (!fakeContact) {
                         // the snap flag makes a real contact's video a pts message (type=pts upload, sendIM type pts)
                         mediaUploadInfo.quality |= 0x40000000;
                     }
                    mediaUploadInfo.isPublic = true;
                    mediaUploadInfo.isEncrypted = true;
                    mediaUploadInfo.telechat = !fakeContact;
                    // The deferred statistic is sent once for each upload that gets past the
                    // checks.
                    statistics.send();
                    chatController.upload(mediaUploadInfo, contact);
                }
            }
        }
    }

    public void setContact(UiContact contact) {
        this.contact = contact;
        // Only a real contact has its avatar loaded into avatarView.
        if (!fakeContact) {
            avatarController.addCallback(contact, contactAvatar);
        }
    }

    AvatarTarget contactAvatar;
    AvatarTarget swapAvatar;

    /**
     * Stores the rect and lays out around it once the next global layout gives real view sizes;
     * the listener removes itself, so it runs once per call, and the buttons are made visible at
     * once.
     */
    public final void setCentralRect(final Rect rect) {
        centralRect.set(rect);
        fakeContact = false;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                boolean swapOnTop = false;
                boolean cancelOnLeft = false;
                boolean frameOnTop;
                boolean frameOnLeft;
                boolean frameOnRight;

                // Translation that centers the avatar container over the rect. Example: a
                // container 200 wide over a rect from 300 to 400 gives avatarX 50 and centerX 250,
                // so the container spans 250 to 450.
                int avatarX = (avatarContainer.getWidth() - (rect.right - rect.left)) / 2;
                int centerX = rect.left - avatarX;
                // Each flag marks an edge without room: cancel goes to the right of the avatar
                // when the left side is narrower than buttonAreaSize, and the frame is pinned to
                // the top when the frame plus its top margin does not fit above the rect.
                cancelOnLeft = rect.left < buttonAreaSize;
                frameOnTop = rect.top - (videoFrameDiameter + videoFrameTopMargin) < getTop();
                frameOnRight = rect.right + buttonAreaSize > getRight();

                avatarContainer.setTranslationX(centerX);
                swapButton.setTranslationX(centerX);
                if (cancelOnLeft) {
                    cancelButton.setTranslationX(centerX);
                } else {
                    // With room on the left, cancel is shifted one button area to the left of the
                    // avatar's position.
                    cancelButton.setTranslationX(centerX - buttonAreaSize);
                }

                // addY is the avatar's inset inside its container; subtracting it lines the
                // avatar's top up with rect.top.
                int addY = (avatarContainer.getHeight() - avatarView.getHeight()) / 2;
                buttonGroup.setTranslationY(rect.top - addY - (swapOnTop ? (rect.bottom - rect.top) / 2 : 0));

                if (smallSwapOffset) {
                    RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) swapButton.getLayoutParams();
                    if (swapOnTop) {
                        cancelParams.topMargin = 0 - smallSwapOffsetNeg;
                    } else {
                        cancelParams.topMargin = 0 - smallSwapOffsetNeg;
                    }
                }

                // Moves cancel to the right of the avatar container and turns its right margin
                // into a left margin.
                if (cancelOnLeft) {
                    RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
                    cancelParams.addRule(RelativeLayout.RIGHT_OF, R.id.avatar_container);
                    cancelParams.leftMargin = cancelParams.rightMargin;
                    cancelParams.rightMargin = 0;
                    cancelParams.topMargin = 0;
                }

                // Changed layout params take effect only after a layout pass, so readiness waits
                // for the button group's next layout change; with no changes it is set at once.
                if (smallSwapOffset || cancelOnLeft) {
                    buttonGroup.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        @Override
                        public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                                   int oldTop, int oldRight, int oldBottom) {
                            buttonGroup.removeOnLayoutChangeListener(this);
                            centralRectReady = true;
                        }
                    });
                    buttonGroup.requestLayout();
                } else {
                    centralRectReady = true;
                }

                frameOnLeft = cancelOnLeft && frameOnTop;
                frameOnRight = !swapOnTop && frameOnRight;

                // Example of the frame placed above the rect: rect.top 900, diameter 400 and top
                // margin 40 give y = 900 - 40 - 400 = 460.
                if (frameOnTop) {
                    videoFrame.setY(videoFrameMargin);
                } else {
                    videoFrame.getLayoutParams().width = videoFrameDiameter;
                    videoFrame.getLayoutParams().height = videoFrameDiameter;
                    videoFrame.requestLayout();
                    videoFrame.setY(rect.top - videoFrameTopMargin - videoFrameDiameter);
                }
                // The last branch centers the frame over the rect using its current width.
                if (frameOnLeft) {
                    videoFrame.setX(rect.left - videoFrameMargin);
                } else if (cancelOnLeft) {
                    videoFrame.setX(rect.left + videoFrameMargin);
                } else if (frameOnRight) {
                    videoFrame.setX(getWidth() - (frameOnTop ? smallVideoFrameDiameter + videoFrameTopMargin : videoFrameDiameter - videoFrameTopMargin));
                } else {
                    videoFrame.setX(rect.left - (videoFrame.getWidth() - rect.width()) / 2);
                }

                Rect swapRect = new Rect();
                swapButton.getGlobalVisibleRect(swapRect);

                if (!swapOnTop) {
                    // Grows the avatar to the container's width over 100 ms.
                    float scaleFactor = ((float) avatarContainer.getWidth()) / avatarView.getWidth();
                    avatarView.animate().scaleX(scaleFactor).scaleY(scaleFactor).setDuration(100).setInterpolator(new LinearInterpolator()).start();
                }
            }
        });
        buttonGroup.setVisibility(VISIBLE);
    }

    /**
     * Acts only while recording: the take is discarded and a back camera, if one was swapped in,
     * is switched back to front.
     */
    private void stopAndResetCamera() {
        if (recorder.isRecording()) {
            recorder.resetRecording();
            if (!cameraController.frontCamera) {
                try {
                    cameraController.getCameraSession().toggleFrontCamera();
                } catch (Voip2.VoipException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ticks every 50 ms with elapsed = 15000 - remaining, for example 12000 left gives 3000. When
     * it finishes, the take is ended, discarded in fake-send mode and otherwise stopped and kept,
     * and a new take starts.
     */
    private final CountDownTimer recordTimer = new CountDownTimer(RECORD_DURATION_MS, 50) {
        @Override
        public final void onTick(long millisUntilFinished) {
            overlayDrawable.setElapsed(RECORD_DURATION_MS - millisUntilFinished);
            videoFrame.postInvalidateOnAnimation();
        }

        @Override
        public final void onFinish() {
            if (fakeSend) {
                stopAndResetCamera();
            }
            else {
                recorder.stopRecording();
            }
            recorder.startRecording();
        }
    };

    /**
     * Recording steps the overlay needs, implemented by CameraRecorder over the camera session.
     */
    interface Recorder {
        boolean isRecording();

        void resetRecording();

        void prepare();

        void release();

        void startRecording();

        void stopRecording();
    }

    private final Recorder recorder = new CameraRecorder();
    private final class CameraRecorder implements Recorder {
        /**
         * True from prepare until release, so release does its work once per prepare.
         */
        boolean started;
        /**
         * Volatile so writes from one thread are visible to the camera callbacks and touch
         * handling on another.
         */
        volatile boolean recording;
        /**
         * True after a kept stop until onSnapSaved; release then keeps the subscription so the
         * saved file can still arrive, and onSnapSaved unregisters it once started is false.
         */
        volatile boolean stoppedByUser;

        @Override
        public final boolean isRecording() {
            return recording;
        }

        @Override
        public final void startRecording() {
            // A second start is reported rather than thrown and leaves the current take running.
            if (recording) {
                ErrorReporter.report(new IllegalStateException("already recording"));
                return;
            }

            overlayDrawable.setMode(PtsArcDrawable.ArcMode.MODE_VISIBLE);
            videoFrame.postInvalidateOnAnimation();

            // The timer restarts from 15 s before the session starts recording.
            recordTimer.cancel();
            recordTimer.start();
            try {
                // The snap aspect ratio comes from the usable screen size worked out in the
                // constructor.
                cameraController.updateSnapAspectRatio(screenWidth, screenHeight);
                cameraController.getCameraSession().startRecording();
                recording = true;
            } catch (Voip2.VoipException e) {
                return;
            }
        }

        @Override
        public final void resetRecording() {
            // State is cleared before stopRecording(true), which discards the take, and any
            // session error is ignored.
            recording = false;
            stoppedByUser = false;
            try {
                cameraController.getCameraSession().stopRecording(true);
            } catch (Voip2.VoipException ignore){}
        }

        @Override
        public final void stopRecording() {
            // A kept stop; if the session throws, the method returns before hiding the arc and
            // cancelling the timer.
            if (recording) {
                recording = false;
                stoppedByUser = true;
                try {
                    cameraController.getCameraSession().stopRecording(false);
                } catch (Voip2.VoipException e) {
                    return;
                }

                overlayDrawable.setMode(PtsArcDrawable.ArcMode.MODE_HIDDEN);
                videoFrame.postInvalidateOnAnimation();

                recordTimer.cancel();
            }
        }

        @Override
        public final void prepare() {
            // Set even when the VoIP layer does not exist yet, so release still detaches the
            // camera view.
            started = true;
            if (cameraController.isVoipCreated()) {


                ru.pelraro.woof.camera.CameraRecorder cameraRecorder;
                try {
                    cameraRecorder = cameraController.getCameraSession();
                } catch (Voip2.VoipException e) {
                    return;
                }

                cameraController.setCameraParams(false, false);
                // Preview stopped while idle restarts recording, frame status snapStatus6 forwards
                // the file to onSnapSaved, and camera stopped while recording discards the take.
                cameraListener = cameraRecorder.subscribe(new NoOpCameraListener() {
                    @Override
                    public final void onPreviewStopped() {
                        if (!recording) {
                            startRecording();
                        }
                    }

                    @Override
                    public final void onFrameInfo(String filePath, int status, int frameWidth, int frameHeight) {
                        if (status == CameraController.SnapStatusCodes.snapStatus6) {
                            onSnapSaved(filePath, frameWidth, frameHeight);
                        } else if (status == CameraController.SnapStatusCodes.snapStatus5) {
                        }

                    }

                    @Override
                    public final void onSnapSaved(String visualPath, int frameWidth, int frameHeight) {
                        if (!started && cameraListener != null) {
                            cameraListener.unregister();
                            cameraListener = null;
                        }

                        stoppedByUser = false;
                        if (!TextUtils.isEmpty(visualPath)) {
                            uploadVideo(visualPath);
                        }
                    }


                    @Override
                    public final void onCameraStopped() {
                        if (recording) {
                            resetRecording();
                        }
                    }
                });
                // The session is started first and recording follows straight after.
                cameraRecorder.start();

                startRecording();
            }
        }

        @Override
        public final void release() {
            if (started) {
                // After a user stop the listener stays registered so onSnapSaved can still upload
                // the pending file.
                if (!stoppedByUser && cameraListener != null) {
                    cameraListener.unregister();
                    cameraListener = null;
                }
                stopRecording();
                getCameraViewStorage().detachFrom(videoFrame, true);
                if (getCameraViewStorage().cameraScreen != null) {
                    getCameraViewStorage().cameraScreen.onCameraViewDetached();
                }
                started = false;
            }
        }
    }

    /**
     * Told when the gesture ends with a send (onRelease) or a cancel (onCancel).
     */
    public interface Listener {
        void onRelease();

        void onCancel();
    }
}
