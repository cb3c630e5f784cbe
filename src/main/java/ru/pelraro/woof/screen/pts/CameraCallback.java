/*
 * Relays camera session events to the overlay's recorder. A stopped preview starts a new recording
 * if none is running. A frame result with status snapStatus6, or a direct onSnapSaved call, hands
 * the saved file to the overlay for sending. A stopped camera commits the recording.
 */
package ru.pelraro.woof.screen.pts;

import android.text.TextUtils;

import ru.pelraro.woof.camera.CameraController;
import ru.pelraro.woof.camera.NoOpCameraListener;

final class CameraCallback extends NoOpCameraListener {
    final SnapVideoOverlay.CameraRecorder recorder;

    CameraCallback(final SnapVideoOverlay.CameraRecorder recorder) {
        this.recorder = recorder;
    }

    @Override public final void onPreviewStopped() {
        if (!recorder.recording) {
            recorder.startRecording();
        }
    }

    @Override public final void onFrameInfo(final String path, final int mResult, final int width, final int height) {
        if (mResult == CameraController.SnapStatusCodes.snapStatus6) {
            onSnapSaved(path, width, height);
        } else if (mResult == CameraController.SnapStatusCodes.snapStatus5) {
        }
    }

    @Override
    public final void onSnapSaved(final String path, final int width, final int height) {
        // Release keeps this listener registered while a send is pending; if the file arrives
        // after release, the listener is dropped here.
        if (!recorder.started) {
            recorder.unregisterCameraListener();
        }
        recorder.pendingSend = false;
        if (!TextUtils.isEmpty(path)) {
            recorder.overlay.sendSnap(path, width, height);
        }
    }

    @Override public final void onCameraStopped() {
        recorder.commitRecording();
    }
}
