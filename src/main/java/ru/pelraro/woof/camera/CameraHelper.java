/*
 * Wraps CameraController in a process-wide singleton and sends most of its operations through one
 * shared dispatch step. getInstance and createInstance build the single instance from the
 * application context and attach the mask and permission controllers. afterInject_ then finishes
 * their setup once and starts initVoipAsync. Almost every overridden operation first runs a check
 * tagged "CAMERA". If the check returns true, the parent implementation runs at once on the
 * calling thread; otherwise the same call is wrapped in a Callable and passed to a_2.a. A few
 * query and setup methods call the parent directly after two checks, and session-ready
 * notifications are re-posted to the main thread.
 */
package ru.pelraro.woof.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import ru.pelraro.voip2.Types;
import ru.pelraro.voip2.Voip2;
import ru.pelraro.woof.controller.PermissionManagerInstance;
import ru.pelraro.woof.controller.masks.MaskControllerSingleton;

public final class CameraHelper extends CameraController {

    /**
     * The single shared instance. Every read and write shown here holds the CameraHelper class
     * lock; createInstance is static synchronized, which takes that same lock.
     */
    private static CameraHelper instance;

    /**
     * Posts the parent's notification to the main looper, so listeners run on the main thread and
     * this method returns before any of them is called.
     */
    @Override
    public void notifySessionReadyListeners() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // CameraHelper.super is needed inside the Runnable: a plain
                // notifySessionReadyListeners() there would reach this override again and keep
                // re-posting.
                CameraHelper.super.notifySessionReadyListeners();
            }
        });
    }

    /**
     * Returns the shared helper. On the first branch it calls createInstance, which hands back the
     * existing instance if there is one, and then afterInject_, whose flag makes repeat calls do
     * nothing. Otherwise an existing instance is returned under the class lock. Only when none
     * exists yet are creation and afterInject_ wrapped in a Callable and passed to f.e, and its
     * result is returned.
     */
    public static CameraHelper getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            final CameraHelper instance_ = createInstance(context);
            instance_.afterInject_();
            return instance_;
        }
        // The lock is released before the fallback below, so two threads can both reach it;
        // createInstance re-checks under the lock, so only one instance is ever built.
        synchronized (CameraHelper.class) {
            if (instance != null) {
                return instance;
            }
        }
        return org.androidannotations.api.f.e(new Callable<CameraHelper>() {
            @Override
            public CameraHelper call() throws Exception {
                CameraHelper instance_ = createInstance(context);
                instance_.afterInject_();
                return instance_;
            }
        });
    }

    /**
     * Builds the singleton once and wires its collaborators. Later calls return the existing
     * instance without running afterInject_, so callers must call afterInject_ themselves, as
     * getInstance does.
     */
    public static synchronized CameraHelper createInstance(Context context) {
        final CameraHelper _instance;
        if (instance != null) {
            _instance = instance;
        } else {
            // The notifier returned here is put back on both exit paths below, the early return
            // and the normal one, so the caller's notifier is the same after this method as
            // before.
            org.androidannotations.api.view.OnViewChangedNotifier mIgnoreUiThread = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
            // Same monitor as the static synchronized method, so this nested lock is reentrant,
            // and the re-check cannot race with another createInstance call.
            synchronized (CameraHelper.class) {
                if (instance != null) {
                    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(mIgnoreUiThread);
                    return instance;
                }
                // Only the application context is kept, so the long-lived singleton does not hold
                // on to an Activity or other short-lived context passed by the caller.
                instance = new CameraHelper(context.getApplicationContext());
                _instance = instance;
                // afterInject_ casts these two fields back to MaskControllerSingleton and
                // PermissionManagerInstance. Assigning any other implementation would make those
                // casts fail.
                _instance.maskController = MaskControllerSingleton.buildInstance(_instance.context);
                _instance.permissionController = PermissionManagerInstance.getInstance(_instance.context);
                _instance.appContext = _instance.context;
            }
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(mIgnoreUiThread);
        }
        return _instance;
    }

    /**
     * Private, so instances come only from createInstance; the context stored is the application
     * context that createInstance passes in.
     */
    private CameraHelper(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }

    /**
     * Starts true and is cleared by the first afterInject_ call, so that setup runs at most once
     * per instance.
     */
    private boolean waitingForAfterInject_ = true;

    private Context context;
    /**
     * Bound to the main looper when the helper is constructed, so notifySessionReadyListeners
     * delivers on the main thread whichever thread calls it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Finishes setup in a fixed order: the mask controller, then the permission controller, then
     * initVoipAsync with the application context. It must follow createInstance, which sets every
     * field it reads. The Future returned by initVoipAsync is not kept.
     */
    public void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((MaskControllerSingleton) this.maskController).afterInject_();
            ((PermissionManagerInstance) this.permissionController).afterInject_();
            initVoipAsync(appContext);
        }
    }

    /**
     * Unlike the dispatched operations below, this method and the next three call the parent
     * directly after two checks. checkExecutor gets no tag here and in prepareSnapDirectory, and
     * "CAMERA" in selectCameraDevice and loadVideoDevices.
     */
    @Override
    public int getMaskEngineVersion() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        return super.getMaskEngineVersion();
    }

    @Override
    public void selectCameraDevice(Voip2 voip) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("CAMERA");
        super.selectCameraDevice(voip);
    }

    @Override
    public boolean loadVideoDevices(Voip2 voip) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("CAMERA");
        return super.loadVideoDevices(voip);
    }

    @Override
    public void prepareSnapDirectory(Context context) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        super.prepareSnapDirectory(context);
    }

    /**
     * Dispatch shape shared by the void operations that follow. When the check returns true, the
     * parent runs at once. Otherwise the call is wrapped in a Callable that returns null and
     * passed to a_2.a with the "CAMERA" tag and true as the last argument, and this method returns
     * without a result.
     */
    @Override
    public void takePhoto() {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.takePhoto();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    // CameraHelper.super reaches the parent from inside the anonymous class; a
                    // plain takePhoto() here would call this override and dispatch again.
                    CameraHelper.super.takePhoto();
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    /**
     * front is final so the Callable can capture it; the deferred call uses the value passed now.
     */
    @Override
    public void switchCamera(final boolean front) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.switchCamera(front);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.switchCamera(front);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    /**
     * path is passed on unchanged; no null or emptiness check is made here, so such input goes
     * straight to the parent.
     */
    @Override
    public void initMaskEngine(final String path) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.initMaskEngine(path);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.initMaskEngine(path);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    @Override
    public void handleDoubleTap() {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.handleDoubleTap();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.handleDoubleTap();
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    /**
     * Both strings are captured together, so a deferred call sees the same username and password
     * pair the caller passed.
     */
    @Override
    public void startCall(final String username, final String password) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.startCall(username, password);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.startCall(username, password);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    @Override
    public void handleSingleTap(final String username, final boolean makesSound) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.handleSingleTap(username, makesSound);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.handleSingleTap(username, makesSound);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    /**
     * When the check fails, this method returns once the Callable has been handed to a_2.a.
     * Whether the engine is already released at that point depends on how a_2.a runs it.
     */
    @Override
    public void releaseMaskEngine() {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.releaseMaskEngine();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.releaseMaskEngine();
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    /**
     * The TextureView and the effect object are captured as references, not copied, so the parent
     * sees their state at the time it actually runs.
     */
    @Override
    public void setPostRenderEffect(final TextureView view, final float shiftPixels, final CameraController.PostRenderEffect effect) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.setPostRenderEffect(view, shiftPixels, effect);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.setPostRenderEffect(view, shiftPixels, effect);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    @Override
    public void setCameraParams(final boolean inFlip, final boolean outFlip) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.setCameraParams(inFlip, outFlip);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.setCameraParams(inFlip, outFlip);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    /**
     * CameraRecorder.configureView calls this right after addVideoWindow for the same view; under
     * dispatch, the two Callables are handed over in that order.
     */
    @Override
    public void setVideoLayoutType(final TextureView view, final Types.LayoutType layoutType) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.setVideoLayoutType(view, layoutType);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.setVideoLayoutType(view, layoutType);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    /**
     * Receives the WindowSettings built by CameraRecorder.configureView. The object is captured,
     * not copied, so changing it after this call can affect a deferred call.
     */
    @Override
    public void addVideoWindow(final TextureView view, final Voip2.WindowSettings windowSettings) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.addVideoWindow(view, windowSettings);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.addVideoWindow(view, windowSettings);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    @Override
    public void loadMask(final String maskPath) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.loadMask(maskPath);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.loadMask(maskPath);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    /**
     * All five values, including both error codes, are captured as they are at call time.
     */
    @Override
    public void notifySnapRecordingStatus(final String path, final String previewPath, final Types.SnapRecordingStatus status, final int errorCode, final int snapEngineErrorCode) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.notifySnapRecordingStatus(path, previewPath, status, errorCode, snapEngineErrorCode);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.notifySnapRecordingStatus(path, previewPath, status, errorCode, snapEngineErrorCode);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    @Override
    public void handleSessionClosed() {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.handleSessionClosed();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.handleSessionClosed();
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    /**
     * The one dispatched method that returns a result. The direct branch returns the parent's
     * Future. The other branch wraps the call in an a_2.c whose AE returns that Future, passes
     * false rather than true as the last argument, and returns whatever a_2.a yields.
     */
    @Override
    public Future<Voip2.VoipException> initVoipAsync(final Context context) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            return super.initVoipAsync(context);
        } else {
            return org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new org.androidannotations.api.a_2.c() {
                @Override
                public Future AE() {
                    return CameraHelper.super.initVoipAsync(context);
                }
            }, "", 0, "", "CAMERA", false));
        }
    }

    /**
     * CameraRecorder.stopRecording passes the recording path as previewPath and its makePreview
     * flag as success.
     */
    @Override
    public void stopSnapRecording(final String previewPath, final boolean success) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.stopSnapRecording(previewPath, success);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.stopSnapRecording(previewPath, success);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    @Override
    public void notifyCapabilities(final String cameraName, final CameraController.CameraCapabilities capabilities) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.notifyCapabilities(cameraName, capabilities);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.notifyCapabilities(cameraName, capabilities);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    /**
     * Counterpart of addVideoWindow; CameraRecorder.detachView calls it with the same TextureView
     * it configured.
     */
    @Override
    public void removeVideoWindow(final TextureView view) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.removeVideoWindow(view);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.removeVideoWindow(view);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    @Override
    public void updateCaptureState(final Types.DeviceType deviceType, final Types.DeviceStatus deviceStatus) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.updateCaptureState(deviceType, deviceStatus);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.updateCaptureState(deviceType, deviceStatus);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    /**
     * width and height are passed on as given; no zero, sign or ratio check is made here.
     */
    @Override
    public void updateSnapAspectRatio(final int width, final int height) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.updateSnapAspectRatio(width, height);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.updateSnapAspectRatio(width, height);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    /**
     * CameraRecorder.startRecording calls this with its new timestamped .mp4 path, preExistingFile
     * true and secondLaunch false.
     */
    @Override
    public void startSnapRecording(final String previewPath, final boolean preExistingFile, final boolean secondLaunch) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.startSnapRecording(previewPath, preExistingFile, secondLaunch);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.startSnapRecording(previewPath, preExistingFile, secondLaunch);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }

    /**
     * The byte array is captured as is, not copied. If the call runs later, a caller that reuses
     * the buffer changes the data the parent receives; sizeInBytes is passed separately from
     * data.length.
     */
    @Override
    public void deliverStillImage(final byte[] data, final int sizeInBytes, final int orientation) {
        if (org.androidannotations.api.a_2.ai("", "CAMERA")) {
            super.deliverStillImage(data, sizeInBytes, orientation);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    CameraHelper.super.deliverStillImage(data, sizeInBytes, orientation);
                    return null;
                }
            }, "", 0, "", "CAMERA", true));
        }
    }
}
