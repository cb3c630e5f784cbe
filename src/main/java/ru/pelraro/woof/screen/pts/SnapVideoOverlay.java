/*
 * Overlay screen that records a video snap while the user holds and drags an avatar bubble.
 * Attaching to the window subscribes a CameraCallback to the camera session and starts recording
 * through the inner CameraRecorder. A countdown draws the progress arc and rolls over to a new
 * recording when it runs out. Touches from the first pointer drag the bubble. Releasing it inside
 * the side edges stops recording with pendingSend set, so the saved file reaches sendSnap and is
 * uploaded; releasing or flinging it past a side edge commits the recording instead. A finished
 * drag or fling ends in close, which releases the recorder and removes the screen from its
 * ContainerHost.
 */
package ru.pelraro.woof.screen.pts;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;

import life.o.ContainerHost;
import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.voip2.Voip2;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.camera.CameraController;
import ru.pelraro.woof.camera.CameraRecorder;
import ru.pelraro.woof.camera.CameraSupportScreen;
import ru.pelraro.woof.controller.VibrationHelper;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.Marker;
import ru.pelraro.woof.screen.CameraScreen;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.Logger;

public class SnapVideoOverlay extends CameraSupportScreen implements Marker {
    private static final int colorClear = Color.parseColor("#00000000");
    private static final int colorRecording = Color.parseColor("#B3FF3A30");

    FrameLayout avatarContainer;
    View contentOverlay;
    View cancelView;
    View cancelText;
    ImageView avatarView;

    CameraController cameraController;
    AvatarLoader avatarLoader;
    VibrationHelper feedbackController;
    AvatarTarget avatarTarget;
    BaseUploadManager mediaSender;

    int cancelOffset;

    /**
     * Resting square of the bubble, set in show; drag offsets and the snap-back animation are
     * measured from its left and top.
     */
    private final Rect rect = new Rect();
    private final Interpolator interpolator = new LinearInterpolator();
    private final ContainerHost screenHost;
    /**
     * recordingActive is true while the bubble sits past a side edge, the state cancelView
     * enlarges for. flung marks that a fling animation, not ACTION_UP, will finish the gesture.
     */
    private boolean recordingActive, flung;
    private final int screenWidth;
    private final int avatarSize;
    private final int cameraButtonSize;

    /**
     * Finger-to-bubble offset taken on the first ACTION_MOVE. Zero on both axes means it has not
     * been taken yet, and close resets both to zero.
     */
    private float dragOffsetX, dragOffsetY;
    /**
     * avatarScale is the image scale the snap-back returns to: 1, or cameraButtonSize over the
     * image width when hasAvatar. avatarOffsetY is the matching downward shift.
     */
    private float avatarScale;
    private int avatarOffsetY;
    private final SnapVideoOverlay.CameraRecorder recorder = new SnapVideoOverlay.CameraRecorder();
    private Subscription cameraListener;
    final PtsArcDrawable progressDrawable = new PtsArcDrawable(getContext());
    private GestureDetectorCompat tapDetector, flingDetector;
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private final ViewPropertyAnimatorUpdateListener scaleListener = new ViewPropertyAnimatorUpdateListener() {
        @Override public void onAnimationUpdate(final View view) {
            // Maps cancelView's scale range 1 to 1.5 onto 0 to 1. For example, scale 1.25 gives
            // 0.5: half-opaque cancel text and a background colour halfway from colorClear to
            // colorRecording.
            final float fraction = 2 * (view.getScaleX() - 1.0f);
            cancelText.setAlpha(fraction);
            contentOverlay.setBackgroundColor((Integer) argbEvaluator.evaluate(fraction, colorClear, colorRecording));
        }
    };
    /**
     * Id of the pointer that drives the drag; -1 means no pointer is tracked.
     */
    private int pointerId = -1;
    private boolean hasAvatar;

    /**
     * Ticks every 50 ms over RECORD_DURATION_MS and passes the elapsed time to the arc. When it
     * runs out, the current recording is stopped and a new one is started, which restarts this
     * timer.
     */
    private final CountDownTimer countdown = new CountDownTimer(PtsOverlay.RECORD_DURATION_MS, 50) {
        @Override public void onTick(final long millisUntilFinished) {
            progressDrawable.setElapsed(PtsOverlay.RECORD_DURATION_MS - millisUntilFinished);
            avatarContainer.postInvalidateOnAnimation();
        }

        @Override public void onFinish() {
            recorder.stopRecording();
            recorder.startRecording();
        }
    };

    public SnapVideoOverlay(final Context context) {
        super(context);
        // The context must be a ContainerHost, which close later uses to remove this screen; any
        // other context fails this cast.
        screenHost = (ContainerHost) context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // This detector is fed only synthetic events built from secondary pointers. A double tap
        // with a second finger therefore toggles the camera while the first finger keeps dragging.
        final GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
            // Returning true from onDown lets the detector keep following the sequence, so
            // onDoubleTap can fire; the fling listener does the same for onFling.
            @Override public boolean onDown(final MotionEvent e) {
                return true;
            }

            @Override public boolean onDoubleTap(final MotionEvent e) {
                try {
                    // A VoipException is ignored and the camera stays as it was.
                    cameraController.getCameraSession().toggleFrontCamera();
                } catch (final Voip2.VoipException ignore) {
                }
                return true;
            }
        };
        tapDetector = new GestureDetectorCompat(context, tapListener);
        tapDetector.setOnDoubleTapListener(tapListener);
        tapDetector.setIsLongpressEnabled(false);

        final GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(final MotionEvent e) {
                return true;
            }

            @Override public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                int duration = 150;

                // Throws slower than 500 px/s on both axes are left to ACTION_UP, which snaps the
                // bubble back.
                if (Math.abs(velocityX) < 500 && Math.abs(velocityY) < 500) {
                    return false;
                }

                // distance travelled over the 150 ms animation
                final float deltaX = velocityX * 150 / 1000f;
                final float deltaY = velocityY * 150 / 1000f;

                // onFling runs inside flingDetector.onTouchEvent on the same ACTION_UP, before
                // onTouchEvent checks flung. Setting it here makes that check skip animateBack and
                // leaves the finish to the end action below.
                flung = true;

                float targetX = avatarContainer.getTranslationX() + deltaX;
                float targetY = avatarContainer.getTranslationY() + deltaY;

                final float realTargetY = clampDragY(targetY);
                final float clip = progressDrawable.strokeWidth / 2;
                // If the throw would leave the vertical range, the target is moved back along the
                // line of travel to the clamped edge and the duration is cut by the same ratio.
                // Example: from (0, 100) with delta (300, -400) and clip 5, target Y -300 becomes
                // -5. Slope -4/3 and offset 100 give X 78.75, and the duration is 150 × -105 /
                // -400, about 39 ms.
                if (targetY < -clip || targetY > clip + getMeasuredHeight() - avatarContainer.getHeight()) {
                    final float slope = (targetY - avatarContainer.getTranslationY()) / (targetX - avatarContainer.getTranslationX());
                    final float offset = targetY - slope * targetX;
                    targetX = (realTargetY - offset) / slope;
                    targetY = realTargetY;

                    final float animY = targetY - avatarContainer.getTranslationY();
                    duration = (int) (duration * animY / deltaY);
                } else {
                    targetY = realTargetY;
                }

                ViewCompat.animate(avatarContainer)
                    .translationY(targetY).translationX(targetX)
                    .setDuration(duration)
                    .setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
                        @Override public void onAnimationUpdate(final View view) {
                            // Past a side edge, the cancel visuals jump to their full state once;
                            // the scale check keeps the vibration from repeating on later frames.
                            if (isOutsideBounds() && cancelView.getScaleX() < 1.5f) { // no need to duplicate few stage
                                feedbackController.vibrateIfAudible();
                                cancelText.setAlpha(1);
                                cancelView.setScaleX(1.5f);
                                cancelView.setScaleY(1.5f);
                                contentOverlay.setBackgroundColor(colorRecording);
                            }
                        }
                    })
                    .withEndAction(new Runnable() {
                        @Override public void run() {
                            // animateBack checks the final position again: past an edge it commits
                            // and closes, otherwise it stops recording and animates the bubble
                            // back.
                            animateBack(isOutsideBounds());
                        }
                    })
                    .setInterpolator(interpolator)
                    .start();

                return super.onFling(e1, e2, velocityX, velocityY);
            }
        };

        flingDetector = new GestureDetectorCompat(context, flingListener);
        flingDetector.setIsLongpressEnabled(false);

        avatarSize = getResources().getDimensionPixelSize(R.dimen.snap_avatar_container_size);
        cameraButtonSize = getResources().getDimensionPixelSize(R.dimen.camera_button_chat_controls_size);
    }

    /**
     * A null contact is ignored and leaves any earlier one in place.
     */
    public void setContact(final UiContact contact) {
        if (contact == null) {
            return;
        }

        this.contact = contact;
        avatarLoader.addCallback(contact, avatarTarget);
    }

    private UiContact contact;

    public final void show(final Rect anchor, final boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
        final int strokeDelta = progressDrawable.strokeWidth;
        int bottom = anchor.bottom + strokeDelta;
        // The resting square is avatarSize wide, centred on the anchor, with its bottom
        // strokeWidth below the anchor's bottom. For example, anchor centre X 540, bottom 1800,
        // avatarSize 200 and stroke 10 give (440, 1610, 640, 1810).
        rect.set(anchor.centerX() - avatarSize / 2, bottom - avatarSize, anchor.centerX() + avatarSize / 2, bottom);

        if (!hasAvatar) {
            avatarView.setImageResource(R.drawable.snap_record_bg);
        }

        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // Placement needs measured sizes, so it waits for the next layout pass; removing
                // the listener makes it run once per show call.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int strokeDelta = progressDrawable.strokeWidth / 2;
                // The container is shifted up and left by half the stroke width from the resting
                // square. With the example above it lands at (435, 1605), and Y is then clamped to
                // the allowed range.
                final float offsetY = clampDragY(rect.top - strokeDelta);

                avatarContainer.setTranslationY(offsetY);
                avatarContainer.setTranslationX(rect.left - strokeDelta);

                cancelView.setTranslationY(offsetY - cancelView.getHeight());
                alignCancelView();
                cancelText.setAlpha(0);
                cancelText.setVisibility(View.VISIBLE);

                // Scale that fits the image into the container width minus one stroke width; it is
                // the target of the 100 ms grow-in animation.
                final float containerScale = (float) (avatarContainer.getWidth() - progressDrawable.strokeWidth) / avatarView.getWidth();
                final ViewPropertyAnimatorCompat animatorBuilder = ViewCompat.animate(avatarView)
                    .scaleX(containerScale)
                    .scaleY(containerScale)
                    .setDuration(100)
                    .setInterpolator(interpolator);

                avatarScale = 1.f;
                if (SnapVideoOverlay.this.hasAvatar) {
                    // With an avatar, the image starts at camera-button size and shifted down by
                    // avatarOffsetY, then animates to containerScale and offset 0.
                    avatarScale = (float) cameraButtonSize / avatarView.getWidth();
                    avatarView.setScaleX(avatarScale);
                    avatarView.setScaleY(avatarScale);

                    final int visibleSize = avatarContainer.getHeight() - cameraButtonSize;
                    // Half the container height left uncovered by the button. For example, a 220
                    // px container and a 120 px button give visibleSize 100 and avatarOffsetY 220
                    // - 120 - 50 = 50.
                    avatarOffsetY = avatarContainer.getHeight() - cameraButtonSize - visibleSize / 2;
                    avatarView.setTranslationY(avatarOffsetY);
                    animatorBuilder.translationY(0);
                }
                animatorBuilder.start();
            }
        });
    }

    public void setOnCloseListener(final OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    private OnCloseListener closeListener = CallbackHolder.getDefault(OnCloseListener.class);

    /**
     * Intercepting every touch keeps children from receiving any of them, so all gestures go
     * through onTouchEvent.
     */
    @Override public boolean onInterceptTouchEvent(final MotionEvent event) {
        return true;
    }

    /**
     * Only the tracked pointer drags and flings the bubble. Down and up events of other pointers
     * go to the tap detector. Returning true keeps the whole gesture with this view.
     */
    @Override public boolean onTouchEvent(final MotionEvent event) {
        boolean actuallyTouched = false;
        if (pointerId == -1) {
            pointerId = event.getPointerId(event.getActionIndex());
            actuallyTouched = true;
        } else if (pointerId == event.getPointerId(event.getActionIndex())) {
            actuallyTouched = true;
        }

        if (!actuallyTouched) {
            feedTapDetector(event);
        } else {
            // Any up or cancel of the tracked pointer frees the slot, so the next touch becomes
            // the tracked one.
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL
                || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                pointerId = -1;
            }

            // The fling detector sees every tracked event, including ACTION_UP, where it may call
            // onFling and set flung before the branches below run.
            flingDetector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // On the first move, the offset from the finger to the square's corner is stored
                // so the bubble keeps its grip point. For example, corner (440, 1610) and finger
                // (500, 1700) give (-60, -90).
                if (dragOffsetX == 0 && dragOffsetY == 0) {
                    dragOffsetX = rect.left - event.getX();
                    dragOffsetY = rect.top - event.getY();
                }

                avatarContainer.setTranslationX(event.getX() + dragOffsetX);
                final float offsetY = clampDragY(event.getY() + dragOffsetY);
                avatarContainer.setTranslationY(offsetY);
                alignCancelView();

                // Only a change of side state acts here. Entering the out-of-bounds state
                // vibrates, and either direction animates cancelView between scale 1 and 1.5, with
                // scaleListener updating the text and background.
                final boolean outside = isOutsideBounds();
                if (recordingActive != outside) {
                    recordingActive = outside;
                    if (recordingActive) {
                        feedbackController.vibrateIfAudible();
                    }

                    final float cancelScale = recordingActive ? 1.5f : 1f;

                    ViewCompat.animate(cancelView)
                        .scaleX(cancelScale)
                        .scaleY(cancelScale)
                        .setUpdateListener(scaleListener)
                        .setDuration(100)
                        .setInterpolator(interpolator)
                        .start();
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // After a fling, the fling's end action finishes the gesture.
                if (!flung) {
                    animateBack(false);
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture commits the recording and closes with no animation.
                commitAndClose();
            }
        }
        return true;
    }

    @Override protected final boolean isStatusBarEnabled() {
        return false;
    }

    /**
     * The tap detector reads only the first pointer, so a single-pointer DOWN or UP is built at
     * the secondary pointer's position and recycled right after use. Moves and all other actions
     * are dropped.
     */
    private void feedTapDetector(final MotionEvent event) {
        final int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_POINTER_DOWN && action != MotionEvent.ACTION_POINTER_UP) {
            return;
        }
        final int index = event.getActionIndex();
        final MotionEvent single = MotionEvent.obtain(event.getEventTime(), event.getEventTime(),
            action == MotionEvent.ACTION_POINTER_DOWN ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
            event.getX(index), event.getY(index), event.getMetaState());
        tapDetector.onTouchEvent(single);
        single.recycle();
    }

    private void alignCancelView() {
        // cancelView is pinned to the left edge while the bubble's centre is in the left half of
        // the screen, otherwise to the right edge. For example, on a 1080 px screen a centre at
        // 400 pins it left.
        final boolean alignLeft = (int) avatarContainer.getX() + avatarContainer.getWidth() / 2 < screenWidth / 2;
        if (alignLeft) {
            cancelView.setTranslationX(0);
        } else {
            cancelView.setTranslationX(screenWidth - cancelView.getWidth());
        }
    }

    private void commitAndClose() {
        recorder.commitRecording();
        close();
    }

    /**
     * The close flag picks an immediate close over the snap-back animation, but only when the
     * bubble is inside the bounds; past a side edge the recording is committed whatever the flag
     * says.
     */
    private void animateBack(final boolean close) {
        if (isOutsideBounds()) {
            commitAndClose();
        } else {
            recorder.stopRecording();
            if (close) {
                close();
            } else {
                // The bubble returns to the resting square in 150 ms, while the image scale and
                // vertical shift move back in step with horizontal progress.
                final int strokeDelta = progressDrawable.strokeWidth / 2;
                final float endX = rect.left - strokeDelta;
                final float distance = endX - avatarContainer.getTranslationX();
                final float startX = avatarContainer.getTranslationX();
                final float startScale = avatarView.getScaleX();

                ViewCompat.animate(avatarContainer)
                    .translationX(rect.left - strokeDelta)
                    .translationY((float) (rect.top - strokeDelta))
                    .setInterpolator(interpolator)
                    .setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
                        @Override public void onAnimationUpdate(final View view) {
                            // Progress is the share of the horizontal distance covered, or 1 when
                            // there is none to cover. For example, moving from X 0 to 200, at X 50
                            // progress is 0.25 and the scale is a quarter of the way from
                            // startScale to avatarScale.
                            final float distanceProgress = distance == 0 ? 1f : Math.abs((avatarContainer.getTranslationX() - startX) / distance);
                            final float currentScale = (avatarScale - startScale) * distanceProgress + startScale;
                            if (hasAvatar) {
                                avatarView.setTranslationY(avatarOffsetY * distanceProgress);
                            }
                            avatarView.setScaleX(currentScale);
                            avatarView.setScaleY(currentScale);
                        }
                    })
                    .setDuration(150)
                    .withEndAction(new Runnable() {
                        @Override public void run() {
                            close();
                        }
                    })
                    .start();
            }
        }
    }

    /**
     * Keeps Y between -clip and clip + view height - container height, so the container may pass
     * each edge by half a stroke width. For example, clip 5, height 1920 and container 220 give -5
     * to 1705.
     */
    private float clampDragY(final float newY) {
        float result = newY;
        final float clip = progressDrawable.strokeWidth / 2;
        if (newY < -clip) {
            result = -clip;
        } else {
            final float bottom = clip + getMeasuredHeight() - avatarContainer.getHeight();
            if (newY > bottom) {
                result = bottom;
            }
        }
        return result;
    }

    /**
     * Only the horizontal position counts: the bubble is out once it passes either side edge by
     * more than half a stroke width. Vertical position is clamped and never triggers this.
     */
    private boolean isOutsideBounds() {
        final int clip = progressDrawable.strokeWidth / 2;
        return avatarContainer.getTranslationX() < -clip || avatarContainer.getTranslationX() > clip + (screenWidth - avatarContainer.getWidth());
    }

    void sendSnap(final String filePath, final int width, final int height) {
        if (TextUtils.isEmpty(filePath)) {
            Logger.logMisc("SnapVideoOverlay: snap filePath empty");
            return;
        }

        final File file = new File(filePath);
        if (!file.exists()) {
            Logger.logMisc("SnapVideoOverlay: snap !file.exists()");
            return;
        }

        // Files with a duration under 1000, as reported by IoUtils.getDuration, are deleted and
        // not sent.
        if (IoUtils.getDuration(filePath) < 1000L) {
            Logger.logMisc("SnapVideoOverlay: too short video");
            file.delete();
            return;
        }

        final MediaUploadInfo item = new MediaUploadInfo();
        item.filePath = filePath;
        item.quality = 4;
        item.isPublic = true;
        item.isEncrypted = true;
        // telechat is set only when a contact has been chosen.
        item.telechat = contact != null;

        // A zero width or height falls back to this view's measured size.
        if (width == 0 || height == 0) {
            item.height = getMeasuredHeight();
            item.width = getMeasuredWidth();
        } else {
            item.height = height;
            item.width = width;
        }

        // With no contact, the item goes to uploadToContacts with an empty list; otherwise it is
        // uploaded to that contact.
        if (contact == null) {
            mediaSender.uploadToContacts(item, Collections.<UiContact>emptyList(), true);
        } else {
            mediaSender.upload(item, contact);
        }
    }

    /**
     * The close listener is told first, then the recorder is released and the drag state is reset.
     * Removal from the host is posted with a 32 delay rather than done during this call.
     */
    private void close() {
        closeListener.onClose();
        recorder.release();
        dragOffsetX = dragOffsetY = 0;
        flung = false;
        ru.pelraro.ui.thread.ReleaseUtils.postDelayed(new Runnable() {
            @Override public void run() {
                screenHost.removeLifecycleContainer(SnapVideoOverlay.this);
            }
        }, 32);
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * While this overlay is shown, the camera screen's session listener is cleared, so the camera
     * screen stops receiving session events through it.
     */
    @Override public final void onStart() {
        super.onStart();
        getCameraViewStorage().cameraScreen.clearSessionListener();
    }

    /**
     * On stop, any listener the camera screen still holds is cleared. If a session exists, the
     * camera screen is resubscribed to it with a new SessionCallbacks.
     */
    @Override public final void onStop() {
        final CameraScreen cameraScreen = getCameraViewStorage().cameraScreen;
        if (cameraScreen.sessionListener != null) {
            cameraScreen.clearSessionListener();
        }
        final ru.pelraro.woof.camera.CameraRecorder cameraSession = cameraScreen.getCameraSession();
        if (cameraSession != null) {
            cameraScreen.sessionListener = cameraSession.subscribe(cameraScreen.new SessionCallbacks());
        }
        super.onStop();
    }

    /**
     * started is set before the camera check, so release later runs its stop path. Recording
     * starts only if the VoIP layer already exists and the session can be obtained.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recorder.started = true;
        if (cameraController.isVoipCreated()) {
            final ru.pelraro.woof.camera.CameraRecorder cameraSession;
            try {
                cameraSession = cameraController.getCameraSession();
            } catch (Voip2.VoipException e) {
                return;
            }
            cameraController.setCameraParams(false, false);
            // The subscription is kept in cameraListener so unregisterCameraListener can drop it
            // later.
            cameraListener = cameraSession.subscribe(new CameraCallback(recorder));
            cameraSession.start();
            recorder.startRecording();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recorder.release();
        super.onDetachedFromWindow();
    }

    /**
     * Recording state shared with CameraCallback. pendingSend is true from a plain stop until the
     * saved-file callback. While it is set, release keeps the camera listener registered so the
     * file can still be delivered.
     */
    final class CameraRecorder {
        final SnapVideoOverlay overlay = SnapVideoOverlay.this;
        /**
         * volatile, so a read from another thread sees the latest write.
         */
        volatile boolean recording, pendingSend;
        boolean started;

        final void startRecording() {
            // A start while already recording is reported and ignored.
            if (recording) {
                ru.pelraro.util.ErrorReporter.report(new IllegalStateException("already recording"));
                return;
            }
            progressDrawable.setMode(PtsArcDrawable.ArcMode.MODE_VISIBLE);
            avatarContainer.postInvalidateOnAnimation();
            // Cancelling before starting restarts the countdown from zero, so the arc begins again
            // for each recording.
            countdown.cancel();
            countdown.start();

            try {
                cameraController.getCameraSession().startRecording();
                // Recording switches to the front camera when it is not already active.
                if (!cameraController.frontCamera) {
                    cameraController.getCameraSession().toggleFrontCamera();
                }
            } catch (Voip2.VoipException e) {
                return;
            }

            // Set only after the session calls succeed; after a VoipException the state stays not
            // recording.
            recording = true;
        }

        /**
         * Passes true to the session's stopRecording and clears pendingSend, whereas stopRecording
         * passes false and marks a send as pending.
         */
        final void commitRecording() {
            recording = false;
            pendingSend = false;
            try {
                cameraController.getCameraSession().stopRecording(true);
            } catch (Voip2.VoipException ignored) {
            }
        }

        /**
         * Does nothing unless recording. After a VoipException, pendingSend stays set and the arc
         * stays visible.
         */
        final void stopRecording() {
            if (recording) {
                recording = false;
                pendingSend = true;
                try {
                    cameraController.getCameraSession().stopRecording(false);
                } catch (Voip2.VoipException e) {
                    return;
                }
                progressDrawable.setMode(PtsArcDrawable.ArcMode.MODE_HIDDEN);
                avatarContainer.postInvalidateOnAnimation();
            }
        }

        /**
         * Only the first call after a start unregisters the listener and stops recording; later
         * calls only cancel the countdown.
         */
        final void release() {
            if (started) {
                if (!pendingSend) {
                    unregisterCameraListener();
                }
                stopRecording();
                started = false;
            }
            countdown.cancel();
        }

        final void unregisterCameraListener() {
            if (cameraListener != null) {
                cameraListener.unregister();
                cameraListener = null;
            }
        }
    }
}
