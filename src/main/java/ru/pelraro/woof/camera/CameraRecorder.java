/*
 * Drives recording and preview for one CameraController. start begins a call, and startRecording
 * and stopRecording bracket a snap recording whose timestamped path is kept between the two calls.
 * configureView and detachView add or remove a TextureView as a video window. The snaps folder is
 * read once from the controller's snapDirPath at construction and must be non-null.
 * toggleFrontCamera flips the controller's front-camera flag only while outgoing video is started.
 */
package ru.pelraro.woof.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.TextureView;

import com.google.common.base.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Date;

import life.o.R;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.event.listener.SynchronizedListenerList;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.voip2.Types;
import ru.pelraro.voip2.Voip2;

public final class CameraRecorder {

    final Broadcaster<CameraCallback> listeners = new SynchronizedListenerList<CameraCallback>(CameraCallback.class);
    private final CameraController cameraController;
    private final String snapsFolderName;
    /**
     * Path of the recording in progress, or null when there is none; set by startRecording and
     * cleared by stopRecording.
     */
    private String currentRecordingPath;
    /**
     * Side in pixels of the square focus bitmap, read once from R.dimen.focus_size.
     */
    private final int focusSize;

    private Context context;

    public CameraRecorder(final Context context,
                          final CameraController cameraController) {
        this.context = context;
        this.focusSize = context.getResources().getDimensionPixelSize(R.dimen.focus_size);
        this.cameraController = Preconditions.checkNotNull(cameraController, "cameraController == null");
        // Both checks throw at construction, so a controller without snapDirPath cannot be used.
        // The reference is kept, so a later reassignment of snapDirPath is not seen here.
        this.snapsFolderName = Preconditions.checkNotNull(this.cameraController.snapDirPath, "snapsFolderName == null");
    }

    public Subscription subscribe(final CameraCallback listener) {
        // no effect
        (new Object[1])[0] = listener;
        return listeners.subscribe(listener);
    }

    /**
     * Synchronized like configureView and detachView, so these three methods do not interleave on
     * one recorder; the result is always true.
     */
    public synchronized boolean start() {
        cameraController.startCall("demo@app.example", "@maskarad");
        return true;
    }

    public void startRecording() {
        if (snapsFolderName == null) {
            ErrorReporter.report(new RuntimeException("Snaps folder not ready!"));
        } else {
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss");
            final String timeStamp = formatter.format(new Date());
            // The file goes inside the snaps folder, for example
            // <folder>/yyyy.MM.dd_HH.mm.ss_.mp4. Two starts within one second give the same path.
            currentRecordingPath  = snapsFolderName + java.io.File.separator + timeStamp + "_" + ".mp4";
            cameraController.startSnapRecording(currentRecordingPath, true, false);
        }
    }

    /**
     * Does nothing if no recording is in progress. Clearing the path makes a second stop a no-op.
     */
    public void stopRecording(boolean makePreview) {
        if (currentRecordingPath != null) {
            cameraController.stopSnapRecording(currentRecordingPath, makePreview);
            currentRecordingPath = null;
        }
    }

    /**
     * Only acts while outgoing video is started: the flag is flipped first and the new value
     * passed to switchCamera. In any other state nothing changes and false is returned.
     */
    public boolean toggleFrontCamera() {
        boolean success = false;
        if (cameraController.outgoingVideoState == CameraController.VideoState.videoStarted) {
            cameraController.frontCamera = !cameraController.frontCamera;
            cameraController.switchCamera(cameraController.frontCamera);
            success = true;
        }
        return success;
    }

    public synchronized void configureView(final TextureView textureView, boolean circleMode, boolean enableFocus) {
        // A circle preview needs a non-opaque view, so the area outside the rounded preview is not
        // drawn as a solid fill.
        textureView.setOpaque(!circleMode);
        final Voip2.WindowSettings windowSettings = new Voip2.WindowSettings();
        // Minimum and maximum detached areas are set to the same value, 4.77% of the view area.
        // For a 1080x1920 view: 2073600 * 0.0477 = 98910.72, truncated to 98910. A view not yet
        // laid out has width or height 0 and gives 0.
        windowSettings._detachedStreamMaxArea = windowSettings._detachedStreamMinArea = (int)(textureView.getWidth() * textureView.getHeight() * 0.0477);
        windowSettings._previewSelfieMode = true;
        windowSettings._previewSolo = true;
        windowSettings._previewIsButton = false;
        windowSettings._previewDisable = false;
        windowSettings._previewRounded = windowSettings._previewSelfieIsRounded = circleMode;
        if (enableFocus) {
            Drawable faceDrawable = ContextCompat.getDrawable(context, R.drawable.focus_point);
            if (faceDrawable != null) {
                // The drawable is rendered into a square bitmap of side focusSize. If the drawable
                // is missing, neither a focus image nor a curve is set.
                Bitmap faceBitmap = Bitmap.createBitmap(focusSize, focusSize,
                        Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(faceBitmap);
                faceDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                faceDrawable.draw(canvas);

                windowSettings._cameraFocusEffectContext._image = faceBitmap;
                windowSettings._cameraFocusEffectContext._curveLen = 0;
                // Fills the curve with alpha = 1 + 0.3 * cos(6.3 * t) for t stepping by 0.02 from
                // 0 towards 1, roughly 50 values: 1.3 at t = 0, about 0.7 near t = 0.5, and back
                // near 1.3 at the end. _curveLen ends as the number of values written.
                final float step = 0.02f;
                for (float t = 0f; t < 1.0f; t+=step) {
                    // 6.3 is close to one full cosine period, so Math.cos(6.3) is about 1.0
                    float r = 0.3f * (float)Math.cos(6.3f*t);
                    float alpha = 1 + r;
                    windowSettings._cameraFocusEffectContext._curve[windowSettings._cameraFocusEffectContext._curveLen++] = alpha;
                }
            }
        }
        // The window is added before the layout type is set for the same view.
        cameraController.addVideoWindow(textureView, windowSettings);
        cameraController.setVideoLayoutType(textureView, Types.LayoutType.LayoutType_One);
    }

    public synchronized void detachView(TextureView textureView) {
        cameraController.removeVideoWindow(textureView);
    }

}
