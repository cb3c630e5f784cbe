package ru.pelraro.voip2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Test-scope stand-in for the vendor's native video/VoIP engine behind VoipImpl2 (its .so is not in
 * the tree): Robolectric shadows of the static natives the camera uses. The cameras are the
 * device's android.hardware.Camera list; what the chosen camera sees is a gradient frame in the
 * maskarad aspect. Setting a camera opens it and reports its capabilities (flash and torch from its
 * flash modes). A still capture hands that frame back as RGB 565 50 ms later (a capture in progress
 * takes no second one); a snap recording writes an MP4
 * file (mvhd and tkhd with its duration and size, the frames as JPEG in mdat) at the path it was
 * given. Results come back through VoipImpl2's callbacks, as the engine's do.
 */
@Implements(value = VoipImpl2.class, isInAndroidSdk = false)
public class ShadowVoipImpl2 {
    static final int MASK_ENGINE_VERSION = 1;
    private static final int FRAMES_PER_SECOND = 15;
    private static final int FRAME_WIDTH = 480;
    private static boolean frontCamera;
    private static int frameHeight = FRAME_WIDTH * 4 / 3;
    private static long recordingSince;
    private static final AtomicBoolean stillPending = new AtomicBoolean();

    /** The engine's Java side: the VoipImpl2 that Create made, which gets the engine's callbacks. */
    private static VoipImpl2 engine() {
        return ReflectionHelpers.getStaticField(VoipImpl2.class, "_self");
    }

    @Implementation
    protected static boolean NativeCreate(VoipImpl2 callback, Context context, String appVersion, String resourcesFolder,
                                          String networkConfig, String crashFolder) {
        return true;
    }

    @Implementation
    protected static boolean NativeInit() {
        return true;
    }

    @Implementation
    protected static int NativeGetDevicesNumber(int deviceType) {
        return deviceType == Types.DeviceType.VideoCapturing.get() ? Camera.getNumberOfCameras() : 0;
    }

    @Implementation
    protected static Object NativeGetDevice(int deviceType, int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        Voip2.DeviceInfo device = new Voip2.DeviceInfo();
        device._devUid = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back") + index;
        device._devName = "Camera " + device._devUid;
        return device;
    }

    @Implementation
    protected static void NativeSetDevice(int deviceType, String deviceId) {
        if (deviceType == Types.DeviceType.VideoCapturing.get()) {
            frontCamera = deviceId.contains("front");
            Camera camera = Camera.open(Integer.parseInt(deviceId.replaceAll("\\D", "")));
            List<String> modes = camera.getParameters().getSupportedFlashModes();
            camera.release();
            boolean flash = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
            boolean torch = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
            engine().VideoDeviceCapabilityChanged(deviceId, Types.createCaptureCapability(flash, false, false, torch, false, false));
        }
    }

    @Implementation
    protected static void NativeEnableOutgoingVideo(boolean enable) {
        engine().DeviceStatusChanged(Types.DeviceType.VideoCapturing.get(),
                (enable ? Types.DeviceStatus.DeviceStatus_Started : Types.DeviceStatus.DeviceStatus_Stopped).get());
    }

    @Implementation
    protected static boolean NativeWindowAdd(Object textureView, Object windowSettings, int windowId) {
        return true;
    }

    /** The aspect comes in the camera's landscape terms (the upright view's height first); frames are upright. */
    @Implementation
    protected static void NativeSetMaskaradAspectRatio(int width, int height) {
        if (width > 0 && height > 0) {
            frameHeight = FRAME_WIDTH * width / height;
        }
    }

    @Implementation
    protected static void NativeCaptureStillImage() {
        // The photo is the frame 50 ms on, handed back from the engine's thread; a capture in
        // progress takes no second one.
        if (!stillPending.compareAndSet(false, true)) {
            return;
        }
        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            int[] pixels = frame();
            byte[] rgb565 = new byte[pixels.length * 2];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                int value = ((Color.red(p) >> 3) << 11) | ((Color.green(p) >> 2) << 5) | (Color.blue(p) >> 3);
                rgb565[2 * i] = (byte) value;
                rgb565[2 * i + 1] = (byte) (value >> 8);
            }
            stillPending.set(false);
            engine().StillImageReady(rgb565, FRAME_WIDTH, frameHeight);
        }).start();
    }

    @Implementation
    protected static void NativeStartSnapRecording(String userId, boolean caller, int mode, int timeout) {
        recordingSince = SystemClock.uptimeMillis();
        engine().SnapRecordingStatusChanged(userId, "", Types.SnapRecordingStatus.SnapRecording_Started.get(),
                FRAME_WIDTH, frameHeight);
    }

    /** Stops the recording at path: deleteRecord drops it, else the file is written and reported ready. */
    @Implementation
    protected static void NativeStopSnapRecording(String userId, boolean deleteRecord) {
        Types.SnapRecordingStatus status = Types.SnapRecordingStatus.SnapRecording_Destroyed_ByUser;
        if (!deleteRecord) {
            int frames = (int) Math.max(1, (SystemClock.uptimeMillis() - recordingSince) * FRAMES_PER_SECOND / 1000);
            try {
                writeMp4(new File(userId), frames);
                status = Types.SnapRecordingStatus.SnapRecording_Ready;
            } catch (IOException e) {
                status = Types.SnapRecordingStatus.SnapRecording_Destroyed_Error;
            }
        }
        engine().SnapRecordingStatusChanged(userId, "", status.get(), FRAME_WIDTH, frameHeight);
    }

    @Implementation
    protected static int NativeGetMaskEngineVersion() {
        return MASK_ENGINE_VERSION;
    }

    /** The model's unpacked folder starts the engine; null stops it. */
    @Implementation
    protected static void NativeInitMaskEngine(String maskaradPath) {
        if (maskaradPath != null) {
            engine().MaskModelInitStatusChanged(new File(maskaradPath).isDirectory());
        }
    }

    @Implementation
    protected static void NativeLoadMask(String path) {
        Types.MaskLoadStatus status = path != null && new File(path).isDirectory()
                ? Types.MaskLoadStatus.MaskLoad_Success : Types.MaskLoadStatus.MaskLoad_Failed;
        engine().MaskLoadStatusChanged(path, status.get());
    }

    /** What the chosen camera sees: a gradient, blue for the front camera, red for the back one. */
    private static int[] frame() {
        int[] pixels = new int[FRAME_WIDTH * frameHeight];
        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < FRAME_WIDTH; x++) {
                int level = 255 * (x + y) / (FRAME_WIDTH + frameHeight);
                pixels[y * FRAME_WIDTH + x] = frontCamera ? Color.rgb(0, level, 255) : Color.rgb(255, level, 0);
            }
        }
        return pixels;
    }

    private static void writeMp4(File file, int frames) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(frame(), FRAME_WIDTH, frameHeight, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        int duration = frames * 1000 / FRAMES_PER_SECOND;
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            box(out, 16, "ftyp");
            out.writeBytes("isom");
            out.writeInt(0);
            box(out, 8 + 108 + 8 + 92, "moov");
            box(out, 108, "mvhd");
            out.write(new byte[12]);
            out.writeInt(1000);
            out.writeInt(duration);
            out.writeInt(0x00010000);
            out.writeShort(0x0100);
            out.write(new byte[10]);
            matrix(out);
            out.write(new byte[24]);
            out.writeInt(2);
            box(out, 8 + 92, "trak");
            box(out, 92, "tkhd");
            out.writeInt(3);
            out.write(new byte[8]);
            out.writeInt(1);
            out.writeInt(0);
            out.writeInt(duration);
            out.write(new byte[16]);
            matrix(out);
            out.writeInt(FRAME_WIDTH << 16);
            out.writeInt(frameHeight << 16);
            box(out, 8 + frames * jpeg.size(), "mdat");
            for (int i = 0; i < frames; i++) {
                jpeg.writeTo(out);
            }
        }
    }

    private static void box(DataOutputStream out, int size, String type) throws IOException {
        out.writeInt(size);
        out.writeBytes(type);
    }

    private static void matrix(DataOutputStream out) throws IOException {
        int[] identity = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : identity) {
            out.writeInt(value);
        }
    }
}
