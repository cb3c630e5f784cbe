/*
 * Hosts a RenderView that shows the camera session and starts rendering when the controller
 * reports that the session is ready. startRender creates the render view lazily, adds it as a
 * child, configures the session with the mirror flags and re-applies the last blur config.
 * stopRender removes the view and detaches it from the session. setMirror either stores the flags
 * until a render view exists or restarts rendering with them. cameraController must be set before
 * the view is attached, as CameraView_ does during construction.
 */
package ru.pelraro.woof.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.webrtc.videoengine.RenderView;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.voip2.Voip2;
import ru.pelraro.woof.util.Logger;

/**
 * Responsible for render VideoSession to it's screen when it's
 * displayed to the user
 *
 */
public class CameraView extends FrameLayout {

    /**
     * Package-private so the generated subclass can inject it.
     */
    CameraController cameraController;

    private RenderView renderView;

    // If mirroring is set before the render view exists, it is applied
    // once the view is available
    boolean mirrorX;
    boolean mirrorY;
    /**
     * Set when mirror flags were stored with no render view; it forces the next setMirror call
     * that finds one to restart rendering even if the flags are unchanged.
     */
    boolean pendingUpdate;

    // Simple flag to deal with rendering state
    boolean rendering;

    private Subscription listenerRegistration;

    private CameraSupportScreen.BlurConfig blurConfig = CameraSupportScreen.DEFAULT_BLUR_CONFIG;

    public CameraView(final Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check keeps a second attach without a detach from subscribing twice.
        if (listenerRegistration == null) {
            listenerRegistration = cameraController.subscribeSessionReady(new CameraController.SessionReadyListener() {
                @Override
                public void onSessionReady() {
                    startRender();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listenerRegistration != null) {
            // Unregistering stops the controller from calling startRender on a view that is off
            // screen.
            listenerRegistration.unregister();
            listenerRegistration = null;
        }
    }

    public final void startRender() {
        // startRender is reached from both the session-ready callback and setMirror, so repeated
        // calls must be no-ops while rendering.
        if (rendering) {
            return;
        }
        if (ensureRenderView()) {
            // A failed earlier start can leave the view added; addView throws
            // IllegalStateException for a child that already has a parent.
            if (renderView.getParent() != null) {
                removeView(renderView);
            }
            addView(renderView);
            renderView.attachedToWindow();

            try {
                cameraController.getCameraSession().configureView(renderView, mirrorX, mirrorY);
                applyBlur(blurConfig);
                // If configureView throws, rendering stays false and the view stays added, so the
                // next call retries from the start.
                rendering = true;
            } catch (Voip2.VoipException e) {
                // rendering stays off
            }

            // Runs even when configuration failed, so the controller still learns the current
            // size.
            cameraController.updateSnapAspectRatio(getWidth(), getHeight());
        }
    }

    public final void stopRender() {
        if (rendering && renderView != null) {
            removeView(renderView);
            renderView.detachedFromWindow();

            try {
                cameraController.getCameraSession().detachView(renderView);
                // On failure rendering stays true, so a later stopRender tries the detach again.
                rendering = false;
            } catch (Voip2.VoipException e) {
                ErrorReporter.report(e);
            }
        }
    }

    private boolean ensureRenderView() {
        if (renderView == null) {
            try {
                renderView = new RenderView(getContext(), false, true);
                renderView.listenForSurfaceTextureEvents(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        Logger.logCamera("CameraView.onSurfaceTextureAvailable surface:{}, w:{}, h:{}",
                                surface, width, height);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                        Logger.logCamera("CameraView.onSurfaceTextureSizeChanged surface:{}, w:{}, h:{}",
                                surface, width, height);
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        Logger.logCamera("CameraView.onSurfaceTextureDestroyed surface:{}", surface);
                        // Returning true lets TextureView release the surface texture itself.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });
            } catch (Voip2.VoipException e) {
                // render view stays unavailable
            }
            // A failed construction leaves renderView null, and startRender then does nothing.
            if (renderView == null) {
                return false;
            }
            ViewGroup.LayoutParams layoutParams;
            layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The render view fills this frame.
            renderView.setLayoutParams(layoutParams);
        }
        return true;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so the controller's snap aspect ratio follows size changes.
        cameraController.updateSnapAspectRatio(getWidth(), getHeight());
    }

    /**
     * Inverts frame in window
     *
     * @return false if renderView is not ready yet,
     *          mirroring would be applied when renderView
     *          is available
     */
    public final boolean setMirror(boolean mirrorX, boolean mirrorY) {
        if (renderView == null) {
            this.mirrorX = mirrorX;
            this.mirrorY = mirrorY;
            pendingUpdate = true;
            return false;
        } else {
            // stopRender does nothing when not rendering, so this call also starts rendering if it
            // had not started yet.
            if (mirrorX != this.mirrorX || mirrorY != this.mirrorY || pendingUpdate) {
                this.mirrorX = mirrorX;
                this.mirrorY = mirrorY;
                pendingUpdate = false;

                stopRender();
                startRender();
            }
            return true;
        }
    }

    final void applyBlur(final CameraSupportScreen.BlurConfig blurConfig) {
        // The last config asked for is kept, and startRender applies it when rendering starts or
        // restarts.
        this.blurConfig = blurConfig;
        if (renderView != null) {
            // Nothing to apply the effect to while the render view is missing
            cameraController.setPostRenderEffect(renderView, blurConfig.value, blurConfig.blurEffect);
        }
    }
}
