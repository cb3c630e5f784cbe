package org.webrtc.videoengine;

/**
 * The capture mode asked of the camera: preview size and frame rate.
 */
public class CaptureCapabilityAndroid {
    public int width;
    public int height;
    public int maxFPS;
}
