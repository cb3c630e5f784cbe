/*
 * Defines integer-coded enums and a few helpers for converting between them and raw int values.
 * Each enum gives its constants explicit int codes instead of using ordinals, exposes the code
 * through get, and implements the nested Comparable interface. That interface lets
 * EnumUtil.getEnumByValue map any code back to its constant generically. Most enums number from
 * zero in steps of one, while some use separate blocks with gaps between them.
 * createCaptureCapability assembles a Voip2.VideoDeviceCapability from six flags.
 */
package ru.pelraro.voip2;

import java.util.EnumSet;
import java.util.Iterator;

public class Types {
    /**
     * Public string constants for render names, reachable from outside the package.
     */
    public static final String MASKARAD_RENDER_NAME = "@maskarad";
    public static final String PREVIEW_RENDER_NAME = "@preview";

    /**
     * Inside Types the simple name Comparable resolves to this nested interface, not
     * java.lang.Comparable. Every enum here implements it, and equal reports whether the
     * constant's int code matches the argument.
     */
    interface Comparable {
        boolean equal(int val);
    }
    static class EnumUtil {
        /**
         * Walks EnumSet.allOf in declaration order, casts each constant to Types.Comparable, and
         * returns the first whose code equals val, or null when none does. For example,
         * ConnectionState with 3 yields CS_TCP, but 0 yields null because that enum starts at 1.
         * An enum that does not implement Types.Comparable makes the cast throw
         * ClassCastException.
         */
        public static <E extends Enum<E>> E getEnumByValue(Class<E> cls, int val) {
            E result = null;
            EnumSet<E> eset = EnumSet.allOf(cls);
            for (E e : eset) {
                if (((Types.Comparable)e).equal(val)) {
                    result = e;
                    break;
                }
            }
            return result;
        }
    }
    /**
     * Copies the six flags one-to-one into a new capability. The parameter and field names differ,
     * so isFlash goes to flashOn, isAutoFlash to flashAuto, isTorch to torchOn and isAutoTorch to
     * torchAuto.
     */
    static Voip2.VideoDeviceCapability createCaptureCapability(
            boolean canFlash, boolean isFlash, boolean isAutoFlash,
            boolean canTorch, boolean isTorch, boolean isAutoTorch) {
        Voip2.VideoDeviceCapability cap = new Voip2.VideoDeviceCapability();
        cap.canFlash = canFlash;
        cap.flashOn = isFlash;
        cap.flashAuto = isAutoFlash;
        cap.canTorch = canTorch;
        cap.torchOn = isTorch;
        cap.torchAuto = isAutoTorch;
        return cap;
    }

    public enum MaskLoadStatus implements Comparable {
        /**
         * Codes 0, 1 and 2.
         */
        MaskLoad_Success(0),
        /**
         * Later constants read MaskLoad_Success.get(), which works because enum constants are
         * built in declaration order, so the first already exists. Changing the first code shifts
         * every later code by the same amount.
         */
        MaskLoad_Canceled(MaskLoad_Success.get() + 1),
        MaskLoad_Failed(MaskLoad_Success.get() + 2),
        ;

        /**
         * Each constant's int code. get returns it and equal compares against it, and every other
         * enum in this class repeats the same three members.
         */
        private final int _value;
        public final int get() { return _value; }
        private MaskLoadStatus(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum VoipSnapMode implements Comparable {
        /**
         * Codes 0 to 2, each derived from the first constant.
         */
        SNAP_HIGH_RATE_FOR_REENCODE(0),
        SNAP_LOW_RATE_FOR_TRANSFER(SNAP_HIGH_RATE_FOR_REENCODE.get() + 1),
        SNAP_SMALL_SIZE_FOR_PTS(SNAP_HIGH_RATE_FOR_REENCODE.get() + 2)
        ;

        private final int _value;
        public final int get() { return _value; }
        private VoipSnapMode(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum SnapRecordingStatus implements Comparable {
        /**
         * Codes run from 0 to 11. The six Destroyed variants fill the contiguous range 6 to 11;
         * for example, SnapRecording_Destroyed_CameraFailed is 0 + 10 = 10.
         */
        SnapRecording_Started(0),
        SnapRecording_Started_Reencoding(SnapRecording_Started.get() + 1),
        SnapRecording_Competion_Forced(SnapRecording_Started.get() + 2),
        SnapRecording_Progress(SnapRecording_Started.get() + 3),
        SnapRecording_ChunkReady(SnapRecording_Started.get() + 4),
        SnapRecording_Ready(SnapRecording_Started.get() + 5),
        SnapRecording_Destroyed_ByUser(SnapRecording_Started.get() + 6),
        SnapRecording_Destroyed_NoSession(SnapRecording_Started.get() + 7),
        SnapRecording_Destroyed_SessionClosed(SnapRecording_Started.get() + 8),
        SnapRecording_Destroyed_CreateError(SnapRecording_Started.get() + 9),
        SnapRecording_Destroyed_CameraFailed(SnapRecording_Started.get() + 10),
        SnapRecording_Destroyed_Error(SnapRecording_Started.get() + 11)
        ;

        private final int _value;
        public final int get() { return _value; }
        private SnapRecordingStatus(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum VideoDeviceTorchFlags implements Comparable {
        /**
         * Torch states are 0, 1 and 2; the flash enum below uses the same numbering for off, on
         * and auto.
         */
        VideoDevice_TorchOff(0),
        VideoDevice_TorchOn(VideoDevice_TorchOff.get() + 1),
        VideoDevice_TorchAuto(VideoDevice_TorchOff.get() + 2)
        ;

        private final int _value;
        public final int get() { return _value; }
        private VideoDeviceTorchFlags(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum VideoDeviceFlashFlags implements Comparable {
        VideoDevice_FlashOff(0),
        VideoDevice_FlashOn(VideoDevice_FlashOff.get() + 1),
        VideoDevice_FlashAuto(VideoDevice_FlashOff.get() + 2)
        ;

        private final int _value;
        public final int get() { return _value; }
        private VideoDeviceFlashFlags(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum OrientationMode implements Comparable {
        /**
         * Codes 0 to 3. LandscapeRight is declared before LandscapeLeft, so right is 1 and left is
         * 2.
         */
        Portrait(0),
        LandscapeRight(Portrait.get() + 1),
        LandscapeLeft(Portrait.get() + 2),
        PortraitUpsideDown(Portrait.get() + 3)
        ;

        private final int _value;
        public final int get() { return _value; }
        private OrientationMode(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum WindowThemeType implements Comparable {
        WindowTheme_One(0),
        WindowTheme_Two(WindowTheme_One.get() + 1),
        WindowTheme_Three(WindowTheme_One.get() + 2),
        WindowTheme_Four(WindowTheme_One.get() + 3),
        /**
         * WindowTheme_Total is 0 + 4 = 4, equal to the number of constants declared before it, and
         * one past the highest preceding code, 3.
         */
        WindowTheme_Total(WindowTheme_One.get() + 4)
        ;

        private final int _value;
        public final int get() { return _value; }
        private WindowThemeType(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum ConnectionState implements Comparable {
        /**
         * Numbering starts at 1, not 0, so codes run from 1 to 4 with CS_Relay at 4. A lookup of 0
         * through getEnumByValue returns null.
         */
        CS_NotConnected(1),
        CS_UDP(CS_NotConnected.get() + 1),
        CS_TCP(CS_NotConnected.get() + 2),
        CS_Relay(CS_NotConnected.get() + 3)
        ;

        private final int _value;
        public final int get() { return _value; }
        private ConnectionState(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum ProxyType implements Comparable {
        /**
         * Codes 0 to 4, with ProxyType_None at 0 and ProxyType_SOCKS5 at 4.
         */
        ProxyType_None(0),
        ProxyType_HTTP(ProxyType_None.get() + 1),
        ProxyType_HTTPS(ProxyType_None.get() + 2),
        ProxyType_SOCKS4(ProxyType_None.get() + 3),
        ProxyType_SOCKS5(ProxyType_None.get() + 4)
        ;

        private final int _value;
        public final int get() { return _value; }
        private ProxyType(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum DeviceStatus implements Comparable {
        /**
         * Codes 0 to 5; the three Stopped variants are 3, 4 and 5.
         */
        DeviceStatus_Started(0),
        DeviceStatus_Resumed(DeviceStatus_Started.get() + 1),
        DeviceStatus_Paused(DeviceStatus_Started.get() + 2),
        DeviceStatus_Stopped(DeviceStatus_Started.get() + 3),
        DeviceStatus_Stopped_ByVoip(DeviceStatus_Started.get() + 4),
        DeviceStatus_Stopped_StartFail(DeviceStatus_Started.get() + 5)
        ;

        private final int _value;
        public final int get() { return _value; }
        private DeviceStatus(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum SessionEvent implements Comparable {
        /**
         * Codes come in four blocks, each derived from its own base constant: 0 to 9 here, then
         * blocks starting at 20, 40 and 128. Values between blocks, such as 10 to 19, match no
         * constant and map to null.
         */
        SE_OUTGOING_STARTED_AUDIO(0),
        SE_OUTGOING_STARTED_VIDEO(SE_OUTGOING_STARTED_AUDIO.get() + 1),
        SE_INCOMING_INVITE_AUDIO(SE_OUTGOING_STARTED_AUDIO.get() + 2),
        SE_INCOMING_INVITE_VIDEO(SE_OUTGOING_STARTED_AUDIO.get() + 3),
        SE_OUTGOING_ACCEPTED_AUDIO(SE_OUTGOING_STARTED_AUDIO.get() + 4),
        SE_OUTGOING_ACCEPTED_VIDEO(SE_OUTGOING_STARTED_AUDIO.get() + 5),
        SE_INCOMING_ACCEPTED_AUDIO(SE_OUTGOING_STARTED_AUDIO.get() + 6),
        SE_INCOMING_ACCEPTED_VIDEO(SE_OUTGOING_STARTED_AUDIO.get() + 7),
        SE_JOINED_AUDIO(SE_OUTGOING_STARTED_AUDIO.get() + 8),
        SE_JOINED_VIDEO(SE_OUTGOING_STARTED_AUDIO.get() + 9),
        /**
         * Base of the second block. SE_CIPHER_FAILED is 20 + 12 = 32, the last code in it, so 33
         * to 39 are unmatched.
         */
        SE_DISCONNECTED(20),
        SE_CONNECTED(SE_DISCONNECTED.get() + 1),
        SE_CONNECTED_EXT_AUDIO_NONE(SE_DISCONNECTED.get() + 2),
        SE_CONNECTED_EXT_AUDIO_UDP(SE_DISCONNECTED.get() + 3),
        SE_CONNECTED_EXT_AUDIO_TCP(SE_DISCONNECTED.get() + 4),
        SE_CONNECTED_EXT_AUDIO_RELAY(SE_DISCONNECTED.get() + 5),
        SE_CONNECTED_EXT_VIDEO_NONE(SE_DISCONNECTED.get() + 6),
        SE_CONNECTED_EXT_VIDEO_UDP(SE_DISCONNECTED.get() + 7),
        SE_CONNECTED_EXT_VIDEO_TCP(SE_DISCONNECTED.get() + 8),
        SE_CONNECTED_EXT_VIDEO_RELAY(SE_DISCONNECTED.get() + 9),
        SE_CIPHER_ENABLED(SE_DISCONNECTED.get() + 10),
        SE_CIPHER_NOT_SUPPORTED_BY_PEER(SE_DISCONNECTED.get() + 11),
        SE_CIPHER_FAILED(SE_DISCONNECTED.get() + 12),
        /**
         * Third block starts at 40. SE_OUTGOING_VIDEO_DISABLED_LOW_BANDWIDTH is 40 + 9 = 49,
         * leaving 50 to 127 unmatched.
         */
        SE_REMOTE_MIC_ON(40),
        SE_REMOTE_MIC_OFF(SE_REMOTE_MIC_ON.get() + 1),
        SE_REMOTE_CAM_ON(SE_REMOTE_MIC_ON.get() + 2),
        SE_REMOTE_CAM_OFF(SE_REMOTE_MIC_ON.get() + 3),
        SE_QUALITY_BAD(SE_REMOTE_MIC_ON.get() + 4),
        SE_QUALITY_AUDIO_OK(SE_REMOTE_MIC_ON.get() + 5),
        SE_QUALITY_AUDIO_VIDEO_OK(SE_REMOTE_MIC_ON.get() + 6),
        SE_INCOMING_CONF_PEERS_UPDATED(SE_REMOTE_MIC_ON.get() + 7),
        SE_NO_CONF_SUPPORTED(SE_REMOTE_MIC_ON.get() + 8),
        SE_OUTGOING_VIDEO_DISABLED_LOW_BANDWIDTH(SE_REMOTE_MIC_ON.get() + 9),
        /**
         * The fourth block starts at 128 and holds every SE_CLOSED_BY constant.
         * SE_CLOSED_BY_LOCAL_HANGUP is 128 + 14 = 142, the highest code in the enum.
         */
        SE_CLOSED_BY_REMOTE_DECLINE(128),
        SE_CLOSED_BY_REMOTE_HANDLED_BY_ANOTHER_INSTANCE(SE_CLOSED_BY_REMOTE_DECLINE.get() + 1),
        SE_CLOSED_BY_REMOTE_BUSY(SE_CLOSED_BY_REMOTE_DECLINE.get() + 2),
        SE_CLOSED_BY_REMOTE_ERROR(SE_CLOSED_BY_REMOTE_DECLINE.get() + 3),
        SE_CLOSED_BY_TIMEOUT_NO_ACCEPT_FROM_REMOTE(SE_CLOSED_BY_REMOTE_DECLINE.get() + 4),
        SE_CLOSED_BY_TIMEOUT_NO_ACCEPT_FROM_LOCAL(SE_CLOSED_BY_REMOTE_DECLINE.get() + 5),
        SE_CLOSED_BY_TIMEOUT_INACTIVE(SE_CLOSED_BY_REMOTE_DECLINE.get() + 6),
        SE_CLOSED_BY_TIMEOUT_CONNECT_INIT(SE_CLOSED_BY_REMOTE_DECLINE.get() + 7),
        SE_CLOSED_BY_TIMEOUT_CONNECTION(SE_CLOSED_BY_REMOTE_DECLINE.get() + 8),
        SE_CLOSED_BY_TIMEOUT_RECONNECT(SE_CLOSED_BY_REMOTE_DECLINE.get() + 9),
        SE_CLOSED_BY_ERROR_CREATE(SE_CLOSED_BY_REMOTE_DECLINE.get() + 10),
        SE_CLOSED_BY_ERROR_START(SE_CLOSED_BY_REMOTE_DECLINE.get() + 11),
        SE_CLOSED_BY_ERROR_INTERNAL(SE_CLOSED_BY_REMOTE_DECLINE.get() + 12),
        SE_CLOSED_BY_LOCAL_BUSY(SE_CLOSED_BY_REMOTE_DECLINE.get() + 13),
        SE_CLOSED_BY_LOCAL_HANGUP(SE_CLOSED_BY_REMOTE_DECLINE.get() + 14)
        ;

        private int _value;
        public final int get() { return _value; }
        private SessionEvent(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum VisualEffectTypes implements Comparable {
        kVisualEffectType_Connecting(0),
        kVisualEffectType_Reconnecting(kVisualEffectType_Connecting.get() + 1),
        /**
         * kVisualEffectType_Total is 2, one past the two preceding codes 0 and 1.
         */
        kVisualEffectType_Total(kVisualEffectType_Connecting.get() + 2)
        ;

        private int _value;
        public final int get() { return _value; }
        private VisualEffectTypes(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum VoipOutgoingMsg implements Comparable {
        /**
         * Three blocks follow the name prefixes: WIM codes 0 to 5, MRIM codes from 10 and OSCAR
         * codes from 20. This leaves 6 to 9 and 13 to 19 unmatched.
         */
        WIM_Outgoing_allocate(0),
        WIM_Outgoing_invite(WIM_Outgoing_allocate.get() + 1),
        WIM_Outgoing_accept(WIM_Outgoing_allocate.get() + 2),
        WIM_Outgoing_decline(WIM_Outgoing_allocate.get() + 3),
        WIM_Outgoing_json(WIM_Outgoing_allocate.get() + 4),
        WIM_Outgoing_keepalive(WIM_Outgoing_allocate.get() + 5),

        MRIM_Outgoing_SessionAllocate(10),
        MRIM_Outgoing_UdpMedia(MRIM_Outgoing_SessionAllocate.get() + 1),
        MRIM_Outgoing_UdpMediaAck(MRIM_Outgoing_SessionAllocate.get() + 2),

        /**
         * OSCAR_Outgoing_WebRtc is 20 + 2 = 22, the highest outgoing code.
         */
        OSCAR_Outgoing_SessionAllocate(20),
        OSCAR_Outgoing_SessionAllocatePstn(OSCAR_Outgoing_SessionAllocate.get() + 1),
        OSCAR_Outgoing_WebRtc(OSCAR_Outgoing_SessionAllocate.get() + 2)
        ;

        private int _value;
        public final int get() { return _value; }
        private VoipOutgoingMsg(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum VoipIncomingMsg implements Comparable {
        /**
         * Blocks start at 0, 10 and 20 as in VoipOutgoingMsg but are shorter: WIM 0 to 1, MRIM 10
         * to 12, OSCAR 20 to 21.
         */
        WIM_Incoming_fetch_url(0),
        WIM_Incoming_allocated(WIM_Incoming_fetch_url.get() + 1),

        MRIM_Incoming_SessionAllocated(10),
        MRIM_Incoming_UdpMedia(MRIM_Incoming_SessionAllocated.get() + 1),
        MRIM_Incoming_UdpMediaAck(MRIM_Incoming_SessionAllocated.get() + 2),

        OSCAR_Incoming_Allocated(20),
        OSCAR_Incoming_WebRtc(OSCAR_Incoming_Allocated.get() + 1)
        ;

        private int _value;
        public final int get() { return _value; }
        private VoipIncomingMsg(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum SoundEvent implements Comparable {
        /**
         * Codes 0 to 12. The five Hangup variants are 8 to 12; for example,
         * SoundEvent_HangupByError is 0 + 12 = 12.
         */
        SoundEvent_OutgoingStarted(0),
        SoundEvent_WaitingForAccept(SoundEvent_OutgoingStarted.get() + 1),
        SoundEvent_WaitingForAccept_Confirmed(SoundEvent_OutgoingStarted.get() + 2),
        SoundEvent_IncomingInvite(SoundEvent_OutgoingStarted.get() + 3),
        SoundEvent_Connected(SoundEvent_OutgoingStarted.get() + 4),
        SoundEvent_Connecting(SoundEvent_OutgoingStarted.get() + 5),
        SoundEvent_Reconnecting(SoundEvent_OutgoingStarted.get() + 6),
        SoundEvent_Hold(SoundEvent_OutgoingStarted.get() + 7),
        SoundEvent_HangupLocal(SoundEvent_OutgoingStarted.get() + 8),
        SoundEvent_HangupRemote(SoundEvent_OutgoingStarted.get() + 9),
        SoundEvent_HangupRemoteBusy(SoundEvent_OutgoingStarted.get() + 10),
        SoundEvent_HangupHandledByAnotherInstance(SoundEvent_OutgoingStarted.get() + 11),
        SoundEvent_HangupByError(SoundEvent_OutgoingStarted.get() + 12)
        ;

        private final int _value;
        public final int get() { return _value; }
        private SoundEvent(final int val) { _value = val; }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum DeviceType implements Comparable {
        /**
         * Codes 0 to 2.
         */
        AudioRecording(0),
        AudioPlayback(AudioRecording.get() + 1),
        VideoCapturing(AudioRecording.get() + 2)
        ;

        private final int _value;
        public final int get() { return _value; }
        private DeviceType(final int val) { _value = val; }
        /**
         * Type-specific lookup that scans values() directly, without the cast EnumUtil needs.
         * getByValue(2) returns VideoCapturing and getByValue(3) returns null.
         */
        public static DeviceType getByValue(int val) {
            DeviceType result = null;
            for (DeviceType t : DeviceType.values())
                if (t.get() == val) {
                    result = t;
                    break;
                }
            return result;
        }
        public final boolean equal(int val) { return _value == val; }
    }

    //NOTE: All fields must be of type int
    public enum AvatarType implements Comparable {
        /**
         * Codes 0 to 7, with AvatarType_Foreground at 7.
         */
        AvatarType_UserMain(0),
        AvatarType_UserNoVideo(AvatarType_UserMain.get() + 1),
        AvatarType_UserText(AvatarType_UserMain.get() + 2),
        AvatarType_Header(AvatarType_UserMain.get() + 3),
        AvatarType_Camera(AvatarType_UserMain.get() + 4),
        AvatarType_CameraCrossed(AvatarType_UserMain.get() + 5),
        AvatarType_Background(AvatarType_UserMain.get() + 6),
        AvatarType_Foreground(AvatarType_UserMain.get() + 7)
        ;

        private final int _value;

        public final int get() {
            return _value;
        }

        private AvatarType(final int val) {
            _value = val;
        }

        public final boolean equal(int val) {
            return _value == val;
        }
    }

    //NOTE: All fields must be of type int
    public enum ViewArea implements Comparable {
        /**
         * Codes 0 to 3; ViewArea_Default is 2, not 0.
         */
        ViewArea_Primary(0),
        ViewArea_Detached(ViewArea_Primary.get() + 1),
        ViewArea_Default(ViewArea_Primary.get() + 2),
        ViewArea_Background(ViewArea_Primary.get() + 3)
        ;

        private final int _value;

        public final int get() {
            return _value;
        }

        private ViewArea(final int val) {
            _value = val;
        }

        public final boolean equal(int val) {
            return _value == val;
        }
    }

    //NOTE: All fields must be of type int
    public enum MouseTap implements Comparable {
        /**
         * Codes 0 to 3, from MouseTap_Single to MouseTap_Over.
         */
        MouseTap_Single(0),
        MouseTap_Double(MouseTap_Single.get() + 1),
        MouseTap_Long(MouseTap_Single.get() + 2),
        MouseTap_Over(MouseTap_Single.get() + 3)
        ;

        private final int _value;

        public final int get() {
            return _value;
        }

        private MouseTap(final int val) {
            _value = val;
        }

        public final boolean equal(int val) {
            return _value == val;
        }
    }

    //NOTE: All fields must be of type int
    public enum PreviewMode implements Comparable {
        /**
         * Only two codes: 0 for PreviewMode_Detached and 1 for PreviewMode_AsRemote.
         */
        PreviewMode_Detached(0),
        PreviewMode_AsRemote(PreviewMode_Detached.get() + 1)
        ;

        private final int _value;

        public final int get() {
            return _value;
        }

        private PreviewMode(final int val) {
            _value = val;
        }

        public final boolean equal(int val) {
            return _value == val;
        }
    }

    //NOTE: All fields must be of type int
    public enum LayoutType implements Comparable {
        /**
         * Codes 0 to 3 for LayoutType_One to LayoutType_Four, so each code is one less than the
         * number in its name.
         */
        LayoutType_One(0),
        LayoutType_Two(LayoutType_One.get() + 1),
        LayoutType_Three(LayoutType_One.get() + 2),
        LayoutType_Four(LayoutType_One.get() + 3)
        ;

        private final int _value;

        public final int get() {
            return _value;
        }

        private LayoutType(final int val) {
            _value = val;
        }

        public final boolean equal(int val) {
            return _value == val;
        }
    }
}
