/*
 * Gives every CameraCallback method an empty body, plus an empty onSnapSaved, so a subclass can
 * override only the events it cares about and ignore the others.
 */
package ru.pelraro.woof.camera;

public class NoOpCameraListener implements CameraCallback {

    @Override
    public void onCameraStarted() {
    }

    @Override
    public void onCameraStopped() {
    }

    @Override
    public void onCameraError() {
    }

    @Override
    public void onFrameData(byte[] data, int dataSize, int imageFormat) {
    }

    @Override
    public void onFrameInfo(String type, int width, int height, int imageWidth) {
    }

    public void onSnapSaved(String path, int engineErrorCode, int error) {
    }

    @Override
    public void onPreviewReady() {
    }

    @Override
    public void onPreviewStopped() {
    }
}
