package org.webrtc.videoengine;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras the VoIP engine captures from, and what their drivers support.
 */
public class VideoCaptureDeviceInfoAndroid {

    /** One camera as the native engine knows it. */
    public static class AndroidVideoCaptureDevice {
        public int index;
        public boolean frontCamera;
        public int cameraOrientation;
        public String deviceUniqueName;
        /** The native capture object that frames and errors of this camera go to. */
        public long nativeCapture;
        /** The preview sizes the driver reported when the camera last started. */
        public final List<CaptureCapabilityAndroid> supportedModes = new ArrayList<>();
    }

    /** Keeps the preview sizes and the highest frame rate the camera's parameters offer. */
    public static void updateSupportedMode(AndroidVideoCaptureDevice device, Camera.Parameters parameters) {
        int maxFps = 0;
        List<Integer> rates = parameters.getSupportedPreviewFrameRates();
        if (rates != null) {
            for (int rate : rates) {
                maxFps = Math.max(maxFps, rate);
            }
        }
        device.supportedModes.clear();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                CaptureCapabilityAndroid mode = new CaptureCapabilityAndroid();
                mode.width = size.width;
                mode.height = size.height;
                mode.maxFPS = maxFps;
                device.supportedModes.add(mode);
            }
        }
    }

    /**
     * The narrowest supported preview fps range (in fps * 1000) that holds fps, or an empty array
     * when none does.
     */
    public static int[] getIntervalForFps(Camera.Parameters parameters, int fps) {
        int[] best = new int[0];
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges != null) {
            int wanted = fps * 1000;
            for (int[] range : ranges) {
                int min = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
                int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
                if (min <= wanted && wanted <= max && (best.length == 0 || max - min < best[1] - best[0])) {
                    best = new int[]{min, max};
                }
            }
        }
        return best;
    }
}
