package ru.pelraro.woof.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 22 and 28: the camera (the VoIP engine, here its stand-in) takes a still image and records a
 * snap into a file. The still comes as RGB 565, which only native graphics can copy into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraControllerTest {
    private final BlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object[]> snaps = new LinkedBlockingQueue<>();

    private CameraHelper startCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ru.pelraro.debug.AppSettings.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraHelper camera = CameraHelper.getInstance(app);
        camera.getCameraSession().subscribe(new NoOpCameraListener() {
            @Override
            public void onFrameData(byte[] data, int width, int height) {
                frames.add(new Object[] {data, width, height});
            }

            @Override
            public void onFrameInfo(String path, int status, int width, int height) {
                snaps.add(new Object[] {path, status});
            }
        });
        return camera;
    }

    /** The engine's answers reach the listeners through the main looper. */
    private static Object[] next(BlockingQueue<Object[]> queue) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        Object[] item = null;
        while (item == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            item = queue.poll(20, TimeUnit.MILLISECONDS);
        }
        return item;
    }

    @Test
    public void stillCaptureGivesAnRgb565Frame() throws Exception {
        startCamera().takePhoto();

        Object[] frame = next(frames);
        Bitmap still = Bitmap.createBitmap((Integer) frame[1], (Integer) frame[2], Bitmap.Config.RGB_565);
        still.copyPixelsFromBuffer(ByteBuffer.wrap((byte[]) frame[0]));
        assertEquals(still.getByteCount(), ((byte[]) frame[0]).length);
    }

    @Test
    public void snapRecordingGivesAFile() throws Exception {
        CameraRecorder recorder = startCamera().getCameraSession();

        recorder.startRecording();
        assertEquals(CameraController.SnapStatusCodes.snapStatus1, next(snaps)[1]);
        recorder.stopRecording(false);
        Object[] saved = next(snaps);
        assertEquals(CameraController.SnapStatusCodes.snapStatus6, saved[1]);
        File snap = new File((String) saved[0]);
        assertTrue(snap.length() > 0);
    }
}
