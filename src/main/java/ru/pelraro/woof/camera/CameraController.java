/*
 * Drives a Voip2 engine as a camera: it creates the engine on first use, picks a capture device,
 * manages one rendering window, masks, flash and torch, and snap recording, and passes engine
 * observer callbacks to the current CameraRecorder's listeners. Most operations go through
 * obtainVoip, which runs initVoipAsync and waits for its result, so the first such call does the
 * whole setup on the calling thread. Setup needs camera permission; without it, a listener is
 * registered that retries setup once permission is granted. Session-ready listeners that
 * subscribed before setup are notified once the engine is assigned. Observer callbacks update
 * outgoingVideoState, cameraStarted and the cached capabilities, then forward to
 * getCameraEventHandler.
 */
package ru.pelraro.woof.camera;

import android.Manifest;
import android.content.Context;
import android.view.TextureView;
import android.view.ViewGroup;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import lombok.SneakyThrows;

import org.webrtc.videoengine.VideoCapture;

import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.voip2.Types.DeviceStatus;
import ru.pelraro.voip2.Types.DeviceType;
import ru.pelraro.voip2.Types.LayoutType;
import ru.pelraro.voip2.Types.MaskLoadStatus;
import ru.pelraro.voip2.Types.MouseTap;
import ru.pelraro.voip2.Types.SessionEvent;
import ru.pelraro.voip2.Types.SnapRecordingStatus;
import ru.pelraro.voip2.Types.VideoDeviceFlashFlags;
import ru.pelraro.voip2.Types.VideoDeviceTorchFlags;
import ru.pelraro.voip2.Types.ViewArea;
import ru.pelraro.voip2.Types.VoipSnapMode;
import ru.pelraro.voip2.Voip2;
import ru.pelraro.voip2.Voip2.Observer;
import ru.pelraro.voip2.Voip2.VideoDeviceCapability;
import ru.pelraro.voip2.Voip2.VoipException;
import ru.pelraro.voip2.Voip2.WindowSettings;
import ru.pelraro.voip2.VoipBuilder2;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.controller.masks.MaskController;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.PermissionUtils;

public class CameraController implements Observer {

    /**
     * Callback for code that needs the engine; subscribeSessionReady either calls it at once or
     * queues it until initVoipAsync finishes.
     */
    public interface SessionReadyListener {
        void onSessionReady();
    }

    /**
     * Values for outgoingVideoState. Requests set videoEnabling or videoStopped, and
     * DeviceStatusChanged later sets videoStarted, videoStopped or videoStartFailed from engine
     * reports.
     */
    static final class VideoState {
        public static final int videoIdle = 1;
        public static final int videoStartFailed = 2;
        public static final int videoEnabling = 3;
        public static final int videoStarted = 4;
        public static final int videoStopped = 5;
        public static final int videoDisabling = 6;
    }

    /**
     * Values for maskEngineState. initMaskEngine only starts from maskNotLoaded, so after
     * maskFailed nothing retries until releaseMaskEngine resets the state.
     */
    private static final class MaskState {
        public static final int maskInitializing = 1;
        public static final int maskReady = 2;
        public static final int maskFailed = 3;
        public static final int maskNotLoaded = 4;
    }

    /**
     * Immutable snapshot of the engine's flash and torch report. VideoDeviceCapabilityChanged
     * builds one for each report and swaps it into the controller under its lock.
     */
    public static final class CameraCapabilities {

        public final boolean canFlash;
        public final boolean flashOn;
        public final boolean flashAuto;
        public final boolean canTorch;
        public final boolean torchOn;
        public final boolean torchAuto;

        public CameraCapabilities(boolean canFlash, boolean flashOn, boolean flashAuto, boolean canTorch, boolean torchOn,
                boolean torchAuto) {
            this.canFlash = canFlash;
            this.flashOn = flashOn;
            this.flashAuto = flashAuto;
            this.canTorch = canTorch;
            this.torchOn = torchOn;
            this.torchAuto = torchAuto;
        }
    }

    public static final class SnapStatusCodes {
        // indexed by SnapRecordingStatus value
        static int[] snapStatusMap = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        /**
         * snapStatusMap holds index i to value i + 1, so a SnapRecordingStatus whose get() is 0
         * becomes code 1 and 11 becomes 12. These named constants carry the same numbers for
         * callers comparing the codes from onFrameInfo.
         */
        private static final int[] snapStatusValues = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        public static final int snapStatus1 = snapStatusValues[0];
        public static final int snapStatus10 = snapStatusValues[9];
        public static final int snapStatus11 = snapStatusValues[10];
        public static final int snapStatus12 = snapStatusValues[11];
        public static final int snapStatus2 = snapStatusValues[1];
        public static final int snapStatus3 = snapStatusValues[2];
        public static final int snapStatus4 = snapStatusValues[3];
        public static final int snapStatus5 = snapStatusValues[4];
        public static final int snapStatus6 = snapStatusValues[5];
        public static final int snapStatus7 = snapStatusValues[6];
        public static final int snapStatus8 = snapStatusValues[7];
        public static final int snapStatus9 = snapStatusValues[8];
    }

    /**
     * Presets for setPostRenderEffect. Each string is appended after the alpha part of the
     * engine's post-render parameter string.
     */
    public enum PostRenderEffect {
        SIDE_SCREEN("saturation=3000;gs_level=0;gs_alpha=0;blur_radius=12;blur_downsample=16"),
        PROFILE_SCREEN("saturation=180;gs_level=0;gs_alpha=180;blur_radius=10;blur_downsample=8"),
        NONE("");

        private final String postRenderParams;

        PostRenderEffect(String postRenderParams) {
            this.postRenderParams = postRenderParams;
        }
    }

    /**
     * Byte budget passed to IoUtils.clearIfSizeExceeds for the snaps directory: 157286400 bytes,
     * which is 150 × 1024 × 1024.
     */
    private static final long SNAP_CACHE_LIMIT_BYTES = 157286400L;

    Context appContext;
    PermissionManager permissionController;
    /**
     * Stays null until prepareSnapDirectory creates or finds the directory. Because the check is
     * on null, a failed attempt is retried on the next setup.
     */
    volatile String snapDirPath;
    /**
     * Remembered by initMaskEngine even when the engine is not ready, so that initVoipAsync can
     * load the mask engine once setup succeeds.
     */
    private String maskPath;
    public volatile boolean cameraStarted;
    /**
     * Assigned only at the end of a successful initVoipAsync, after devices and session are set
     * up. Readers test it for null without locking, so a non-null value means setup has finished.
     */
    private volatile Voip2 voip;
    /**
     * Filled by loadVideoDevices, with index i holding the uid of engine device i;
     * selectCameraDevice and switchCamera index into it with 0 or 1.
     */
    private String[] deviceUids;
    private volatile CameraRecorder session;
    /**
     * Guarded by this; written by VideoDeviceCapabilityChanged and read by setCameraParams and the
     * flash queries.
     */
    private CameraCapabilities capability;
    private TextureView videoView;
    private Subscription permissionRegistration;
    MaskController maskController;
    private String voipHost = null;
    private String voipAccount = null;
    private int maskEngineState = MaskState.maskNotLoaded;
    /**
     * Set to -1 until the devices have been counted, which makes loadVideoDevices query the engine
     * again; a count of 0 without camera permission is also reset to -1.
     */
    private int videoDeviceCount = -1;
    /**
     * Requested facing before device selection, then overwritten with whether the chosen uid
     * contains "front".
     */
    public boolean frontCamera = true;
    private ListenerList<SessionReadyListener> sessionReadyListeners = new ListenerList<>(SessionReadyListener.class);
    int outgoingVideoState = VideoState.videoIdle;
    private PostRenderEffect postRenderEffect = PostRenderEffect.NONE;

    /**
     * Once the engine exists, the listener runs right away on the caller's thread and the returned
     * default Subscription has nothing to cancel. Otherwise the listener is kept until
     * notifySessionReadyListeners runs at the end of a successful setup.
     */
    public final Subscription subscribeSessionReady(final SessionReadyListener listener) {
        if (this.isVoipCreated()) {
            listener.onSessionReady();
            return CallbackHolder.getDefault(Subscription.class);
        } else {
            return this.sessionReadyListeners.subscribe(listener);
        }
    }

    @SneakyThrows
    public final CameraRecorder getCameraSession() throws VoipException {
        this.obtainVoip();
        return this.session;
    }

    /**
     * The camera surface parent is set or cleared every time, even before the engine exists.
     * Outgoing video is only switched when the engine is already created, so this call never
     * starts setup.
     */
    public final void enableCamera(final boolean enable, final ViewGroup surfaceForCamera) {
        Logger.logCamera("CameraController.enableCamera enable:{}, surfaceForCamera:{}", enable, surfaceForCamera);

        if (surfaceForCamera != null) {
            VideoCapture.SetParentFrameForCameraSurface(surfaceForCamera.getContext(), false, surfaceForCamera);
        } else {
            VideoCapture.SetParentFrameForCameraSurface(null, false, null);
        }
        try {
            if (voip != null) {
                Logger.logCamera("CameraController.enableOutgoingVideo enable:{}", enable);

                if (enable) {
                    // Set before the engine call, so that a DeviceStatusChanged report from the
                    // engine can overwrite it with the real outcome.
                    outgoingVideoState = VideoState.videoEnabling;
                    obtainVoip().EnableOutgoingVideo(true);
                } else {
                    outgoingVideoState = VideoState.videoStopped;
                    obtainVoip().EnableOutgoingVideo(false);
                }
            }
        } catch (VoipException e) {
            // Failures only go to the camera log, and outgoingVideoState keeps the value set
            // above.
            Logger.logCamera(e.getMessage());
        }
    }

    // Blocks until the VoIP engine is initialized if it is not created yet
    private Voip2 obtainVoip() throws VoipException {
        // A fast path reads the volatile field once. Otherwise setup runs, and voip is read again
        // afterwards, since a successful setup assigns it.
        Voip2 result;
        if (voip != null) {
            result = voip;
        } else {
            try {
                // initVoipAsync does its work on this thread before returning. The Future then
                // holds null on success or the VoipException to rethrow.
                final VoipException e = initVoipAsync(this.appContext).get();
                if (e != null) {
                    throw e;
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                // Unwraps the cause so checked VoipExceptions and unchecked throwables reach the
                // caller unchanged. Any other checked cause is wrapped in a RuntimeException.
                try {
                    throw e.getCause();
                } catch (VoipException cause) {
                    throw cause;
                } catch (RuntimeException cause) {
                    throw cause;
                } catch (Error cause) {
                    throw cause;
                } catch (Throwable cause) {
                    throw new RuntimeException(cause);
                }
            }

            result = voip;
        }
        return result;
    }

    public final boolean isVoipCreated() {
        return this.voip != null;
    }

    /**
     * Returns a Future of null on success or of the VoipException describing the failure, and
     * never throws VoipException itself. Calling it again after success does nothing, because voip
     * is then non-null.
     */
    Future<VoipException> initVoipAsync(final Context context) {
        if (voip != null) {
            return org.androidannotations.api.a_2.bh(null);
        }

        try {
            if (!PermissionUtils.hasPermission(context, Manifest.permission.CAMERA)) {
                // Registers a single permission listener at most, however many times setup fails
                // for lack of permission. When permission is granted, the listener runs setup
                // again.
                if (this.permissionRegistration == null) {
                    this.permissionRegistration = this.permissionController.cameraEvents(new PermissionManager.PermissionListener() {
                        @Override
                        public final void onGranted() {
                            CameraController.this.initVoipAsync(context);
                        }

                        @Override
                        public final void onDenied() {
                        }
                    });
                }
                throw new VoipException("No camera permission");
            }

            // Reaching this point means permission is held, so the retry listener is dropped and a
            // later denial-then-grant can register a fresh one.
            if (this.permissionRegistration != null) {
                this.permissionRegistration.unregister();
                this.permissionRegistration = null;
            }

            prepareSnapDirectory(context);

            Voip2 voipTemp = VoipBuilder2.Create(context, voipHost, voipAccount);
            // Registers this controller as the engine observer before Init, so callbacks raised
            // during Init or device selection reach this object.
            voipTemp.RegisterObservers(null, this);
            if (!voipTemp.Init()) {
                // The engine instance is torn down on a failed Init, so the next attempt starts
                // from VoipBuilder2.Create again.
                VoipBuilder2.Destroy();
                throw new VoipException("Init returns false");
            }

            voipTemp.EnableRtpDump(false);

            // Device selection is skipped when no capture device is found, and the engine is still
            // assigned in that case.
            boolean hasDevice = loadVideoDevices(voipTemp);
            if (hasDevice) {
                selectCameraDevice(voipTemp);
            }

            // The session is created before voip is published, so a caller that sees isVoipCreated
            // true also finds a session for getCameraEventHandler.
            this.session = new CameraRecorder(context, this);
            voip = voipTemp;

            // Runs after voip is assigned because initMaskEngine calls obtainVoip. Before the
            // assignment that call would enter initVoipAsync again.
            if (maskPath != null) {
                initMaskEngine(maskPath);
            }
            notifySessionReadyListeners();
        } catch (VoipException e) {
            Logger.logError(AppFeature.CAMERA, "init VOIP failed", e);
            return org.androidannotations.api.a_2.bh(e);
        }
        return org.androidannotations.api.a_2.bh(null);
    }

    void prepareSnapDirectory(Context context) {
        if (snapDirPath == null) {
            try {
                File snapDir = new File(IoUtils.getNoBackupDir(context), "snaps");
                // A directory that neither exists nor can be created leaves snapDirPath null, and
                // snaps get no cache directory for this setup.
                if (!(snapDir.exists() || snapDir.mkdirs())) {
                    snapDir = null;
                }
                if (snapDir != null) {
                    // Trims the snap cache to SNAP_CACHE_LIMIT_BYTES before the path is published.
                    // Errors here are reported and leave snapDirPath unset.
                    IoUtils.clearIfSizeExceeds(snapDir, SNAP_CACHE_LIMIT_BYTES);
                    snapDirPath = snapDir.getAbsolutePath();
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    public void initMaskEngine(String path) {
        // Stored before the engine is fetched, so a call made before setup still takes effect when
        // initVoipAsync later reaches its maskPath check.
        maskPath = path;
        Voip2 v;
        try {
            v = obtainVoip();
        } catch (VoipException e) {
            return;
        }
        if (maskEngineState == MaskState.maskNotLoaded) {
            maskEngineState = MaskState.maskInitializing;
            try {
                v.InitMaskEngine(path);
                maskEngineState = MaskState.maskReady;
                // The installed mask list is pushed again only if the mask controller already says
                // it is ready; otherwise nothing is pushed to it from here.
                if (this.maskController.engineReady) {
                    this.maskController.notifyMaskUnpacked();
                    this.maskController.setInstalledMasks(this.maskController.installedMasks);
                }
            } catch (Exception e) {
                // Any exception from the engine marks the mask engine failed, and loadMask then
                // refuses to load masks.
                maskEngineState = MaskState.maskFailed;
            }
        }
    }

    public void releaseMaskEngine() {
        if (this.maskEngineState != MaskState.maskNotLoaded) {
            try {
                // Passing null to InitMaskEngine is how the engine is asked to drop its mask
                // engine. The state is reset below even if this call fails.
                obtainVoip().InitMaskEngine(null);
            } catch (VoipException e) {
                ErrorReporter.report(e);
            }
            this.maskEngineState = MaskState.maskNotLoaded;
        }
    }

    @SneakyThrows
    public int getMaskEngineVersion() {
        return obtainVoip().GetMaskEngineVersion();
    }

    public void loadMask(String downloadPath) {
        // Loads only in the maskReady state. That state is set after obtainVoip succeeded, so the
        // direct read of voip below is non-null.
        if (this.maskEngineState != MaskState.maskReady) {
            Logger.logCamera(this.maskEngineState == MaskState.maskInitializing ? "Mask engine is initializing, please wait..." : "Failed to load mask engine!");
            return;
        }
        this.voip.LoadMask(downloadPath);
    }

    boolean loadVideoDevices(Voip2 voipTemp) {
        if (this.videoDeviceCount == -1) {
            this.videoDeviceCount = voipTemp.GetDevicesNumber(DeviceType.VideoCapturing);
            if (this.videoDeviceCount > 0) {
                this.deviceUids = new String[this.videoDeviceCount];
                // Fills the array from the last index down. With a count of 2: i=2 stores index 1,
                // i=1 stores index 0, and i=0 returns true.
                int i = this.videoDeviceCount;
                while (true) {
                    int i2 = i - 1;
                    if (i <= 0) {
                        return this.videoDeviceCount > 0;
                    }
                    this.deviceUids[i2] = voipTemp.GetDevice(DeviceType.VideoCapturing, i2)._devUid;
                    i = i2;
                }
            }
            // Reached only when the engine reported no capture devices. Without camera permission
            // the empty count is not cached, so a later call counts again.
            if (!PermissionUtils.hasPermission(this.appContext, Manifest.permission.CAMERA)) {
                this.videoDeviceCount = -1;
            }
        }
        return this.videoDeviceCount > 0;
    }

    void selectCameraDevice(Voip2 voipTemp) {
        // Picks index 1 only when front is wanted and at least two devices exist; otherwise index
        // 0. The facing is then recomputed from the uid, lower-cased with Locale.ROOT.
        int deviceId = (!this.frontCamera || this.videoDeviceCount <= 1) ? 0 : 1;
        this.frontCamera = this.deviceUids[deviceId].toLowerCase(Locale.ROOT).contains("front");
        voipTemp.SetDevice(DeviceType.VideoCapturing, this.deviceUids[deviceId]);
    }

    void switchCamera(boolean front) {
        // Uses the same index rule as selectCameraDevice but leaves frontCamera unchanged.
        // Failures are ignored, and outgoingVideoState then stays at videoEnabling.
        int deviceId = (!front || this.videoDeviceCount <= 1) ? 0 : 1;
        try {
            this.outgoingVideoState = VideoState.videoEnabling;
            obtainVoip().SetDevice(DeviceType.VideoCapturing, this.deviceUids[deviceId]);
        } catch (VoipException e) {
        }
    }

    void setPostRenderEffect(TextureView view, float alpha, PostRenderEffect effect) {
        int alphaAsInt;
        // When alpha is 0, no effect is given, or the effect equals the stored one, only the alpha
        // is sent. Alpha 0.5 gives (int)127.5 = 127, so the string is "effect=127".
        if (alpha == 0.0f || effect == null || this.postRenderEffect == effect) {
            alphaAsInt = (int) (255.0f * alpha);
            try {
                obtainVoip().WindowSetPostRenderEffectParams(view, "effect=" + alphaAsInt);
            } catch (VoipException e) {
                e.printStackTrace();
            }
        } else {
            // Otherwise the preset string is appended, for example "effect=127;" followed by the
            // SIDE_SCREEN parameters.
            alphaAsInt = (int) (255.0f * alpha);
            try {
                obtainVoip().WindowSetPostRenderEffectParams(view, "effect=" + alphaAsInt + ";" + effect.postRenderParams);
            } catch (VoipException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateSnapAspectRatio(int aspectWidth, int aspectHeight) {
        if (this.voip != null) {
            Logger.logCamera("CameraController.updateSnapAspectRatio aspectWidth:{}, aspectHeight:{}", Integer.valueOf(aspectWidth), Integer.valueOf(aspectHeight));
            try {
                // Arguments are handed to the engine height first, then width.
                obtainVoip().SetMaskaradAspectRatio(aspectHeight, aspectWidth);
            } catch (VoipException e) {
                ErrorReporter.report(e);
            }
        }
    }

    void startSnapRecording(String path, boolean returnFirstFrameOfTheSnap, boolean continuousPtsRecording) {
        Logger.logCamera("CameraController.startSnapRecording returnFirstFrameOfTheSnap:{}, continuousPtsRecording:{}", Boolean.valueOf(returnFirstFrameOfTheSnap), Boolean.valueOf(continuousPtsRecording));
        // Continuous PTS recording requests a JPEG snapshot every 15 ms in small-size mode.
        // Otherwise -1 is sent along with the high-rate re-encode mode.
        int snapJpegSnapshotIntervalMs = continuousPtsRecording ? 15 : -1;
        try {
            obtainVoip().StartSnapRecording(path, returnFirstFrameOfTheSnap, continuousPtsRecording ? VoipSnapMode.SNAP_SMALL_SIZE_FOR_PTS : VoipSnapMode.SNAP_HIGH_RATE_FOR_REENCODE, snapJpegSnapshotIntervalMs);
        } catch (VoipException e) {
            ErrorReporter.report(e);
        }
    }

    public void takePhoto() {
        Logger.logCamera("CameraController.takePhoto");
        try {
            // The image arrives later through StillImageReady and is passed to the session's
            // onFrameData.
            obtainVoip().CaptureStillImage();
        } catch (VoipException e) {
            ErrorReporter.report(e);
        }
    }

    public void setCameraParams(boolean flashOn, boolean torchOn) {
        Logger.logCamera("CameraController.setCameraParams flashOn:{}, torchOn:{}", Boolean.valueOf(flashOn), Boolean.valueOf(torchOn));
        VideoDeviceFlashFlags videoDeviceFlashFlags = flashOn ? VideoDeviceFlashFlags.VideoDevice_FlashOn : VideoDeviceFlashFlags.VideoDevice_FlashOff;
        VideoDeviceTorchFlags videoDeviceTorchFlags = torchOn ? VideoDeviceTorchFlags.VideoDevice_TorchOn : VideoDeviceTorchFlags.VideoDevice_TorchOff;
        try {
            // After the engine call succeeds, the cached capability is copied with the requested
            // flash and torch values and fed through VideoDeviceCapabilityChanged. The cache and
            // listeners are then updated the same way an engine report would update them.
            obtainVoip().SetVideoDeviceParams(videoDeviceFlashFlags, videoDeviceTorchFlags, true);
            CameraCapabilities capability;
            // Takes the snapshot under the same lock as the writer, then works on the local copy
            // outside the lock.
            synchronized (this) {
                capability = this.capability;
            }
            if (capability != null) {
                VideoDeviceCapability videoDeviceCapability = new VideoDeviceCapability();
                videoDeviceCapability.canFlash = capability.canFlash;
                videoDeviceCapability.canTorch = capability.canTorch;
                videoDeviceCapability.flashAuto = capability.flashAuto;
                videoDeviceCapability.flashOn = capability.flashOn;
                videoDeviceCapability.torchAuto = capability.torchAuto;
                videoDeviceCapability.torchOn = capability.torchOn;
                videoDeviceCapability.flashOn = flashOn;
                videoDeviceCapability.torchOn = torchOn;
                // An empty string is passed as the camera uid for this local update. If no
                // capability was ever reported, nothing is updated.
                VideoDeviceCapabilityChanged("", videoDeviceCapability);
            }
        } catch (VoipException e) {
        }
    }

    public void removeVideoWindow(TextureView renderingView) {
        Logger.logCamera("CameraController.windowRemove renderingView:{}", renderingView);
        // Nothing happens before setup or for a null view. The tracked videoView is cleared only
        // if it is this same view.
        if (!(this.voip == null || renderingView == null)) {
            try {
                if (this.videoView == renderingView) {
                    this.videoView = null;
                }
                obtainVoip().WindowRemove(renderingView);
            } catch (VoipException e) {
                ErrorReporter.report(e);
            }
        }
    }

    public void addVideoWindow(TextureView renderingView, WindowSettings windowSettings) {
        Logger.logCamera("CameraController.windowAdd videoWindow:{}", renderingView);
        if (this.voip != null) {
            try {
                // At most one view is tracked, so adding a view first removes the previous one
                // from the engine.
                if (this.videoView != null) {
                    removeVideoWindow(this.videoView);
                }
                this.videoView = renderingView;
                obtainVoip().WindowAdd(renderingView, windowSettings);
            } catch (VoipException e) {
                ErrorReporter.report(e);
            }
        }
    }

    public void setVideoLayoutType(TextureView videoView, LayoutType layoutType) {
        try {
            obtainVoip().WindowSetLayoutType(videoView, layoutType);
        } catch (VoipException e) {
            ErrorReporter.report(e);
        }
    }

    public void stopSnapRecording(String lastSnapFileName, boolean deleteRecord) {
        Logger.logCamera("CameraController.stopSnapRecording lastSnapFileName:{}, deleteRecord:{}", lastSnapFileName, Boolean.valueOf(deleteRecord));
        try {
            // deleteRecord is passed to the engine together with the file name; its status reports
            // arrive through SnapRecordingStatusChanged.
            obtainVoip().StopSnapRecording(lastSnapFileName, deleteRecord);
        } catch (VoipException e) {
            ErrorReporter.report(e);
        }
    }

    public void startCall(String oppAccount, String oppGateway) {
        try {
            obtainVoip().CallStart(oppAccount, oppGateway);
        } catch (VoipException e) {
            ErrorReporter.report(e);
        }
    }

    void notifySessionReadyListeners() {
        // Calls every queued SessionReadyListener through the list's proxy.
        this.sessionReadyListeners.getProxy().onSessionReady();
    }

    @Override
    public void VideoStreamChanged(String user_id, String stream_name, boolean status) {
    }

    @Override
    public void LayoutTypeChanged(LayoutType newType) {
    }

    @Override
    public void DeviceListChange(DeviceType devType) {
    }

    @Override
    public void DeviceStatusChanged(DeviceType devType, DeviceStatus status) {
        Logger.logCamera("CameraController.DeviceStatusChanged deviceType:{}, deviceStatus:{}", devType, status);

        // Only capture-device reports change outgoingVideoState, and statuses other than the three
        // handled keep the current value.
        if (devType == DeviceType.VideoCapturing) {
            if (status == DeviceStatus.DeviceStatus_Started) {
                outgoingVideoState = VideoState.videoStarted;
            } else if (status == DeviceStatus.DeviceStatus_Stopped) {
                outgoingVideoState = VideoState.videoStopped;
            } else if (status == DeviceStatus.DeviceStatus_Stopped_StartFail) {
                outgoingVideoState = VideoState.videoStartFailed;
                Logger.logInfo(AppFeature.CAMERA, "DeviceError: devType=" + devType);
            }
        }
        updateCaptureState(devType, status);
    }

    void updateCaptureState(DeviceType devType, DeviceStatus status) {
        // cameraStarted is true only while the last capture report was Started. A start failure
        // additionally fires onCameraError.
        boolean isStarted = status == DeviceStatus.DeviceStatus_Started;
        if (devType == DeviceType.VideoCapturing) {
            if (isStarted) {
                cameraStarted = true;
                getCameraEventHandler().onPreviewStopped();
            } else {
                cameraStarted = false;
                if (status == DeviceStatus.DeviceStatus_Stopped_StartFail) {
                    getCameraEventHandler().onCameraError();
                }
            }
        }
    }

    @Override
    public void FrameSizeChanged(float aspect) {
    }

    @Override
    public void InterruptByGsmCall(boolean didStart) {
    }

    @Override
    public void MinimalBandwidthModeStateChanged(boolean isEnabled) {
    }

    /**
     * Both flash queries return false until the engine has reported capabilities. They hold the
     * same lock as the writer in VideoDeviceCapabilityChanged.
     */
    public final synchronized boolean isFlashSupported() {
        return this.capability != null && this.capability.canFlash;
    }

    public final synchronized boolean isFlashOn() {
        return this.capability != null && this.capability.flashOn;
    }

    @Override
    public void VideoDeviceCapabilityChanged(String cameraUid, VideoDeviceCapability videoDeviceCapability) {
        Logger.logCamera("CameraController.VideoDeviceCapabilityChanged cameraUid:{}, canFlash:{}, flashOn:{}", cameraUid, Boolean.valueOf(videoDeviceCapability.canFlash), Boolean.valueOf(videoDeviceCapability.flashOn));
        // A new immutable snapshot is built and swapped in under the lock, so readers never see
        // half-updated flags.
        CameraCapabilities cameraCapability = new CameraCapabilities(videoDeviceCapability.canFlash, videoDeviceCapability.flashOn, videoDeviceCapability.flashAuto, videoDeviceCapability.canTorch, videoDeviceCapability.torchOn, videoDeviceCapability.torchAuto);
        synchronized (this) {
            this.capability = cameraCapability;
        }
        notifyCapabilities(cameraUid, cameraCapability);
    }

    void notifyCapabilities(String cameraUid, CameraCapabilities cameraCapabilities) {
        // Ignores its arguments; each capability change, including those replayed by
        // setCameraParams, fires onPreviewReady.
        getCameraEventHandler().onPreviewReady();
    }

    @Override
    public void StillImageReady(byte[] stillImageData, int w, int h) {
        Logger.logCamera("CameraController.StillImageReady w:{}, h:{}", Integer.valueOf(w), Integer.valueOf(h));
        // A still image with null data is logged and dropped without notifying listeners.
        if (stillImageData != null) {
            deliverStillImage(stillImageData, w, h);
        }
    }

    void deliverStillImage(byte[] stillImageData, int w, int h) {
        getCameraEventHandler().onFrameData(stillImageData, w, h);
    }

    @Override
    public void SnapRecordingStatusChanged(String snapFilePath, String chunk_file_path, SnapRecordingStatus snapRecordingStatus, int w, int h) {
        Logger.logCamera("CameraController.SnapRecordingStatusChanged fileName:{}, chunkName:{}, snapRecordingStatus:{}, w:{}, h:{}", snapFilePath, chunk_file_path, snapRecordingStatus, Integer.valueOf(w), Integer.valueOf(h));
        notifySnapRecordingStatus(snapFilePath, chunk_file_path, snapRecordingStatus, w, h);
    }

    @Override
    public void FirstFramePreviewForSnapReady(byte[] stillImageData, int w, int h) {
        Logger.logCamera("CameraController.FirstFramePreviewForSnapReady w:{}, h:{}", Integer.valueOf(w), Integer.valueOf(h));
    }

    @Override
    public void MaskModelInitStatusChanged(boolean isSuccess) {
        Logger.logCamera("CameraController.MaskModelInitStatusChanged success:{}", Boolean.valueOf(isSuccess));
    }

    @Override
    public void MaskRenderInitStatusChanged(boolean isSuccess) {
        Logger.logCamera("CameraController.MaskRenderInitStatusChanged success:{}", Boolean.valueOf(isSuccess));
    }

    @Override
    public void MaskLoadStatusChanged(String maskPath, MaskLoadStatus maskLoadStatus) {
        Logger.logCamera("CameraController.MaskRenderInitStatusChanged maskPath:{}, maskLoadStatus:{}", maskPath, maskLoadStatus);
    }

    void notifySnapRecordingStatus(String snapFilePath, String chunk_file_path, SnapRecordingStatus snapRecordingStatus, int w, int h) {
        // Converts the engine status through snapStatusMap, so get() must be 0 to 11; a larger
        // value throws ArrayIndexOutOfBoundsException.
        int statusCode = SnapStatusCodes.snapStatusMap[snapRecordingStatus.get()];
        getCameraEventHandler().onFrameInfo(snapFilePath, statusCode, w, h);
    }

    @Override
    public boolean InternalCrashOccurred(String reason) {
        return false;
    }

    @Override
    public void AudioDeviceVolumeChange(final DeviceType devType, float volume) {
    }

    @Override
    public void AudioDeviceMuteChange(DeviceType devType, boolean mute) {
    }

    @Override
    public void AudioDeviceSpeakerphoneChanged(boolean enabled) {
    }

    @Override
    public void RenderMouseTap(String window_id, String user_id, MouseTap mouse_state, ViewArea view_area) {
        // Taps with an empty user_id are only logged. A user_id containing "@preview" marks the
        // tap as on the local preview window.
        if (user_id.equals("")) {
            Logger.logCamera("CameraController.RenderMouseTap user_id is empty, bad case!");
        } else if (mouse_state == MouseTap.MouseTap_Double) {
            handleDoubleTap();
        } else if (mouse_state == MouseTap.MouseTap_Single) {
            handleSingleTap(user_id, user_id.contains("@preview"));
        }
    }

    void handleSingleTap(String user_id, boolean isPreviewWindow) {
        getCameraEventHandler();
    }

    void handleDoubleTap() {
        getCameraEventHandler().onCameraStarted();
    }

    @Override
    public void MissedCall(String oppAccount, String oppGateway, long duration) {
    }

    @Override
    public void SessionEvent(String user_id, String oppGateway_, SessionEvent sessionEvent) {
        // Every session event whose value is at least that of SE_CLOSED_BY_REMOTE_DECLINE is
        // handled as a session close, so the enum order decides which events count.
        if (sessionEvent.get() >= SessionEvent.SE_CLOSED_BY_REMOTE_DECLINE.get()) {
            handleSessionClosed();
        }
    }

    void handleSessionClosed() {
        getCameraEventHandler();
    }

    public final CameraCallback getCameraEventHandler() {
        // Before setup creates a session, callbacks go to a default CameraCallback from
        // CallbackHolder, so engine events arriving early cause no null dereference.
        return this.session == null ? CallbackHolder.getDefault(CameraCallback.class) : this.session.listeners.getProxy();
    }
}
