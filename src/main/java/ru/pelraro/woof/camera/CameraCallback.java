/*
 * Callbacks through which a camera source reports its lifecycle, preview state, errors, frame
 * metadata and raw frame bytes.
 */
package ru.pelraro.woof.camera;

public interface CameraCallback {
    void onCameraStarted();

    void onCameraStopped();

    void onPreviewReady();

    void onPreviewStopped();

    void onCameraError();

    void onFrameInfo(String tag, int w, int h, int rotation);
    void onFrameData(byte[] data, int offset, int size);
}
