/*
 * Java side of a JNI bridge to a native VoIP library, kept as one process-wide instance. Create
 * loads a native library chosen by a NEON check of /proc/cpuinfo, sets the crash dump folder, and
 * passes the new object to NativeCreate so native code can call back into it. Most public methods
 * turn enum arguments into ints with get() and forward them to static native methods. Each
 * TextureView gets an integer id stored in _windows, and the per-view window calls do nothing for
 * views without one. Native callbacks turn ints back into enums and go to the observer or
 * connection set by RegisterObservers, and are dropped while none is set.
 */
package ru.pelraro.voip2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.TextureView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Constructed only through Create because the constructor is private, so at most one instance is
 * held in _self at a time.
 */
final class VoipImpl2 implements Voip2 {
    /**
     * Becomes true only after LibLoader2.LoadLibrary reports success. Later loadLibraries calls
     * then return at once, even after Destroy, so the library is not loaded a second time.
     */
    private static boolean _nativeLibsLoaded = false;
    /**
     * A Boolean rather than a boolean so that null can mean "not checked yet". Once set, it holds
     * either result, including a false that came from an unreadable /proc/cpuinfo.
     */
    private static Boolean _hasNeon;
    /**
     * The shared instance. Create and Destroy read and write it only while holding the
     * VoipImpl2.class lock.
     */
    private static VoipImpl2 _self;
    /**
     * Set by RegisterObservers and cleared by destroy. Every observer callback below checks it for
     * null first, so events arriving while it is unset are dropped.
     */
    private Observer _voipObserver;
    /**
     * Receives outgoing signaling messages through SendVoipMsg. It is set only by
     * RegisterObservers.
     */
    private VoipConnection _voipConnection;

    private final Context _context;
    /**
     * Source of window ids, starting at 0 and growing by one for each view not yet in _windows. An
     * id is not handed out again after WindowRemove.
     */
    private AtomicInteger _windowId;
    /**
     * Maps each view added by WindowAdd to its id, until WindowRemove drops it. The other per-view
     * window methods look the view up here before calling native code.
     */
    private Map<TextureView, Integer> _windows = new HashMap<TextureView, Integer>();

    private VoipImpl2(Context context) {
        _context = context;
        _windowId = new AtomicInteger(0);
    }

    /**
     * Returns the existing instance unchanged if there is one, and in that case ignores all three
     * arguments. Otherwise it loads the libraries, builds the instance and runs native creation.
     * voipFolder picks the resource folder, while crashFolder is only passed to NativeCreate.
     */
    protected static Voip2 Create(Context context, String voipFolder, String crashFolder) {
        // creation errors are passed on without being declared
        try {
            // Holding the class lock makes concurrent Create and Destroy calls take turns. Two
            // callers therefore cannot both see a null _self and each build an instance.
            synchronized (VoipImpl2.class) {
                if (_self != null) {
                    return _self;
                }

                // The exception type depends on the NEON check. With NEON present, a failed load
                // is a LoadLibrary error; without it, the failure is reported as
                // NoNeonInstructionSet.
                if (!loadLibraries(context)) {
                    throw HasNeon() ? new VoipException2.LoadLibrary() : new VoipException2.NoNeonInstructionSet();
                }

                // _self is assigned before native creation finishes. If create() below fails,
                // _self is cleared before the CreateError propagates, so a later Create retries.
                _self = new VoipImpl2(context);
                // Native code learns the dump folder before NativeCreate runs. This folder is
                // always <dataDir>/vpcrash/ and does not depend on the crashFolder argument.
                NativeSetCrashDumpFolder(getCrashFolder(context));

                // Stays empty if the package lookup fails. Otherwise it becomes "<package>
                // <versionName>.<versionCode>": for example, package "x.y" with versionName "2.1"
                // and versionCode 15 gives "x.y 2.1.15".
                String voipVersion = "";
                String resourcesFolder;
                // A null or empty voipFolder falls back to the application's data directory.
                if (voipFolder != null && !voipFolder.isEmpty())
                    resourcesFolder = voipFolder;
                else
                    resourcesFolder = context.getApplicationInfo().dataDir;
                try {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    voipVersion = context.getPackageName() + " " + packageInfo.versionName + "." + packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException ignored) {
                    // ignored
                }

                // The network configuration is always passed as an empty string here.
                if (!_self.create(context, voipVersion, resourcesFolder, "", crashFolder)) {
                    _self = null;
                    throw new VoipException2.CreateError();
                }

                return _self;
            }
        } catch (Throwable thrown) {
            // Rethrows any Throwable, checked ones included, without declaring it. The throw
            // keyword is only there for the compiler, since sneakyThrow never returns normally.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing when no instance exists. Afterwards the next Create builds a fresh instance but
     * skips loading the libraries again.
     */
    protected static void Destroy() {
        synchronized (VoipImpl2.class) {
            if (_self != null) {
                _self.destroy();
                _self = null;
            }
        }
    }

    /**
     * Passes this object to native code as the callback target, which is how the native side
     * reaches SendVoipMsg and the observer methods further down.
     */
    protected boolean create(Context context, String appVersion, String resourcesFolder, String networkConfig, String crashFolder) {
        return NativeCreate(this, context, appVersion, resourcesFolder, networkConfig, crashFolder);
    }

    /**
     * Native teardown runs first, and the observer is cleared after it. Any callback that arrives
     * after this point is dropped by its null check.
     */
    protected void destroy() {
        NativeDestroy();
        _voipObserver = null;
    }

    /**
     * Returns false when native creation fails, which Create turns into a CreateError.
     */
    protected static native boolean NativeCreate(VoipImpl2 callback, Context context, String appVersion, String resourcesFolder,
                                                 String networkConfig, String crashFolder);

    protected static native void NativeDestroy();

    @Override
    public int GetDevicesNumber(Types.DeviceType deviceType) {
        // The device methods all follow the same pattern: the enum is converted with get() to the
        // int the native side expects, and the call is forwarded unchanged.
        return NativeGetDevicesNumber(deviceType.get());
    }

    protected static native int NativeGetDevicesNumber(int deviceType);

    @Override
    public DeviceInfo GetDevice(Types.DeviceType deviceType, int index) {
        // Native code returns a plain Object that is cast here. A null result passes through as
        // null.
        return (DeviceInfo) NativeGetDevice(deviceType.get(), index);
    }

    protected static native Object NativeGetDevice(int deviceType, int index);

    @Override
    public void SetDevice(Types.DeviceType deviceType, String deviceId) {
        NativeSetDevice(deviceType.get(), deviceId);
    }

    protected static native void NativeSetDevice(int deviceType, String deviceId);

    @Override
    public void SetDeviceMute(Types.DeviceType deviceType, boolean mute) {
        NativeSetDeviceMute(deviceType.get(), mute);
    }

    protected static native void NativeSetDeviceMute(int deviceType, boolean mute);

    @Override
    public boolean GetDeviceMute(Types.DeviceType deviceType) {
        return NativeGetDeviceMute(deviceType.get());
    }

    protected static native boolean NativeGetDeviceMute(int deviceType);

    @Override
    public void SetDeviceVolume(Types.DeviceType deviceType, float volume) {
        NativeSetDeviceVolume(deviceType.get(), volume);
    }

    protected static native void NativeSetDeviceVolume(int deviceType, float volume);

    @Override
    public float GetDeviceVolume(Types.DeviceType deviceType) {
        return NativeGetDeviceVolume(deviceType.get());
    }

    protected static native float NativeGetDeviceVolume(int deviceType);

    @Override
    public void SetProxyPrms(Types.ProxyType type, String login, String password, String userAgent) {
        NativeSetProxyPrms(type.get(), login, password, userAgent);
    }

    protected static native void NativeSetProxyPrms(int type, String login, String password, String userAgent);

    @Override
    public void SetSound(Types.SoundEvent event, byte[] sound, int loop) {
        // The loop count is forwarded unchanged. Any meaning of its values is defined by the
        // native side.
        NativeSetSound(event.get(), sound, loop);
    }

    protected static native void NativeSetSound(int event, byte[] sound, int loop);

    @Override
    public void SetSystemSound(Types.SoundEvent event, byte[] sound, int loop, long[] vibratorPatterns, int intensity) {
        NativeSetSystemSound(event.get(), sound, loop, vibratorPatterns, intensity);
    }

    protected static native void NativeSetSystemSound(int event, byte[] sound, int loop, long[] vibratorPatterns, int intensity);

    @Override
    public void SetSoundFileUri(Types.SoundEvent event, String uri) {
        NativeSetSoundFile(event.get(), uri);
    }

    protected static native void NativeSetSoundFile(int event, String uri);

    @Override
    public void SetSystemSoundFileUri(Types.SoundEvent soundEvent, String uri, long[] vibratorPatterns, int intensity) {
        NativeSetSystemSoundFile(soundEvent.get(), uri, vibratorPatterns, intensity);
    }

    protected static native void NativeSetSystemSoundFile(int event, String uri, long[] vibratorPatterns, int intensity);

    @Override
    public void MuteIncomingSoundNotifications(String userId, boolean mute) {
        NativeMuteIncomingSoundNotifications(userId, mute);
    }

    protected static native void NativeMuteIncomingSoundNotifications(String userId, boolean mute);

    @Override
    public void MuteAllIncomingSoundNotifications(boolean mute) {
        NativeMuteAllIncomingSoundNotifications(mute);
    }

    protected static native void NativeMuteAllIncomingSoundNotifications(boolean mute);

    @Override
    public void SetLoudspeakerMode(boolean mode) {
        NativeSetLoudspeakerMode(mode);
    }

    protected static native void NativeSetLoudspeakerMode(boolean mode);

    @Override
    public void ReadVoipMsg(String usr, Types.VoipIncomingMsg msgType, byte[] data, String msgId) {
        // Native code receives both the array and an explicit length. A null data array is still
        // passed, with length 0.
        int len = 0;
        if (data != null)
            len = data.length;

        NativeReadVoipMsg(usr, msgType.get(), data, len, msgId);
    }

    protected static native void NativeReadVoipMsg(String usr, int msgType, byte[] data, int length, String msgId);

    @Override
    public void ReadVoipAck(String usr, int msgType, boolean success) {
        // Unlike ReadVoipMsg, the message type arrives here as a raw int and is not converted from
        // an enum.
        NativeReadVoipAck(usr, msgType, success);
    }

    protected static native void NativeReadVoipAck(String usr, int msgType, boolean success);

    @Override
    public void EnableOutgoingAudio(boolean enable) {
        NativeEnableOutgoingAudio(enable);
    }

    protected static native void NativeEnableOutgoingAudio(boolean enable);

    @Override
    public void EnableOutgoingVideo(boolean enable) {
        NativeEnableOutgoingVideo(enable);
    }

    @Override
    public void CallStart(String callId, String userId) {
        NativeCallStart(callId, userId);
    }

    protected static native void NativeEnableOutgoingVideo(boolean enable);

    @Override
    public void CallAccept(String callId, String sessionId) {
        NativeCallAccept(callId, sessionId);
    }

    protected static native void NativeCallStart(String callId, String userId);

    @Override
    public void CallDecline(String sessionId, boolean busy) {
        NativeCallDecline(sessionId, busy);
    }

    protected static native void NativeCallAccept(String callId, String sessionId);

    @Override
    public void CallStop() {
        NativeCallStop();
    }

    protected static native void NativeCallDecline(String sessionId, boolean busy);

    @Override
    public void StartSnapRecording(String userId, boolean caller, Types.VoipSnapMode mode, int timeout) {
        NativeStartSnapRecording(userId, caller, mode.get(), timeout);
    }

    protected static native void NativeCallStop();

    @Override
    public void StopSnapRecording(String userId, boolean caller) {
        NativeStopSnapRecording(userId, caller);
    }

    protected static native void NativeStartSnapRecording(String userId, boolean caller, int mode, int timeout);

    @Override
    public void SetMaskaradAspectRatio(int width, int height) {
        NativeSetMaskaradAspectRatio(width, height);
    }

    protected static native void NativeStopSnapRecording(String userId, boolean caller);

    @Override
    public void CaptureStillImage() {
        NativeCaptureStillImage();
    }

    protected static native void NativeSetMaskaradAspectRatio(int width, int height);

    @Override
    public void SetVideoDeviceParams(Types.VideoDeviceFlashFlags flash, Types.VideoDeviceTorchFlags torch, boolean autoFocus) {
        NativeSetVideoDeviceParams(flash.get(), torch.get(), autoFocus);
    }

    protected static native void NativeCaptureStillImage();

    @Override
    public void WindowAdd(TextureView textureView, WindowSettings settings) {
        // A view that is already registered keeps its id, so adding it again passes the same id to
        // native code. For example, the first view gets 0, a second view gets 1, and adding the
        // first view again sends 0.
        Integer windowId = _windows.get(textureView);
        if (windowId == null) {
            windowId = _windowId.getAndIncrement();
            _windows.put(textureView, windowId);
        }
        // A false result from native code becomes a RuntimeException that names the id and the
        // settings.
        if (!NativeWindowAdd(textureView, settings, windowId)) {
            throw new RuntimeException("Failed to add window! windowId=" + windowId + ", windowSettings=" + settings);
        }
    }

    protected static native void NativeSetVideoDeviceParams(int flash, int torch, boolean autoFocus);

    @Override
    public void WindowRemove(TextureView textureView) {
        // A view that was never added, or was already removed, is still passed to native code, but
        // with id -1.
        int windowId = 0;
        if (_windows.get(textureView) != null) {
            windowId = _windows.get(textureView);
            _windows.remove(textureView);
        } else
            windowId = -1;

        NativeWindowRemove(textureView, windowId);
    }

    @Override
    public void WindowSetBackground(TextureView textureView, Bitmap bitmap) {
        // This check, shared by the other per-view window methods, makes the call do nothing when
        // the view is not in _windows.
        if (_windows.get(textureView) != null)
            NativeWindowSetBackground(textureView, bitmap, _windows.get(textureView));
    }

    @Override
    public void WindowSetAvatar(String userId, Bitmap avatar, Types.AvatarType type, Types.WindowThemeType theme, int left, int top, int width) {
        // Keyed by user id rather than by a view, so no window lookup is needed. The width
        // argument is passed as the native size parameter.
        NativeWindowSetAvatar(userId, avatar, type.get(), theme.get(), left, top, width);
    }

    /**
     * Returns false when the native side cannot add the window, which WindowAdd turns into an
     * exception.
     */
    protected static native boolean NativeWindowAdd(Object textureView, Object windowSettings, int windowId);

    @Override
    public void WindowSwitchAspectMode(TextureView textureView, String userId) {
        if (_windows.get(textureView) != null)
            NativeWindowSwitchAspectMode(textureView, userId, _windows.get(textureView));
    }

    protected static native void NativeWindowRemove(Object textureView, int windowId);

    @Override
    public void WindowSetPrimary(TextureView textureView, String userId) {
        if (_windows.get(textureView) != null)
            NativeWindowSetPrimary(textureView, userId, _windows.get(textureView));
    }

    protected static native void NativeWindowSetBackground(Object textureView, Object bitmap, int windowId);

    @Override
    public void WindowSetControlsStatus(TextureView textureView, boolean isHide, int width,
                                        int height, int marginBottom, int backgroundAlpha, int aspectRatio, boolean isRoundSnapCapture) {
        if (_windows.get(textureView) != null)
            NativeWindowSetControlsStatus(textureView, isHide, width, height, marginBottom,
                    backgroundAlpha, aspectRatio, isRoundSnapCapture, _windows.get(textureView));
    }

    protected static native void NativeWindowSetAvatar(String userId, Object bitmap, int type, int theme, int left, int top, int size);

    protected static native void NativeWindowSwitchAspectMode(Object textureView, String userId, int windowId);

    @Override
    public void Crash() {
        NativeCrash();
    }

    protected static native void NativeCrash();

    @Override
    public void WindowSetLayoutType(TextureView textureView, Types.LayoutType type) {
        if (_windows.get(textureView) != null)
            NativeWindowSetLayoutType(textureView, type.get(), _windows.get(textureView));
    }

    protected static native void NativeWindowSetPrimary(Object textureView, String userId, int windowId);

    @Override
    public void WindowSetTheme(TextureView textureView, Types.WindowThemeType theme) {
        if (_windows.get(textureView) != null)
            NativeWindowSetTheme(textureView, theme.get(), _windows.get(textureView));
    }

    @Override
    public void WindowSetPostRenderEffectParams(TextureView textureView, String postRenderEffectParams) {
        if (_windows.get(textureView) != null)
            NativeWindowSetPostRenderEffectParams(textureView, postRenderEffectParams, _windows.get(textureView));
    }

    protected static native void NativeWindowSetLayoutType(Object textureView, int type, int windowId);

    @Override
    public int GetMaskEngineVersion() {
        return NativeGetMaskEngineVersion();
    }

    protected static native void NativeWindowSetTheme(Object textureView, int theme, int windowId);

    @Override
    public void InitMaskEngine(String maskaradPath) {
        NativeInitMaskEngine(maskaradPath);
    }

    protected static native void NativeWindowSetPostRenderEffectParams(Object textureView, String framePostRenderEffectPrms, int windowId);

    @Override
    public void LoadMask(String path) {
        NativeLoadMask(path);
    }

    @Override
    public List<MaskInfo> EnumerateMasks(String masksFolder) {
        // The cast only succeeds if native code builds an array of MaskInfo type; a null result
        // skips the cast problem and takes the empty branch.
        MaskInfo[] maskResult = (MaskInfo[]) NativeEnumerateMasks(masksFolder);
        // Both a null result and an empty array give a new empty list, so callers never receive
        // null.
        if (maskResult == null || maskResult.length == 0)
            return new ArrayList<MaskInfo>();

        // Copied into an ArrayList so the returned list can be changed, which a list from
        // Arrays.asList on its own would not allow.
        return new ArrayList<MaskInfo>(Arrays.asList(maskResult));
    }

    protected static native int NativeGetMaskEngineVersion();

    @Override
    public void WindowChangeOrientation(Types.OrientationMode mode) {
        NativeWindowChangeOrientation(mode.get());
    }

    protected static native void NativeInitMaskEngine(String maskaradPath);

    @Override
    public String GetVoipVersion() {
        return NativeGetVoipVersion();
    }

    private static String getCrashFolder(Context context) {
        // The result ends in a slash. processDumpFolder adds another one, and java.io.File folds
        // the doubled separator into one.
        return context.getApplicationInfo().dataDir + "/vpcrash/";
    }

    protected static native void NativeLoadMask(String path);

    protected static native Object[] NativeEnumerateMasks(String masksFolder);

    /**
     * Collects .dmp files from <dataDir>/vpcrash/ and from the fixed /data/data/<package>/vpcrash/
     * path. Files from the first folder come first in the result.
     */
    public static String[] GetCrashDumpFiles(Context context) {
        String[] newFiles = processDumpFolder(getCrashFolder(context));
        String[] oldFiles = processDumpFolder("/data/data/" + context.getPackageName() + "/vpcrash/");

        // Both lists hold canonical paths, so when the two folders are the same directory each
        // dump appears only once.
        List<String> files = new ArrayList<String>();
        for (String file : newFiles) {
            if (!files.contains(file)) {
                files.add(file);
            }
        }
        for (String file : oldFiles) {
            if (!files.contains(file)) {
                files.add(file);
            }
        }

        return files.toArray(new String[files.size()]);
    }

    /**
     * Never returns null. A null path, a folder that cannot be created, or a failed listing each
     * give an empty array. Each name found is turned into a canonical absolute path where
     * possible.
     */
    private static String[] processDumpFolder(String folderPath) {
        String[] fileNames;
        if (folderPath != null) {
            File crashFolder = new File(folderPath + "/");
            // mkdir returns false when the folder already exists, so exists() is checked as well.
            // Only the last path element is created here, not missing parents.
            if (crashFolder.mkdir() || crashFolder.exists()) {
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".dmp");
                    }
                };
                fileNames = crashFolder.list(filter);
                if (fileNames != null) {
                    for (int i = 0; i < fileNames.length; i++) {
                        File file = new File(folderPath + "/" + fileNames[i]);
                        try {
                            // If canonicalization fails, the entry stays the bare file name that
                            // list() returned.
                            fileNames[i] = file.getCanonicalPath();
                        } catch (Exception e) {
                            // ignore error
                        }
                    }
                } else {
                    fileNames = new String[0];
                }
            } else {
                fileNames = new String[0];
            }
        } else {
            fileNames = new String[0];
        }
        return fileNames;
    }

    protected static native String NativeGetVoipVersion();

    protected static native void NativeWindowSetControlsStatus(Object textureView, boolean isHide, int width, int height, int marginBottom, int backgroundAlpha,
                                                               int aspectRatio, boolean isRoundSnapCapture, int windowId);

    protected static native void NativeWindowChangeOrientation(int mode);

    @Override
    public boolean Init() {
        // The message queue and signaling are started, in that order, only after NativeInit
        // succeeds. The result is returned either way.
        boolean result = NativeInit();
        if (result) {
            NativeEnableMsgQueue();
            NativeStartSignaling();
        }
        return result;
    }

    @Override
    public void UserRateLastCall(String sessionId, String userId, int rate) {
        NativeUserRateLastCall(sessionId, userId, rate);
    }

    protected static native boolean NativeInit();

    @Override
    public List<String> ShowIncomingConferenceParticipants(String callId) {
        // The native result is a newline-separated list of participants.
        String result = NativeShowIncomingConferenceParticipants(callId);
        // An empty string gives an empty, changeable ArrayList.
        if (result.length() == 0)
            return new ArrayList<String>();

        // For example, "a\nb\n" gives [a, b], because split drops trailing empty strings. The list
        // from Arrays.asList has a fixed size, so callers cannot add to it or remove from it.
        return Arrays.asList(result.split("\n"));
    }

    /**
     * This is an instance method, unlike the other natives, so the native side receives the object
     * rather than the class.
     */
    protected final native String NativeShowIncomingConferenceParticipants(String callId);

    @Override
    public void EnableMinimalBandwithMode(boolean enable) {
        NativeEnableMinimalBandwithMode(enable);
    }

    @Override
    public void EnableRtpDump(boolean enable) {
        NativeEnableRtpDump(enable);
    }

    protected static native void NativeUserRateLastCall(String sessionId, String userId, int rate);

    @Override
    public String GetCipherSAS(String callId, String serverUrl) {
        return NativeGetCipherSAS(callId, serverUrl);
    }

    protected static native void NativeEnableMinimalBandwithMode(boolean enable);

    @Override
    public void RegisterObservers(VoipConnection voipConnection, Observer callback) {
        // Both fields are replaced together. Passing null for either one turns off the messages or
        // events that go to it.
        _voipConnection = voipConnection;
        _voipObserver = callback;
    }

    /**
     * Passes a user-defined screen rotation to the native library.
     */
    @Override
    public void SetUserDefinedRotation(int angle) {
        NativeSetUserDefinedRotation(angle);
    }

    protected static native void NativeEnableRtpDump(boolean enable);

    protected static native String NativeGetCipherSAS(String callId, String serverUrl);

    protected static native void NativeSetUserDefinedRotation(final int angle);

    protected static native void NativeEnableMsgQueue();

    protected static native void NativeStartSignaling();

    protected static native void NativeSetCrashDumpFolder(String folder);

    protected void SendVoipMsg(String user, int msgType, byte[] msg, int seqNum, int dataLen) {
        // Called from native code. The int type is mapped back to VoipOutgoingMsg, and the message
        // is dropped when no connection is registered.
        if (_voipConnection != null)
            _voipConnection.SendVoipMsg(user, Types.EnumUtil.getEnumByValue(Types.VoipOutgoingMsg.class, msgType), msg, seqNum, dataLen);
    }

    protected void DeviceListChange(int type) {
        // The device callbacks map the type with DeviceType.getByValue, while the other enum
        // callbacks use EnumUtil.getEnumByValue with the enum's class.
        if (_voipObserver != null)
            _voipObserver.DeviceListChange(Types.DeviceType.getByValue(type));
    }

    protected void DeviceStatusChanged(int type, int status) {
        if (_voipObserver != null)
            _voipObserver.DeviceStatusChanged(Types.DeviceType.getByValue(type), Types.EnumUtil.getEnumByValue(Types.DeviceStatus.class, status));
    }

    protected void FrameSizeChanged(float width) {
        if (_voipObserver != null)
            _voipObserver.FrameSizeChanged(width);
    }

    protected void AudioDeviceVolumeChange(int type, float volume) {
        if (_voipObserver != null)
            _voipObserver.AudioDeviceVolumeChange(Types.DeviceType.getByValue(type), volume);
    }

    protected void AudioDeviceMuteChange(int type, boolean mute) {
        if (_voipObserver != null)
            _voipObserver.AudioDeviceMuteChange(Types.DeviceType.getByValue(type), mute);
    }

    protected void AudioDeviceSpeakerphoneChanged(boolean speakerphone) {
        if (_voipObserver != null)
            _voipObserver.AudioDeviceSpeakerphoneChanged(speakerphone);
    }

    protected void RenderMouseTap(String userId, String sessionId, int tapCount, int area) {
        if (_voipObserver != null)
            _voipObserver.RenderMouseTap(userId, sessionId, Types.EnumUtil.getEnumByValue(Types.MouseTap.class, tapCount), Types.EnumUtil.getEnumByValue(Types.ViewArea.class, area));
    }

    protected void MissedCall(String userId, String sessionId, long timestamp) {
        if (_voipObserver != null)
            _voipObserver.MissedCall(userId, sessionId, timestamp);
    }

    protected void SessionEvent(String userId, String sessionId, int event) {
        if (_voipObserver != null)
            _voipObserver.SessionEvent(userId, sessionId, Types.EnumUtil.getEnumByValue(Types.SessionEvent.class, event));
    }

    /**
     * Returns whatever the observer answers, or false when no observer is registered.
     */
    protected boolean InternalCrashOccurred(String info) {
        if (_voipObserver != null)
            return _voipObserver.InternalCrashOccurred(info);

        return false;
    }

    protected void LayoutTypeChanged(int type) {
        if (_voipObserver != null)
            _voipObserver.LayoutTypeChanged(Types.EnumUtil.getEnumByValue(Types.LayoutType.class, type));
    }

    protected void VideoStreamChanged(String userId, String sessionId, boolean start) {
        if (_voipObserver != null)
            _voipObserver.VideoStreamChanged(userId, sessionId, start);
    }

    protected void InterruptByGsmCall(boolean interrupt) {
        if (_voipObserver != null)
            _voipObserver.InterruptByGsmCall(interrupt);
    }

    protected void MinimalBandwidthModeStateChanged(boolean state) {
        if (_voipObserver != null)
            _voipObserver.MinimalBandwidthModeStateChanged(state);
    }

    protected void VideoDeviceCapabilityChanged(String videoDeviceName, VideoDeviceCapability capability) {
        if (_voipObserver != null)
            _voipObserver.VideoDeviceCapabilityChanged(videoDeviceName, capability);
    }

    void StillImageReady(byte[] imageData, int width, int height) {
        if (_voipObserver != null)
            _voipObserver.StillImageReady(imageData, width, height);
    }

    void SnapRecordingStatusChanged(String userId, String sessionId, int status, int width, int height) {
        if (_voipObserver != null)
            _voipObserver.SnapRecordingStatusChanged(userId, sessionId, Types.EnumUtil.getEnumByValue(Types.SnapRecordingStatus.class, status), width, height);
    }

    void MaskModelInitStatusChanged(boolean status) {
        if (_voipObserver != null)
            _voipObserver.MaskModelInitStatusChanged(status);
    }

    void MaskRenderInitStatusChanged(boolean status) {
        if (_voipObserver != null)
            _voipObserver.MaskRenderInitStatusChanged(status);
    }

    void MaskLoadStatusChanged(String fullMaskName, int status) {
        if (_voipObserver != null)
            _voipObserver.MaskLoadStatusChanged(fullMaskName, Types.EnumUtil.getEnumByValue(Types.MaskLoadStatus.class, status));
    }

    void FirstFramePreviewForSnapReady(byte[] pixels, int width, int height) {
        if (_voipObserver != null)
            _voipObserver.FirstFramePreviewForSnapReady(pixels, width, height);
    }

    // the result is cached after the first check
    protected static boolean HasNeon() {
        if (_hasNeon != null) {
            return _hasNeon.booleanValue();
        }

        // The lines of /proc/cpuinfo are joined with a space each so words at line ends stay
        // separate, then the whole text is lowercased. A missing file or a read error leaves the
        // text empty, and the result is then false.
        StringBuilder cpuInfo = new StringBuilder();
        File file = new File("/proc/cpuinfo");

        if (file.exists()) {
            BufferedReader reader = null;
            String line;
            try {
                reader = new BufferedReader(new FileReader(file));
                while (null != (line = reader.readLine())) {
                    cpuInfo.append(line + " ");
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String s = cpuInfo.toString().toLowerCase();
        // Any occurrence of "neon" or "aarch64" in the text counts as a yes.
        _hasNeon = s.contains("neon") || s.contains("aarch64");

        return _hasNeon.booleanValue();
    }

    /**
     * Devices with NEON pass without further checks. Otherwise the result depends on the maximum
     * frequency of cpu0, read in kHz and compared in MHz.
     */
    protected static boolean VideoSupported() {
        // do not do additional checks for neon devices
        if (HasNeon()) return true;

        final File cpu0 = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
        final File cpu0InfoMax = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        int freqMHz = 0;

        File freqFile;
        // scaling_max_freq is used only if it can be read. cpuinfo_max_freq is the fallback, and
        // with neither file present the answer is false.
        if (cpu0.exists() && cpu0.canRead()) {
            freqFile = cpu0;
        } else if (cpu0InfoMax.exists()) {
            freqFile = cpu0InfoMax;
        } else {
            return false;
        }

        BufferedReader freqReader = null;
        try {
            freqReader = new BufferedReader(new FileReader(freqFile));

            String line = freqReader.readLine();
            if (line != null) {
                int freqInt = Integer.parseInt(line);
                // The kHz value is turned into MHz by integer division, for example 1200000 gives
                // 1200. A read error or an empty file leaves freqMHz at 0.
                freqMHz = freqInt / 1000;
            }
        } catch (IOException ignored) {
            // ignore exception
        } finally {
            if (freqReader != null) {
                try {
                    freqReader.close();
                } catch (IOException ignore) {
                }
            }
        }

        // For example, 1200 MHz gives true and 500 MHz gives false. Any value of 600 MHz or more
        // passes.
        return freqMHz >= 600;
    }

    /**
     * Picks the library build from the NEON check. An UnsatisfiedLinkError or a false result from
     * LibLoader2 gives false, and the flag stays false so the next Create tries again.
     */
    private static boolean loadLibraries(Context context) {
        if (_nativeLibsLoaded) {
            return true;
        }

        try {
            if (LibLoader2.LoadLibrary(HasNeon() ? "voip_armv7-a-neon" : "voip_armv5te", context)) {
                _nativeLibsLoaded = true;
                return true;
            }
        } catch (UnsatisfiedLinkError error) {
            _nativeLibsLoaded = false;
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
