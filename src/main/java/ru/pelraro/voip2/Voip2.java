package ru.pelraro.voip2;

import android.graphics.Bitmap;
import android.view.TextureView;

import java.util.List;

public interface Voip2 {

    class VoipException extends Exception {
        public VoipException(String reason) {
            super(reason);
        }
    }

    // UI bitmasks
    static final int Position_Left = 0x1;
    static final int Position_HCenter = 0x2;
    static final int Position_Right = 0x4;
    static final int Position_Top = 0x8;
    static final int Position_VCenter = 0x10;
    static final int Position_Bottom = 0x20;

    // Animation curve sample rate definition
    static final int ANIMATION_CURVE_SAMPLERATE_HZ = 50;
    // Maximum animation curve length (10 sec at 50 samples per second)
    static final int MAX_ANIMATION_CURVE_LEN = (10 * ANIMATION_CURVE_SAMPLERATE_HZ);

    // Visual Effect Context
    class VisualEffectContext {
        public int _animationPeriodMs;
        public int _xOffset;
        public int _yOffset;
        public int _width;
        public int _height;
        public int _frameWidth;
        public int _frameHeight;
        /**
         * Count of valid samples in the two curve arrays; it must stay between 0 and
         * MAX_ANIMATION_CURVE_LEN, and entries past it are not part of the curve.
         */
        public int _animation_curve_len;
        /**
         * Allocated at full length up front, so a filled prefix of length _animation_curve_len is
         * what defines the curve.
         */
        public int[] _color_bgra_animation_curve = new int[MAX_ANIMATION_CURVE_LEN];
        public float[] _geometry_animation_curve = new float[MAX_ANIMATION_CURVE_LEN];
    };

    // AvatarMain. This is settings as applied to avatar window
    class AvatarMain {
        /**
         * Fills every slot, so no VisualEffectContext entry and no _status is null after
         * construction; the array size and the loop bound both come from kVisualEffectType_Total.
         */
        AvatarMain() {
            for(int i = 0; i < Types.VisualEffectTypes.kVisualEffectType_Total.get(); i++)
                _visualEffect[i] = new VisualEffectContext();
            _status = new ChannelStatusContext();
        }

        /**
         * Indexed by visual effect type; the length must match the loop bound in the constructor
         * or entries stay null or the loop overflows.
         */
        public VisualEffectContext[] _visualEffect = new VisualEffectContext[Types.VisualEffectTypes.kVisualEffectType_Total.get()];
        public ChannelStatusContext _status;
        public Bitmap _logoImage;
        /**
         * Holds Position_* bits, so a horizontal and a vertical flag may be combined in one value.
         */
        public int _position; // One of Position_*
        public int _offsetTop;
        public int _offsetLeft;
        public int _offsetBottom;
        public int _offsetRight;
        public int _offsetVertical;
        public int _width;
        public int _height;
        public int _textWidth;
        public int _textHeight;
        public float _connectingSizeRatio;
        public int _logoPosition; // One of Position_*
        public int _logoOffsetL;
        public int _logoOffsetT;
        public int _logoOffsetR;
        public int _logoOffsetB;
    }; //class AvatarMain

    // Display (controls) settings
    class ButtonContext {
        public Bitmap _normal;
        public Bitmap _pressed;
        public Bitmap _highlighted;
        public Bitmap _disabled;
    }

    // Settings for the camera focus box effect
    class FocusEffectContext {
        public Bitmap _image;
        /**
         * Count of valid samples in _curve, at most MAX_ANIMATION_CURVE_LEN.
         */
        public int _curveLen;
        public float[] _curve = new float[MAX_ANIMATION_CURVE_LEN];
    }

    // Window settings descriptor
    class WindowSettings {
        public Bitmap _oldverTextSmall;
        public Bitmap _oldverTextLarge;
        public Bitmap _oldverTextLarge2;
        public int _oldverTextLargeDelayMs;
        /**
         * The four entries hold the color in BGRA order, as the Bgra suffix says; the same applies
         * to the other int[4] colors below.
         */
        public int _oldverBackroundBgra[] = new int[4];
        public int _oldverBackroundHeightPer;
        public ButtonContext _buttonContext;
        public Types.WindowThemeType _theme = Types.WindowThemeType.WindowTheme_One;
        public AvatarMain[] _avatarMain;
        /**
         * Count of valid samples in _avatarAnimationCurve, limited to MAX_ANIMATION_CURVE_LEN.
         */
        public int _avatarAnimationCurveLen;
        public float[] _avatarAnimationCurve = new float[MAX_ANIMATION_CURVE_LEN];
        public int _headerHeightPix;
        public int _headerOffset; // Header text vertical offset
        public int _gapWidthPix;
        public int _previewBorderWidth; // Border of preview
        public int[] _previewBorderColorBgra = new int[4]; // Color of preview border
        public int _highlightBorderPix; // Border of highlighted window
        public int[] _highlightColorBgra = new int[4]; // Border of highlighted window
        public int _statusGlowRadius;
        public int[] _normalColorBgra = new int[4];
        public int[] _connectedGlowColor = new int[4]; // Color of status glow for "connected" status
        public int[] _disconnectedGlowColor = new int[4]; // Color of status glow for "disconnected" status
        public boolean _previewSelfieMode; // Set 'selfie' mode of preview (mirror)
        public boolean _previewSelfieIsRounded; // Round edges for preview in selfie mode
        public boolean _previewIsButton; // Preview is button
        public boolean _previewRounded; // Round preview edges always
        public boolean _previewDisable; // Disable preview completely
        public boolean _previewSolo; // Preview is shown in 'solo' mode => always at full size
        public int _channelTextDisplayW;
        public int _channelTextDisplayH;
        public int _channelStatusDisplayW;
        public int _channelStatusDisplayH;
        public double _glowAttenuation;
        public int _detachedStreamMaxArea;
        public int _detachedStreamMinArea;
        public boolean _disableMouseEventsHandler;
        public FocusEffectContext _cameraFocusEffectContext;

        // Conference view parameters.
        public ConferenceLayoutSettings _conferenceLayoutSettings;

        /**
         * Creates one AvatarMain per window theme, plus the button, focus-effect and
         * conference-layout holders, so none of these fields is null on a fresh instance; bitmaps
         * stay null until assigned.
         */
        public WindowSettings() {
            // Indexed by WindowThemeType; the array length and loop bound both come from
            // WindowTheme_Total.
            _avatarMain = new AvatarMain[Types.WindowThemeType.WindowTheme_Total.get()];
            for (int i = 0; i < Types.WindowThemeType.WindowTheme_Total.get(); i++)
                _avatarMain[i] = new AvatarMain();
            _buttonContext = new ButtonContext();
            _cameraFocusEffectContext = new FocusEffectContext();
            _conferenceLayoutSettings = new ConferenceLayoutSettings();
        }
    };//class WindowSettings

    static class ChannelStatusContext {
        public Bitmap _connecting;
        public Bitmap _calling;
        public Bitmap _confInviting;
        public Bitmap _inviting;
        public Bitmap _ringing;
        public Bitmap _connected;
        public Bitmap _hold;
        public Bitmap _ended;
        public Bitmap _videoPaused;
        public Bitmap _oldVersion;
        public Bitmap _allocating;
        public Bitmap _closedByDecline;
        public Bitmap _closedByTimeout;
        public Bitmap _closedByError;
    };

    /**
     * Device name and unique id
     */
    public class DeviceInfo {

        public String _devName;
        public String _devUid;
    }

    /**
     * Video device capabilities
     */
    public class VideoDeviceCapability {

        public boolean canFlash;
        public boolean flashOn;
        public boolean flashAuto;

        public boolean canTorch;
        public boolean torchOn;
        public boolean torchAuto;
    }

    public interface Observer {

        /**
         * InterruptByGsmCall
         */
        void InterruptByGsmCall(boolean interrupted);

        /**
         * FrameSizeChanged
         * @param aspectRatio - new aspect ratio (the one used for layout)
         */
        void FrameSizeChanged(float aspectRatio);

        /**
        * Callback called when the first preview frame for a snap is ready
        */
        void FirstFramePreviewForSnapReady(
            /* BGRA Frame data */   byte[] frameData,
            /* Frame size */        int frameWidth, int frameHeight
        );

        /**
         * InternalCrashOccurred
         * @param path - path to catcher dump file
         */
        boolean InternalCrashOccurred(String path);

        /**
         * StillImageReady
         * @param imageData - raw image data
         */
        void StillImageReady(
            /* BGRA Frame data */   byte[] imageData,
            /* Frame size */        int imageWidth, int imageHeight
        );

        /**
         * AudioDeviceVolumeChange
         * @param devId - device id
         * @param newValue - new device volume
         */
        void AudioDeviceVolumeChange(Types.DeviceType devId, float newValue);

        /**
         * AudioDeviceMuteChange
         * @param devId - device id
         * @param newValue - new device mute
         */
        void AudioDeviceMuteChange(Types.DeviceType devId, boolean newValue);

        /**
         * AudioDeviceSpeakerphoneChanged
         * @param loudspeaker - state of Loudspeaker
         */
        void AudioDeviceSpeakerphoneChanged(boolean loudspeaker);

        /**
        * Brief/Summary: SessionEvent
        */
        void SessionEvent(String localId, String remoteId, Types.SessionEvent eventType);

        /**
        * Brief/Summary: DeviceStatusChanged
        */
        void DeviceStatusChanged(Types.DeviceType deviceId, Types.DeviceStatus deviceStatus);

        /**
        * Brief/Summary: DeviceListChange
        */
        void DeviceListChange(Types.DeviceType deviceId);

        /**
        * Brief/Summary: MinimalBandwidthModeStateChanged
        * Device entered or left minimal bandwidth mode
        */
        void MinimalBandwidthModeStateChanged(
                /* True for "entered", false for "left" */ boolean mode);

        /**
        * Brief/Summary: VideoDeviceCapabilityChanged
        * @param peerId - peer Id
        * @param capability - new video device capabilities
        */
        void VideoDeviceCapabilityChanged(String peerId, VideoDeviceCapability capability);

        /**
        * Brief/Summary: VideoStreamChanged
        * @param localId - local peer id
        * @param remoteId - remote peer id
        */
        void VideoStreamChanged(String localId, String remoteId, boolean state);

        /**
        * Brief/Summary: LayoutTypeChanged
        * LayoutType contains new layout type.
        */
        void LayoutTypeChanged(Types.LayoutType layoutChanged);

        /**
        * Brief/Summary: MaskModelInitStatusChanged
        * ready contains model status initialization.
        */
        void MaskModelInitStatusChanged(boolean ready);

        /**
        * Brief/Summary: MaskRenderInitStatusChanged
        * ready contains render subsystem status initialization.
        */
        void MaskRenderInitStatusChanged(boolean ready);

        /**
        * Brief/Summary: MaskLoadStatusChanged
        * status contains new mask status.
        */
        void MaskLoadStatusChanged(String path, Types.MaskLoadStatus status);

        /**
         * Callback called when the recording status of a snap changes.
         * @param path - path to camera output file
         * @param status - recording status
         */
        void SnapRecordingStatusChanged(String path, String maskName, Types.SnapRecordingStatus status,
                int maskId, int transitionId);

        /*
         * The event that the user clicked on the channel window.
         * @param callId - call identifier
         * @param peerId - peer identifier
         * @param tapType - tap type
         * @param areaType - mouse area (hit-test result)
         */
        void RenderMouseTap(String callId, String peerId, Types.MouseTap tapType, Types.ViewArea areaType);

        /**
         * MissedCall - a new missed call was added.
         * @param peerId - peerId of the missed call
         * @param callName - displayed name of caller if available
         * @param timestamp - time of call
         */
        void MissedCall(String peerId, String callName, long timestamp);
    }

    // External Transport

    interface VoipConnection {
        /**
         * SendVoipMsg - callback sending data to other peer, most likely outside of voip
         * @param peerId - id of peer to send data to
         * @param msgType - type of message
         * @param msg - bytes to send
         * @param offs - offset to start position in msg for sending
         * @param len - count of bytes to send
         */
        void SendVoipMsg(String peerId, Types.VoipOutgoingMsg msgType, byte[] msg, int offs, int len);
    }

    /**
     * Plain holder with default values (false, 0, 0.0f) until filled in; a fresh WindowSettings
     * always creates one.
     */
    static class ConferenceLayoutSettings {
        // true to force the highlighted channel to occupy the entire image
        public boolean _forcePrimaryVideoCrop;
        // true to align the primary video top
        public boolean _alignPrimaryVideoTop;
        // the size of the gap between channels of blocks
        public int _blocksChannelsGap;
        // tray view height in pixels
        public int _trayHeight;
        // aspect ratio
        public float _aspectRatio;
        // gap between channels in tray
        public int _trayChannelsGap;
        // gap size in pixels between blocks
        public int _blocksGap;
        // true to use grid advance
        public boolean _useGridAdvance;
    };

    /**
     * The connection receives outgoing messages through SendVoipMsg, and the observer receives
     * engine events.
     */
    void RegisterObservers(VoipConnection connection, Observer observer);
    void Crash();
    void CaptureStillImage();

    // External functions

    /**
    * InitMaskEngine - Initializes all needed stuff for masks functionality.
    */
    void InitMaskEngine(
            /* String with path to all base mask static data */
            String maskResourcesPath);

    /**
     * Returns mask engine version identifier as integer number.
     */
    int GetMaskEngineVersion();

    /**
    * Mask descriptor: name, path, preview path and version
    */
    public class MaskInfo {

        /**
         * Stores the given references as they are; no argument is checked here.
         */
        public MaskInfo(String maskName, String maskPath, String previewPath, int maskVersion) {
            this.maskName = maskName;
            this.maskPath = maskPath;
            this.previewPath  = previewPath;
            this.version = maskVersion;
        }

        public String maskName;
        public String maskPath;
        public String previewPath;
        public int version;
    }

    /**
    * EnumerateMasks - enumerates masks inside directory
    * Return - List of enumerated masks.
    */
    List<MaskInfo> EnumerateMasks(
        /* Path to folder with masks */ String path);

    /**
    * LoadMask - Loads mask
    * @param maskPath path to a mask
    */
    void LoadMask(
            /* Path to mask */  String maskPath);

    /* WindowSwitchAspectMode
    * Switch avatar aspect mode.
    * @param mode - new aspect mode
    */
    void WindowSwitchAspectMode(
        /* Window from which GLView will be used */
        TextureView glView,
        /* The new aspect mode */
        String mode);

    /**
    * WindowSetControlsStatus
    * SetControlsStatus used from JAVA display to control display of controls
    * @param visible - Indicates that controls are visible on the display.
    */
    void WindowSetControlsStatus(
        /* Android UI window */ TextureView TextureView,
        /* Controls are visible */ boolean visible,
        /* Proposed text location */
        int x_topLeft, int y_topLeft,
        /* Proposed video icon size */
        int width, int height,
        /* Proposed avatar size */ int size,
        boolean butEndCallEnabled
    );

    /**
    * WindowSetAvatar - SetAvatar
    */
    void WindowSetAvatar(
        /* Video peer id */ String videoPeerId,
        /* Avatar for primary window */
        Bitmap avatarImage,
        /* Avatar type */ Types.AvatarType avatarType,
        /* Video theme */ Types.WindowThemeType themeType,
        int errorCode,
        int speakerCount,
        /* Optional size for channel info font */
        int fontSize
    );

    /**
     * Adds TextureView window into which the engine renders decoded
     * video during a VoIP session.
     *
     * @param tv            Android texture view window
     * @param settings      Window settings (model, view, settings, ...)
     */
    void WindowAdd(TextureView tv, WindowSettings settings);

    /**
     * Remove window from rendered context
     *
     * @param tv           Android texture view window
     */
    void WindowRemove(TextureView tv);

    /**
     * Set primary window and peer
     *
     * @param tv           Android texture view window
     * @param peerId       New peer id
     */
    void WindowSetPrimary(TextureView tv, String peerId);

    /**
     * Set theme for all windows
     *
     * @param tv           Android texture view window
     * @param theme        New theme type
     */
    void WindowSetTheme(TextureView tv, Types.WindowThemeType theme);

    /**
     * Set layout type for all windows
     *
     * @param tv           Android texture view window
     * @param layout       New layout type
     */
    void WindowSetLayoutType(TextureView tv, Types.LayoutType layout);

    /**
     * Set background image of the window
     *
     * @param tv           Android texture view window
     * @param background   Background image
     */
    void WindowSetBackground(TextureView tv, Bitmap background);

    /**
    * WindowChangeOrientation
    * Switch device orientation (called from JAVA)
    * @param mode - new device orientation
    */
    void WindowChangeOrientation(
        /* the new device orientation */ Types.OrientationMode mode);

    /**
     * Sets the post-render effect parameters of the window
     */
    void WindowSetPostRenderEffectParams(TextureView textureView, String effectParams);

    /**
        SetSound
        @param eventType - event type
        @param soundPCM16   - sound
        @param pcmLenBytes  - sound len in bytes
    */
    void SetSound(
        /* Event type */ Types.SoundEvent eventType,
        /* sound */ byte[] soundPCM16,
        /* Sound len in bytes */ int pcmLenBytes);

    /**
        SetSoundFileUri
        @param eventType      - event type
        @param soundFileUri   - path to the sound file
    */
    void SetSoundFileUri(
        /* Event type */ Types.SoundEvent eventType,
        /* sound */ String soundFileUri);

    /**
        SetSystemSound
        @param notifyEventType         - event type
        @param notifyPcm16             - sound
        @param pcmLenInShorts          - sound len in shorts
        @param vibratePatternMillisecs - vibrate pattern in milliseconds
        @param vibratorRepeat          - vibration repeat mode
    */

    void SetSystemSound(
    /* Event type */ Types.SoundEvent notifyEventType,
    /* sound */ byte[] notifyPcm16,
    /* Sound len in shorts */ int pcmLenInShorts,
    /* Vibrator pattern */ long[] vibratePatternMillisecs,
    /* Repeat vibration */ int vibratorRepeat
    );

    /**
        SetSystemSoundFileUri
        @param notifyEventType         - event type
        @param notifySoundFileUri      - path to the sound file
        @param vibratePatternMillisecs - vibrate pattern in milliseconds
        @param vibratorRepeat          - vibration repeat mode
    */
    void SetSystemSoundFileUri(
            /* Event type */ Types.SoundEvent notifyEventType,
            /* sound */ String notifySoundFileUri,
            /* Vibrator pattern */ long[] vibratePatternMillisecs,
            /* Repeat vibration */ int vibratorRepeat
    );

    /**
    * MuteAllIncomingSoundNotifications
    * Mute notification sound
    * @param mute - new mute state
    */
    void MuteAllIncomingSoundNotifications(
        /* new mute state for all sounds */ boolean mute
    );

    /**
    * MuteIncomingSoundNotifications
    * Mute notification sound
    * @param peerId - peerId id to mute
    * @param mute - new mute state
    */
    void MuteIncomingSoundNotifications(
        /* peerId id to mute */ String peerId,
        /* new mute state */ boolean mute
    );

    /**
    * CallStart - Peer to peer communication initiation
    * @param peerId - source/destination of the message (paired interlocutors)
    * @param peerName - displayed name of the remote peer.
    */
    void CallStart(
            /* Source/destination of the message (paired interlocutors) */ String peerId,
            /* Displayed name of the remote peer */ String peerName
    );

    /**
    * CallAccept - Callee peer accepts incoming call
    * @param peerId - source/destination of the message (paired interlocutors)
    * @param callId - call identifier
    */
    void CallAccept(
            /* Source/destination of the message (paired interlocutors) */ String peerId,
            /* Call identifier */ String callId
    );

    /**
    * CallDecline - Callee/caller end session
    * @param callId - Call identifier
    * @param endGracefully - Indicates that the call is finished smoothly
    */
    void CallDecline(
            /* Call identifier */ String callId,
            /* Mark session as graceful */ boolean endGracefully
    );

    /**
    * CallStop - Stops the call
    */
    void CallStop(
    );

    /**
    * GetCipherSAS - Encryption cipher string
    */
    String GetCipherSAS(
            /* Call identifier */ String callId,
            /* Empty string - get SAS for primary channel */ String peerId
    );

    /**
    * EnableOutgoingAudio
    * Enable / Disable microphone to pass frames over air
    */
    void EnableOutgoingAudio(
            /* Mute */ boolean mute
    );

    /**
    * @brief: EnableOutgoingVideo The methods enables or disables the outgoing video stream (camera)
    */
    void EnableOutgoingVideo(
            /* Enable or disable */ boolean enable
    );

    /**
    * SetVideoDeviceParams
    * Sets video device parameters
    * @param flashMode - new flash mode
    * @param torchMode - new torch mode
    * @param permanent - enable or disable mode
    */
    void SetVideoDeviceParams(
            /* New flash mode */ Types.VideoDeviceFlashFlags flashMode,
            /* New torch mode */ Types.VideoDeviceTorchFlags torchMode,
            /* Enable or disable mode */ boolean permanent
    );

    /**
    * ReadVoipMsg
     - Processes incoming message
    */
    void ReadVoipMsg(
            /* Source/destination of the message (paired interlocutors) */ String peerId,
            /* Message type */ Types.VoipIncomingMsg msgType,
            /* Message */ byte[] msg,
            /* Call identifier */ String callId
    );

    /**
    * ReadVoipAck
     - Ack for msgId
     @param msgId - id of the message
     @param ackCode is a code to acknowledge the message with
     @param isDelivered is for the case that the message could be delivered
    */
    void ReadVoipAck(
        String msgId,
        int ackCode,
        boolean isDelivered
    );

    /**
    * Init - Base initialization
    */
    boolean Init();

    /**
    * GetDevicesNumber - Get number of active devices
    */
    int GetDevicesNumber(
    /* Capture or render device */
            Types.DeviceType devId
    );

    /**
    * GetDevice - Get device from its number
    */
    DeviceInfo GetDevice(Types.DeviceType devId, int devNum);

    /**
    * SetDevice - Set device
    */
    void SetDevice(Types.DeviceType dev, String devName);

    /**
     * Mask window resize request.
     * @param aspectWindowWidth - width of preview window
     * @param aspectWindowHeight - height of preview window
     */
    void SetMaskaradAspectRatio(int aspectWindowWidth, int aspectWindowHeight);

    /**
     * Sets user defined rotation
     */
    void SetUserDefinedRotation(int rotation);

    /**
     * Start snap recording.
     * @param snapSavePath - path where to save snap.
     */
    void StartSnapRecording(String snapSavePath, boolean createPreview, Types.VoipSnapMode snapMode, int timerDelayMs);

    /**
     * Stop snap recording.
     * @param wakeMainLoop - wake up main loop (or not).
     */
    void StopSnapRecording(String snapSavePath, boolean wakeMainLoop);


    /**
     * Returns the participants of an incoming conference call
     */
    List<String> ShowIncomingConferenceParticipants(String callId);

    /**
     * @param devId - audio input/output
     * @return device mute
     */
    boolean GetDeviceMute(Types.DeviceType devId);

    /**
     * @param devId - audio input/output
     * @param newMute - device mute
     */
    void SetDeviceMute(Types.DeviceType devId, boolean newMute);

    /**
     * @param devId - audio input/output
     * @return volume - device gain (0:1)
     */
    float GetDeviceVolume(Types.DeviceType devId);

    /**
     * @param devId - audio input/output
     * @param newVolume - new device gain (0:1)
     */
    void SetDeviceVolume(Types.DeviceType devId, float newVolume);

    /**
     * @param proxyType - what proxy
     * @param proxyLogin - string
     * @param proxyPass - string
     */
    void SetProxyPrms(Types.ProxyType proxyType, String proxyAddr,
            String proxyLogin, String proxyPass);

    /**
     * Just like loudspeaker button in the case of calling on the phone.
     */
    void SetLoudspeakerMode(boolean loudspeakerOn);

    /**
     * Enables or disables minimal bandwidth mode
     */
    void EnableMinimalBandwithMode(boolean minimalBw);

    /**
     * Obtain call results from a user.
     * @param callId - unique id of call for which stars are asked
     * @param comment - user comment if provided
     * @param stars - number of stars
     */
    void UserRateLastCall(
            /* uuid of a call */ String callId,
            /* Comment if provided by a user */ String comment,
            /* stars */ int stars
    );

    /**
     * @param rtpDumpEnabled - If true - then dump rtp stream, else - stop dumping.
     */
    void EnableRtpDump(boolean rtpDumpEnabled);

    /**
    * Get VOIP version
    */
    String GetVoipVersion();
}
