/*
 * Camera capture screen that turns presses of the capture button or of the volume and camera keys
 * into recordings or photos, then opens PreviewScreen with the result. Every touch press starts a
 * recording through the session recorder. A release before the long-press timeout stops it and
 * takes a photo instead, and a long press runs a 14.5 s countdown. SessionCallbacks receives
 * frames and saved clips, and the takePhotoMode, recording and longPressed flags decide what it
 * does with them. Lifecycle callbacks register the session, mask and permission listeners and
 * release them again, while the mask picker panel slides in and out beside a mask preview.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Date;

import life.o.ContainerHost;
import life.o.R;


import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.voip2.Voip2;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.KeyEventDispatcher;
import ru.pelraro.woof.camera.CameraButtonDrawable;
import ru.pelraro.woof.camera.CameraController;
import ru.pelraro.woof.camera.CameraRecorder;
import ru.pelraro.woof.camera.CameraSupportScreen;
import ru.pelraro.woof.camera.CameraView;
import ru.pelraro.woof.camera.CameraViewStorage;
import ru.pelraro.woof.camera.NoOpCameraListener;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.controller.masks.Mask;
import ru.pelraro.woof.controller.masks.MaskController;
import ru.pelraro.woof.controller.masks.MaskPicker;
import ru.pelraro.woof.controller.masks.MaskPreferences;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.editor.GlideMaskListener;
import ru.pelraro.woof.editor.MediaDraft;
import ru.pelraro.woof.editor.filters.ItemPickerBase;
import ru.pelraro.woof.lifecycle.LifecycleState;
import ru.pelraro.woof.statistics.DeferredStat;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.BitmapUtils;
import ru.pelraro.woof.util.ConnectionUtils;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.PermissionUtils;
import ru.pelraro.woof.util.ViewUtils;

public class CameraScreen extends CameraSupportScreen implements KeyEventDispatcher.KeyListener {

    MaskController maskController;
    CameraController cameraController;
    MaskPicker maskList;
    KeyEventDispatcher keyHandlers;
    FrameLayout cameraContainer;
    public ImageView takePhotoButton;
    public ImageView maskPreview;
    RecyclerView maskRecyclerView;
    public ImageView flashButton;
    public ImageView cameraSwitchButton;
    int sideOffset;
    /**
     * Horizontal distance in pixels that the mask panel travels while it slides out and back in.
     */
    int slideOffset;
    PermissionManager permissionController;
    protected CameraCallback callback;
    protected final ActivityHost hostActivity;
    private UiContact contact;
    /**
     * The touch handlers, the key handlers and SessionCallbacks all read and write these three
     * flags. takePhotoMode decides whether an incoming raw frame becomes a still and whether a
     * saved clip opens the preview.
     */
    private volatile boolean longPressed;
    private volatile boolean takePhotoMode;
    private volatile boolean recording;
    /**
     * Limits a recording to 14500 ms and drives the button's progress ring every 50 ms. The ring's
     * progress is the time elapsed so far, not the time left.
     */
    private final CountDownTimer recordingTimer = new CountDownTimer(14500, 50) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Converts the time left into elapsed time, so 10000 ms remaining draws progress 4500.
            captureDrawable.setProgress(14500 - millisUntilFinished);
            takePhotoButton.postInvalidateOnAnimation();
        }

        @Override
        public void onFinish() {
            stopRecording();
            // The last tick can arrive before the full length has passed, so the ring is filled
            // explicitly once the recording is stopped.
            captureDrawable.setProgress(14500);
            takePhotoButton.postInvalidateOnAnimation();
        }
    };
    private boolean keyHeld;
    private CameraButtonDrawable captureDrawable = new CameraButtonDrawable(getActivity());
    private Subscription permissionListener;
    private Subscription cameraListener;
    /**
     * When true, the next session-ready event reattaches the camera view to this container. A
     * permission grant sets it again.
     */
    private boolean cameraInitPending = true;
    private CameraView cameraView;
    private Subscription maskListener;
    private boolean cameraReady;
    private boolean immediateRecording;
    private boolean openPreviewPending;
    /**
     * -1 means no recording has been stopped yet. onSnapSaved ignores saved clips until
     * stopRecording has stored a time here.
     */
    private long lastStopTime = -1L;
    private boolean mainCamera;
    /**
     * Attached to every draft in openPreview. NO_STAT applies unless a caller sets another.
     */
    private DeferredStat deferredStat = DeferredStat.NO_STAT;

    public CameraScreen(Context context) {
        this(context, null);
    }

    public CameraScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be an ActivityHost, or this cast fails when the screen is created.
        hostActivity = (ActivityHost) context;
    }

    public void setContact(UiContact contact) {
        this.contact = contact;
    }

    /**
     * Also arms openPreviewPending, so the first draft produced afterwards is flagged pending and
     * openPreview sends it at once.
     */
    public void setImmediateRecording(boolean immediateRecording) {
        this.immediateRecording = immediateRecording;
        openPreviewPending = immediateRecording;
    }

    public void setDeferredSendStat(DeferredStat deferredStat) {
        this.deferredStat = deferredStat;
    }

    public void setCameraCallback(CameraCallback callback) {
        this.callback = callback;
    }

    /**
     * Needs the injected controllers and views to be set. It syncs masks and stores an empty
     * last-preview key, then wires the picker's selection and clear events. Finally it attaches
     * the shared camera view to this screen's container.
     */
    final void init() {
        maskController.syncMasks();
        (maskController.state.preferences.edit()
                .lastPreviewKey().put(""))
                .apply();

        maskList.setup(maskRecyclerView, new ItemPickerBase.ItemSelectionListener() {
            @Override
            public void onSelected(Object item, int position, boolean cached) {
                final Mask mask = (Mask) item;
                // Statistics are sent only for a real mask, but a null item is still passed on and
                // clears the controller's selection.
                if (mask != null) {
                    St.send(Statistics.Camera.class).maskUse(mask.name, cached);
                }
                maskController.setSelectedMask(mask);
                maskRecyclerView.scrollToPosition(position);
            }
        }, new ItemPickerBase.ItemLoadListener() {
            @Override
            public void onSelectionCleared() {
                hideMaskRecycler();
                updateMaskPreview(true);
            }
        });
        if (!isMaskRecyclerVisible() && cameraController.frontCamera &&
                cameraController.cameraStarted) {
        }

        ensureMaskPreview();
        // The camera view comes from the shared storage, which can hand it to another screen's
        // container. onCameraViewDetached and onSessionReady attach it back here.
        cameraView = getCameraViewStorage().attachTo(cameraContainer, false);
        updateCameraView();
    }

    public final void updateCameraView() {
        // The camera type is recorded in the storage only when setMirror reports true. mainCamera
        // decides whether that type is MAIN_CAMERA or CHAT_CAMERA.
        if (cameraView.setMirror(false, true)) {
            getCameraViewStorage().setCameraType(mainCamera ? CameraViewStorage.CameraType.MAIN_CAMERA : CameraViewStorage.CameraType.CHAT_CAMERA);
        }
    }

    public void setTakePhotoButton(ImageView takePhotoButton) {
        this.takePhotoButton = takePhotoButton;
        takePhotoButton.setImageDrawable(captureDrawable);
        // The touch listener returns false, so the view still delivers its own click and
        // long-click events to the two listeners below.
        takePhotoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleCaptureTouch(event);
            }
        });
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCaptureClick();
            }
        });
        takePhotoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onCaptureLongClick();
                return true;
            }
        });
        // The button stays disabled until the camera has started. SessionCallbacks.onPreviewReady
        // enables it.
        if (!cameraController.cameraStarted) {
            takePhotoButton.setEnabled(false);
        }
    }

    public final void bindTakePhotoButton() {
        setTakePhotoButton((ImageView) findViewById(R.id.take_photo_button));
    }

    /**
     * Ignored while a capture key is held, so touch and hardware keys do not drive the same
     * recording at once. A press starts a recording right away and a release or cancel ends it.
     * stopRecording turns a release before the long-press timeout into a photo.
     */
    boolean handleCaptureTouch(MotionEvent event) {
        if (!keyHeld) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    scheduleLongPress();
                    startRecording();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    cancelRecording();
                    break;
            }
        }
        return false;
    }

    private void scheduleLongPress() {
        // Cleared on every press and set only after the system long-press timeout. stopRecording
        // reads it to tell a tap from a hold.
        longPressed = false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                longPressed = true;
            }
        }, ViewConfiguration.getLongPressTimeout());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b;
        // A finger lifted anywhere on the screen ends a recording, even when the press began on
        // the capture button.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                cancelRecording();
                b = true;
                break;
            default:
                b = super.onTouchEvent(event);
                break;
        }
        return b;
    }

    public void setMainCamera(boolean mainCamera) {
        this.mainCamera = mainCamera;
    }

    private void startRecording() {
        captureDrawable.setState(CameraButtonDrawable.ButtonState.STATE_ANIMATED);
        updateControlsVisibility(false);
        takePhotoMode = false;
        // Only one session recording runs at a time. Without a session (VoIP not created), the
        // flag stays false, but the button still animates and the controls stay hidden.
        if (!recording) {
            CameraRecorder cameraSession = getCameraSession();
            if (cameraSession != null) {
                cameraSession.startRecording();
                recording = true;
            }
        }
    }

    private void cancelRecording() {
        // Photo mode has its own flow, so a release there leaves the button and the recording
        // state alone. In video mode the button is hidden until onResume shows it again.
        if (!takePhotoMode) {
            captureDrawable.setState(CameraButtonDrawable.ButtonState.STATE_IDLE);
            ViewUtils.setVisible(takePhotoButton, false);
            stopRecording();
        }
    }

    protected final void onCaptureClick() {
        // Ignored while a capture key is held, because the key handlers start the capture
        // themselves.
        if (!keyHeld) {
            takePhotoMode = true;
            tryStartCapture();
        }
    }

    protected void onCaptureLongClick() {
        takePhotoMode = false;
        startRecordingCountdown();
    }

    void cancelSessionRecording() {
        // Stops only when a session recorder exists, for example when the preview stops.
        CameraRecorder recorder = getCameraSession();
        if (recorder != null) {
            stopRecording();
        }
    }

    public CameraRecorder getCameraSession() {
        CameraRecorder cameraSession = null;
        // Returns null when VoIP has not been created yet or when fetching the session throws. The
        // exception is reported, not rethrown.
        if (cameraController.isVoipCreated()) {
            try {
                cameraSession = cameraController.getCameraSession();
            } catch (Voip2.VoipException e) {
                ErrorReporter.report(e);
            }
        }
        return cameraSession;
    }

    final void toggleFlash() {
        // Reads the current flash state and applies the opposite, then swaps the icon to match.
        boolean turnOn = !cameraController.isFlashOn();
        cameraController.setCameraParams(turnOn, false);
        flashButton.setImageResource(flashIconFor(turnOn));
    }

    @Override
    public final void onShow() {
        super.onShow();
        screenVisible = false;

        // Asks for camera permission each time the screen is shown. If it is already granted, the
        // camera is prepared straight away.
        permissionController.requestCameraPermission(getActivity());
        if (PermissionUtils.hasPermission(getContext(), "android.permission.CAMERA")) {
            initCameraIfReady();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        St.send(Statistics.Screen.class).camera();
        keyHandlers.addListener(this);
        // Shows the controls that onPause and cancelRecording hid. The flash button appears only
        // when the controller supports flash.
        updateControlsVisibility(true);
        ViewUtils.setVisible(takePhotoButton, true);
        ViewUtils.setVisible(maskPreview, true);
    }

    public void updateControlsVisibility(boolean visible) {
        ViewUtils.setVisible(flashButton, cameraController.isFlashSupported() && visible);
        ViewUtils.setVisible(cameraSwitchButton, visible);
    }

    @Override
    public final void onPause() {
        super.onPause();
        keyHandlers.removeListener(this);
        updateControlsVisibility(false);
        ViewUtils.setVisible(maskPreview, false);
    }

    public boolean screenVisible;

    @Override
    public final void onHide() {
        super.onHide();
        screenVisible = true;
        // If the mask panel is open, it is closed and the preview button comes back.
        if (isMaskRecyclerVisible()) {
            hideMaskRecycler();
            updateMaskPreview(true);
        }
        if (cameraReady) {
            RecyclerView recyclerView = maskList.getRecyclerView();
            if (recyclerView != null) {
                // The adapter is given the current mask before the controller's selection is
                // cleared.
                MaskPicker.MaskAdapter adapter = (MaskPicker.MaskAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.selectMask(maskList.maskController.getSelectedMask());
                }
            }
            maskList.maskController.setSelectedMask(null);

            stopRecording();
            // When this is not the main camera and the storage is not in the chat camera state,
            // the screen registered in the storage reapplies its camera view.
            if (!mainCamera && getCameraViewStorage().cameraType != CameraViewStorage.CameraType.CHAT_CAMERA) {
                getCameraViewStorage().cameraScreen.updateCameraView();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The view is reapplied unless this is the main camera and the storage is in the
        // PTS_CAMERA state.
        if (!mainCamera || getCameraViewStorage().cameraType != CameraViewStorage.CameraType.PTS_CAMERA) {
            updateCameraView();
        }

        // If permission is still missing, waits for the outcome. A grant retries the setup and a
        // denial resets the host's swipe.
        if (!initCameraIfReady()) {
            permissionListener = permissionController.cameraEvents(new PermissionManager.PermissionListener() {
                @Override
                public void onGranted() {
                    cameraInitPending = true;
                    initCameraIfReady();
                }

                @Override
                public void onDenied() {
                    hostActivity.resetSwipe();
                }
            });
        }
    }

    /**
     * Requires three things: camera permission, a created VoIP stack, and a lifecycle of at least
     * STARTED. onShow, onStart, a permission grant and session-ready all call it, so each listener
     * is unregistered before it is registered again, which avoids duplicates.
     */
    private boolean initCameraIfReady() {
        boolean isReady = PermissionUtils.hasPermission(getContext(), "android.permission.CAMERA") &&
                cameraController.isVoipCreated() &&
                getState().compareTo(LifecycleState.STARTED) >= 0;
        if (isReady) {
            cameraReady = true;
            prepare();

            if (sessionListener != null) {
                sessionListener.unregister();
            }
            CameraRecorder recorder = getCameraSession();
            if (recorder != null) {
                sessionListener = recorder.subscribe(new SessionCallbacks());
            }
            maskList.subscribe();
            if (maskListener != null) {
                maskListener.unregister();
            }
            maskListener = maskController.addListener(new MaskController.MaskChangeListener() {
                @Override
                public void onMasksChanged() {
                    updateMaskPreview(!isMaskRecyclerVisible());
                }

                @Override
                public void onMaskUnpacked() {
                }

                @Override
                public void onMasksUpdated() {
                }
            });
            maskController.syncMasks();
        }
        // Callers use the result to decide whether to wait for a permission grant or to attach the
        // camera view.
        return isReady;
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (permissionListener != null) {
            permissionListener.unregister();
            permissionListener = null;
        }
        // Undoes only what initCameraIfReady registered, and only if it ran since the last stop.
        if (cameraReady) {
            cameraReady = false;
            maskController.setSelectedMask(null);
            if (maskList.maskSubscription != null) {
                maskList.maskSubscription.unregister();
                maskList.maskSubscription = null;
            }
            if (sessionListener != null) {
                sessionListener.unregister();
                sessionListener = null;
            }
            if (maskListener != null) {
                maskListener.unregister();
                maskListener = null;
            }
        }
    }

    @Override
    public final void onAttach() {
        super.onAttach();
        // Each session-ready event retries the setup. The view is reattached only while
        // cameraInitPending is set, so a later event does not attach it twice.
        cameraListener = cameraController.subscribeSessionReady(new CameraController.SessionReadyListener() {
            @Override
            public void onSessionReady() {
                if (initCameraIfReady()) {
                    if (cameraInitPending) {
                        cameraView = getCameraViewStorage().attachTo(cameraContainer, false);
                        updateCameraView();
                        cameraInitPending = false;
                    }
                }
            }
        });
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        getCameraViewStorage().detachFrom(cameraContainer, false);
        if (!mainCamera) {
            getCameraViewStorage().cameraScreen.updateCameraView();
        }
        // Needs onAttach to have run first, because that is where cameraListener is assigned.
        cameraListener.unregister();
    }

    public void prepare() {
        // Does nothing until initCameraIfReady has set cameraReady.
        if (cameraReady) {
            CameraRecorder cameraSession = getCameraSession();
            if (cameraSession != null) {
                cameraSession.start();
            }
            // Applies the current flash state again, so the restarted session's parameters match
            // it.
            boolean wasFlash = cameraController.isFlashOn();
            cameraController.setCameraParams(wasFlash, false);
            updateFlashButton();

            // Immediate recording is a one-shot: it starts the recording and the countdown, then
            // clears the flag.
            if (immediateRecording) {
                startRecording();
                startRecordingCountdown();
                immediateRecording = false;
            }
        }
    }

    void updateFlashButton() {
        if (cameraController.isFlashSupported()) {
            ViewUtils.setVisible(flashButton, true);
            flashButton.setImageResource(flashIconFor(cameraController.isFlashOn()));
        } else {
            ViewUtils.setVisible(flashButton, false);
        }
    }

    private static int flashIconFor(boolean flashOn) {
        return flashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off;
    }

    private void stopRecording() {
        // Does nothing unless a recording is active, which guards against the timer, touch, key
        // and callback paths stopping the same recording twice.
        if (recording) {
            recordingTimer.cancel();
            recording = false;
            if (getCameraSession() != null) {
                getCameraSession().stopRecording(false);
                // A release before the long-press timeout turns the short recording into a photo
                // request.
                if (!longPressed) {
                    onCaptureClick();
                }
            }
            // Marks that a clip has been stopped, so onSnapSaved accepts the saved file.
            lastStopTime = SystemClock.elapsedRealtime();
        }
    }

    private boolean tryStartCapture() {
        // Refuses to take a photo while a recording is active. The result tells onKeyUp whether it
        // handled the key.
        if (recording) {
            return false;
        }
        cameraController.takePhoto();
        return true;
    }

    public final class SessionCallbacks extends NoOpCameraListener {
        @Override
        public void onFrameData(byte[] frameData, int width, int height) {
            // Only a photo request turns a raw frame into a still. The bytes are copied as
            // RGB_565, so the frame must hold width × height × 2 bytes, or copyPixelsFromBuffer
            // throws.
            if (takePhotoMode) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                ByteBuffer byteBuffer = ByteBuffer.wrap(frameData);
                bitmap.copyPixelsFromBuffer(byteBuffer);
                recording = false;
                MediaDraft draft = new MediaDraft();
                draft.contact = contact;
                draft.isTelechat = true;
                draft.bitmap = bitmap;
                // The still is saved in the app's files directory under a name built from the
                // current date, as JPEG at quality 90.
                File file = new File(getContext().getFilesDir(), IoUtils.formatDate(new Date()) + ".jpeg");
                draft.filePath = file.getAbsolutePath();
                // The pending flag is used up by the first draft, so only one capture after
                // setImmediateRecording is sent automatically.
                if (openPreviewPending) {
                    draft.isPending = openPreviewPending;
                    openPreviewPending = false;
                }
                BitmapUtils.saveBitmap(bitmap, file, 90, Bitmap.CompressFormat.JPEG);
                openPreview(draft);
            }
        }

        @Override
        public void onFrameInfo(String filePath, int status, int width, int height) {
            // Status snapStatus6 is treated as a saved clip and snapStatus12 brings the controls
            // back. Other statuses are ignored.
            if (status == CameraController.SnapStatusCodes.snapStatus6) {
                onSnapSaved(filePath, width, height);
            } else if (status == CameraController.SnapStatusCodes.snapStatus12) {
                updateControlsVisibility(true);
            }
        }

        @Override
        public void onSnapSaved(String filePath, int width, int height) {
            // Accepts only video clips, after at least one stopRecording call. Photos go through
            // onFrameData instead.
            if (!takePhotoMode && lastStopTime != -1) {
                lastStopTime = 0;

                MediaDraft draft = new MediaDraft();
                draft.contact = contact;
                draft.isTelechat = true;
                draft.filePath = filePath;
                if (openPreviewPending) {
                    draft.isPending = openPreviewPending;
                    openPreviewPending = false;
                }
                openPreview(draft);
                resetMaskAlpha();
            }
        }

        @Override
        public void onCameraStopped() {
            stopRecording();
        }

        @Override
        public void onCameraStarted() {
            updateFlashButton();
        }

        @Override
        public void onPreviewReady() {
            if (takePhotoButton != null){
                // post moves the change onto the view's UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        takePhotoButton.setEnabled(true);
                    }
                });
            }
        }

        @Override
        public void onCameraError() {
            // post moves the change onto the view's UI thread. It closes the mask panel and hides
            // the preview button, since no masks can be applied.
            post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showToast(getActivity(), R.string.cant_open_camera);
                    hideMaskRecycler();
                    updateMaskPreview(false);
                }
            });
        }

        @Override
        public void onPreviewStopped() {
            cancelSessionRecording();
        }
    }

    protected void openPreview(MediaDraft draft) {
        // A pending draft skips user review: the preview screen checks permission and sends it
        // right after it is added.
        draft.stat = deferredStat;
        PreviewScreen previewScreen = PreviewScreen_.create(getContext(), draft, callback);
        hostActivity.addLifecycleContainer(previewScreen);
        if (draft.isPending) {
            previewScreen.checkPermissionAndSend();
        }
    }

    void resetMaskAlpha() {
        if (isMaskRecyclerVisible()) {
            // Unfreezes the list and resets the alpha of the visible items. Positions run
            // inclusive from first to last visible, and a missing view is skipped.
            maskList.getRecyclerView().setLayoutFrozen(false);
            LinearLayoutManager layoutManager = (LinearLayoutManager) maskList.getRecyclerView().getLayoutManager();
            for (int position = layoutManager.findFirstVisibleItemPosition(); position <= layoutManager.findLastVisibleItemPosition(); position++) {
                View view = layoutManager.findViewByPosition(position);
                if (view != null) {
                    view.setAlpha(1f);
                }
            }
        }
    }

    final void restoreMaskPanel() {
        // Opens the panel, hides the preview button and moves the selection to the next mask.
        showMaskRecycler();
        updateMaskPreview(false);
        maskList.selectNextMask();
    }

    public final void ensureMaskPreview() {
        if (!isMaskRecyclerVisible()) {
            updateMaskPreview(true);
        }
    }

    final void hideMaskRecycler() {
        ((ContainerHost) getActivity()).setControlsVisible(true);
        // Cancels any running slide and starts from the fully shown position. The view becomes
        // INVISIBLE only when the 250 ms animation ends, so isMaskRecyclerVisible stays true
        // during the slide.
        maskRecyclerView.animate().cancel();
        maskRecyclerView.setTranslationX(0);
        maskRecyclerView.setAlpha(1f);
        maskRecyclerView.animate().translationX(slideOffset).alpha(0f).setDuration(250L)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        maskRecyclerView.setVisibility(View.INVISIBLE);
                    }
                }).start();
        hostActivity.setLoading(true);
    }

    protected final void showMaskRecycler() {
        ((ContainerHost) getActivity()).setControlsVisible(false);
        // Mirrors hideMaskRecycler. The panel becomes VISIBLE at once and slides in from
        // slideOffset while fading in over 250 ms.
        maskRecyclerView.animate().cancel();
        maskRecyclerView.setVisibility(VISIBLE);
        maskRecyclerView.setTranslationX((float) slideOffset);
        maskRecyclerView.setAlpha(0f);
        maskRecyclerView.animate().translationX(0).alpha(1f).setDuration(250L).start();
        hostActivity.setLoading(false);
    }

    public final void updateMaskPreview(boolean show) {
        if (!show) {
            maskPreview.setVisibility(INVISIBLE);
            return;
        }
        maskPreview.setVisibility(VISIBLE);
        maskPreview.setBackgroundDrawable(null);
        maskPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Shows the selected mask, or the first mask when none is selected. The image is loaded
        // only while the context is alive, and the transformed result is cached on disk.
        Mask previewMask = maskController.getSelectedOrFirst();
        if (previewMask != null) {
            String model = maskController.getImageUrl(previewMask);
            if (ConnectionUtils.isContextAlive(getContext())) {
                Glide.with(getContext())
                        .load(model)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .transform(new GlideMaskListener(getContext()))
                        .into(maskPreview);
            }
        } else {
            // With no masks available, a fixed background image is shown instead.
            maskPreview.setImageResource(R.drawable.mask_close_bg);
        }
    }

    /**
     * The mask preview button opens the picker, or closes it when it is open.
     */
    final void onOpenMasksClick() {
        if (isMaskRecyclerVisible()) {
            hideMasks();
        } else {
            showMasks();
        }
    }

    void showMasks() {
        showMaskRecycler();
    }

    void hideMasks() {
        hideMaskRecycler();
    }

    /**
     * Shows or hides the camera picture, e.g. while another screen covers it.
     */
    void setPreviewVisible(boolean visible) {
        ViewUtils.setVisible(cameraContainer, visible);
    }

    /**
     * Opens the editor on a captured draft.
     */
    void applyEditorState(MediaDraft editorState) {
        openPreview(editorState);
    }

    /**
     * Switches between the front and the back camera; the injected controller is the app's
     * CameraHelper, which does the switch on the camera thread.
     */
    void swapCamera() {
        final boolean front = !cameraController.frontCamera;
        // The new side is stored on the controller before the switch is requested, so later reads
        // of frontCamera already see it.
        cameraController.frontCamera = front;
        ((ru.pelraro.woof.camera.CameraHelper) cameraController).switchCamera(front);
    }

    /**
     * The capture button animates while a capture is being processed.
     */
    void showProgress() {
        setActionDrawableState(CameraButtonDrawable.ButtonState.STATE_ANIMATED);
    }

    final boolean isMaskRecyclerVisible() {
        // A null list counts as hidden.
        return maskRecyclerView != null && maskRecyclerView.getVisibility() == VISIBLE;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isCaptureKey(keyCode)) {
            // Tracking the key down event lets the system report a long press later through
            // onKeyLongPress.
            event.startTracking();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isCaptureKey(keyCode)) {
            keyHeld = false;
            // A clean, tracked, unrepeated release takes a photo when nothing is recording. Any
            // other release stops an active recording. A photo refused because a recording is
            // running falls through and returns false.
            if (!event.isCanceled() && event.isTracking() && event.getRepeatCount() == 0) {
                takePhotoMode = !recording;
                if (tryStartCapture()) {
                    return true;
                }
            } else {
                if (recording) {
                    cancelRecording();
                    return true;
                } else return false;
            }
        }
        return false;
    }

    @Override
    public final boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (isCaptureKey(keyCode) && !event.isCanceled()) {
            // A held key behaves like a long touch: it starts recording and the countdown. keyHeld
            // then makes touch input and onCaptureClick ignore events until the key is released.
            scheduleLongPress();
            startRecording();
            onCaptureLongClick();
            keyHeld = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Volume up, volume down and the camera key all act as the capture button.
     */
    private static boolean isCaptureKey(int keyCode) {
        final boolean z;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                z = true;
                break;
            default:
                z = false;
                break;
        }
        return z;
    }

    void setActionDrawableState(int state) {
        captureDrawable.setState(state);
        // Asks for a redraw on the next animation frame, so the drawable's new state is shown.
        takePhotoButton.postInvalidateOnAnimation();
    }

    void startRecordingCountdown() {
        // The ring starts from empty. The timer fires onTick every 50 ms and calls stopRecording
        // after 14.5 s.
        captureDrawable.setProgress(0L);
        setActionDrawableState(CameraButtonDrawable.ButtonState.STATE_PAUSED);
        recordingTimer.start();
    }

    public final void showPendingPreview() {
        setBlurConfig(DEFAULT_BLUR_CONFIG);
    }

    public final void showFocusAt(float radius, CameraController.PostRenderEffect postRenderEffect) {
        setBlurConfig(new BlurConfig(radius, postRenderEffect));
    }

    public interface CameraCallback extends PreviewScreen.Callback {

    }

    /**
     * Another screen had the camera view in its own frame and let it go: it comes back here.
     */
    public final void onCameraViewDetached() {
        // Attaches the shared view to this container again. updateCameraView then records this
        // screen's camera type.
        cameraView = getCameraViewStorage().attachTo(cameraContainer, false);
        updateCameraView();
    }

    public final void clearSessionListener() {
        // Safe to call repeatedly, because the field is cleared after unregistering.
        if (sessionListener != null) {
            sessionListener.unregister();
            sessionListener = null;
        }
    }

    /**
     * Holds at most one subscription to the recorder's events. initCameraIfReady replaces it, and
     * onStop and clearSessionListener release it.
     */
    public Subscription sessionListener;
}
