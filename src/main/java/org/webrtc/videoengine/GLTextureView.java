package org.webrtc.videoengine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.TextureView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * What GLSurfaceView does, on a TextureView: a GL thread that owns an EGL context, draws with a
 * GLSurfaceView.Renderer into the view's SurfaceTexture and runs the events queued to it.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "GLTextureView";

    public interface EGLContextFactory {
        EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config);

        void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
    }

    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
    }

    private final Object lock = new Object();
    private final ArrayList<Runnable> events = new ArrayList<>();
    private GLSurfaceView.Renderer renderer;
    private EGLContextFactory contextFactory;
    private EGLConfigChooser configChooser;
    private GLThread glThread;

    // Guarded by lock.
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean renderRequested = true;
    private boolean preserveEGLContextOnPause;
    private SurfaceTexture surfaceTexture;
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean sizeChanged;
    private boolean hasEglSurface;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextFactory(EGLContextFactory factory) {
        contextFactory = factory;
    }

    public void setEGLConfigChooser(EGLConfigChooser chooser) {
        configChooser = chooser;
    }

    /** Starts the GL thread; the factory and chooser must be set before. */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        glThread = new GLThread();
        glThread.start();
    }

    public void setRenderMode(int renderMode) {
        synchronized (lock) {
            this.renderMode = renderMode;
            lock.notifyAll();
        }
    }

    public void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    /** Whether the EGL context outlives the view's surface. */
    public void setPreserveEGLContextOnPause(boolean preserve) {
        synchronized (lock) {
            preserveEGLContextOnPause = preserve;
        }
    }

    /** Runs the event on the GL thread, after the events queued before it. */
    public void queueEvent(Runnable event) {
        synchronized (lock) {
            events.add(event);
            lock.notifyAll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (renderer != null && (glThread == null || !glThread.isAlive())) {
            glThread = new GLThread();
            glThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        GLThread thread = glThread;
        if (thread != null) {
            thread.exit();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            surfaceTexture = surface;
            surfaceWidth = width;
            surfaceHeight = height;
            sizeChanged = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            surfaceWidth = width;
            surfaceHeight = height;
            sizeChanged = true;
            lock.notifyAll();
        }
    }

    /** Waits until the GL thread has let go of the surface, so the view may release it. */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (lock) {
            surfaceTexture = null;
            lock.notifyAll();
            while (hasEglSurface && glThread != null && glThread.isAlive()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private final class GLThread extends Thread {
        private boolean exiting;
        private EGL10 egl;
        private EGLDisplay display;
        private EGLConfig config;
        private EGLContext context;
        private EGLSurface eglSurface;
        private SurfaceTexture drawnTexture;
        /** A texture that no window surface could be made for; it is not tried again. */
        private SurfaceTexture failedTexture;

        GLThread() {
            super("GLTextureView");
        }

        void exit() {
            synchronized (lock) {
                exiting = true;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            try {
                loop();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                releaseSurface();
                releaseContext();
            }
        }

        private void loop() throws InterruptedException {
            while (true) {
                Runnable event = null;
                SurfaceTexture texture;
                boolean changed;
                int width;
                int height;
                synchronized (lock) {
                    while (true) {
                        if (exiting) {
                            return;
                        }
                        if (!events.isEmpty()) {
                            event = events.remove(0);
                            break;
                        }
                        if (drawnTexture != null && surfaceTexture != drawnTexture) {
                            break;
                        }
                        if (surfaceTexture != null && surfaceTexture != failedTexture && surfaceWidth > 0 && surfaceHeight > 0
                                && (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || renderRequested || sizeChanged)) {
                            renderRequested = false;
                            break;
                        }
                        lock.wait();
                    }
                    texture = surfaceTexture;
                    changed = sizeChanged;
                    if (event == null) {
                        sizeChanged = false;
                    }
                    width = surfaceWidth;
                    height = surfaceHeight;
                }
                if (event != null) {
                    event.run();
                    continue;
                }
                if (drawnTexture != null && texture != drawnTexture) {
                    releaseSurface();
                    boolean keepContext;
                    synchronized (lock) {
                        keepContext = preserveEGLContextOnPause;
                    }
                    if (!keepContext) {
                        releaseContext();
                    }
                    continue;
                }
                boolean created = false;
                if (eglSurface == null) {
                    if (!createSurface(texture)) {
                        failedTexture = texture;
                        continue;
                    }
                    created = true;
                }
                GL10 gl = (GL10) context.getGL();
                if (created) {
                    renderer.onSurfaceCreated(gl, config);
                }
                if (created || changed) {
                    renderer.onSurfaceChanged(gl, width, height);
                }
                renderer.onDrawFrame(gl);
                if (!egl.eglSwapBuffers(display, eglSurface)) {
                    Log.w(TAG, "eglSwapBuffers failed: " + egl.eglGetError());
                }
            }
        }

        private boolean createSurface(SurfaceTexture texture) {
            if (context == null) {
                egl = (EGL10) EGLContext.getEGL();
                display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                egl.eglInitialize(display, new int[2]);
                config = configChooser.chooseConfig(egl, display);
                context = contextFactory.createContext(egl, display, config);
                if (context == null || context == EGL10.EGL_NO_CONTEXT) {
                    Log.e(TAG, "createContext failed: " + egl.eglGetError());
                    context = null;
                    return false;
                }
            }
            eglSurface = egl.eglCreateWindowSurface(display, config, texture, null);
            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE
                    || !egl.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
                Log.e(TAG, "creating the window surface failed: " + egl.eglGetError());
                eglSurface = null;
                return false;
            }
            drawnTexture = texture;
            synchronized (lock) {
                hasEglSurface = true;
            }
            return true;
        }

        private void releaseSurface() {
            if (eglSurface != null) {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(display, eglSurface);
                eglSurface = null;
            }
            drawnTexture = null;
            synchronized (lock) {
                hasEglSurface = false;
                lock.notifyAll();
            }
        }

        private void releaseContext() {
            if (context != null) {
                contextFactory.destroyContext(egl, display, context);
                egl.eglTerminate(display);
                context = null;
            }
        }
    }
}
