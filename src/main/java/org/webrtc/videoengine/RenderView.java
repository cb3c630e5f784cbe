/*
 * Shows video in a GL texture view whose renderer draws each frame through a native render object
 * registered by handle, with frames throttled to a maximum rate. The handle is guarded by
 * _nativeRenderLock, which both the GL thread in onDrawFrame and the window-event calls take.
 * Attaching to a window or becoming visible calls the native attach; detaching or hiding calls the
 * native detach. While _cleanupResourcesInGLThread is set, the detach runs on the GL thread and
 * the caller blocks until it is done. When nothing can be drawn natively, each frame is just
 * cleared to black, or to transparent when the view is not opaque.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.TextureView;
import android.view.View;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import ru.pelraro.voip2.Voip2;

public class RenderView extends GLTextureView implements GLSurfaceView.Renderer {

    private static String LOG_TAG = "RenderView";
	private final ReentrantLock _nativeRenderLock = new ReentrantLock();
	private boolean _threadPrioritySet;
	private static EGLContext _sharedEGLContext = null;
	/**
	 * Static, so SetMaxRenderFps affects every instance; the default 1000 / 24 is 41 ms after
	 * integer division.
	 */
	private static int _screen_update_period_ms = 1000 / 24;
	private long _prevDrawTimeMs;
	/**
	 * Static and overwritten by each constructor from nativeUseShaders.
	 */
	private static int _glesVersion = 2;
	private volatile long _nativeRender;
	/**
	 * True while native resources still have to be released on the GL thread. It is set on surface
	 * creation, texture destruction and deregistration, and cleared once nativeOnDrawFrame returns
	 * true.
	 */
	private volatile boolean _cleanupResourcesInGLThread = true;
	private boolean _opaque;
	private final boolean _manualControlWindowChangeEvents;
	private boolean _renderingEnabled;
	private int _viewWidth;
	private int _viewHeight;
	private boolean _surfaceCreated;
	private boolean _textureDestroyed;
	private TextureView.SurfaceTextureListener _surfaceTextureListener;
	/**
	 * Null means no attach or detach has been handled yet, so the first call always goes through.
	 */
	private Boolean _attached;

	public void listenForSurfaceTextureEvents(final TextureView.SurfaceTextureListener listener) {
		_surfaceTextureListener = listener;
	}

	/**
	 * Captures whatever EGL context is current on the calling thread; later contexts created by
	 * ContextFactory share with it.
	 */
	private static void SetupSharedEGLContext() {
		_sharedEGLContext = EGL10.class.cast(EGLContext.getEGL()).eglGetCurrentContext();
	}

	private static void ReleaseSharedEGLContext() {
		_sharedEGLContext = null;
	}

	private static class ContextFactory implements GLTextureView.EGLContextFactory {

		/**
		 * EGL attribute key for the client API version, paired with _glesVersion.
		 */
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		@Override
		public EGLContext createContext(final EGL10 egl, final EGLDisplay display, final EGLConfig config) {
			final int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, _glesVersion, EGL10.EGL_NONE};
			EGLContext eglContext = egl.eglCreateContext(display, config, _sharedEGLContext != null ? _sharedEGLContext : EGL10.EGL_NO_CONTEXT,
				attrib_list);
			// If creating a shared context raised an EGL error, sharing is dropped for later
			// contexts as well.
			if (!checkEglError("ContextFactory eglCreateContext", egl)) {
				// Sharing failed, retry with an unshared context
				_sharedEGLContext = null;
				eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
			}

			return eglContext;
		}

		@Override
		public void destroyContext(final EGL10 egl, final EGLDisplay display, final EGLContext context) {
			egl.eglDestroyContext(display, context);
		}

		private static boolean checkEglError(final String prompt, final EGL10 egl) {
			final int error = egl.eglGetError();
			return error == EGL10.EGL_SUCCESS;
		}
	}

	private class ConfigChooser implements GLTextureView.EGLConfigChooser {

		@Override
		public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display) {
			// Opaque views ask for RGB565 without alpha, others for RGBA8888. chooseBestConfig
			// compares the sizes at indices 1, 3, 5 and 7 exactly.
			final int[] attribs = _opaque
				? new int[]{EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0}
				: new int[]{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8};
			final int EGL_OPENGL_ES_BIT = 1;
			final int EGL_OPENGL_ES2_BIT = 4;
			// Loose query: at least 4 bits per colour and a renderable type that matches the GLES
			// version.
			final int[] configSpec = new int[]{
			EGL10.EGL_RED_SIZE, 4,
							EGL10.EGL_GREEN_SIZE, 4,
							EGL10.EGL_BLUE_SIZE, 4,
			EGL10.EGL_RENDERABLE_TYPE,
							_glesVersion == 1 ? EGL_OPENGL_ES_BIT : EGL_OPENGL_ES2_BIT,
							EGL10.EGL_NONE
			};

			final EGLConfig[] configs = findConfigMatch(0, attribs, egl, display, configSpec);

			final EGLConfig eglConfig = chooseBestConfig(display, egl, configs, attribs);
			return eglConfig;
		}


		/**
		 * Returns the first config whose colour and alpha sizes equal the requested ones, or null
		 * if none does.
		 */
		private EGLConfig chooseBestConfig(final EGLDisplay display, final EGL10 egl, final EGLConfig[] configs, final int[] attribs) {
			for (final EGLConfig config : configs) {
				final int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
				final int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
				if ((d >= 0) && (s >= 0)) {
					final int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
					final int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
					final int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
					final int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
					if (r == attribs[1] && g == attribs[3] && b == attribs[5] && a == attribs[7]) {
						return config;
					}
				}
			}
			return null;
		}

		private EGLConfig[] findConfigMatch(final int selectedConfig, final int[] attribs, final EGL10 egl, final EGLDisplay display, final int[] configSpec) {
			final int[] num_config = new int[1];
			// The first call passes no array and only counts the matches; the second call fills an
			// array of that size.
			egl.eglChooseConfig(display, configSpec, null, selectedConfig, num_config);

			final int numConfigs = num_config[0];

			// With no match at all, setup fails with an exception rather than a null config.
			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}

			final EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);

			return configs;
		}

		private int findConfigAttrib(final EGL10 egl, final EGLDisplay display, final EGLConfig config, final int attribute, final int defaultValue) {
			final int[] value = new int[1];
			return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : defaultValue;
		}
	}

	public RenderView(final Context context, final boolean opaque, final boolean manualControlWindowChangeEvents) throws Voip2.VoipException {
		super(context);
		_opaque = opaque;
		_manualControlWindowChangeEvents = manualControlWindowChangeEvents;

		try {
			// An UnsatisfiedLinkError here means the native library is missing, which is reported
			// as a VoipException.
			_glesVersion = nativeUseShaders() ? 2 : 1;
		} catch (final UnsatisfiedLinkError e) {
			throw new Voip2.VoipException("Native library not loaded!");
		}

		super.setEGLContextFactory(new ContextFactory());
		super.setEGLConfigChooser(new ConfigChooser());
		super.setRenderer(this);
		super.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			setPreserveEGLContextOnPause(false);
		}
	}

	@Override
	public void onDrawFrame(final GL10 gl) {

		// Despite its name, this is the time elapsed since the last frame. Example: with a 41 ms
		// period and 10 ms elapsed the thread sleeps 31 ms; elapsed ≤ 0 gives a zero sleep.
		final int timeToNextUpdateMs = (int) (System.currentTimeMillis() - _prevDrawTimeMs);
		if (timeToNextUpdateMs < _screen_update_period_ms) {
			try {
				Thread.sleep(_screen_update_period_ms - (timeToNextUpdateMs <= 0 ? _screen_update_period_ms : timeToNextUpdateMs));
			} catch (final InterruptedException e) { }
		}

		// Raised once, from the GL thread itself, since setThreadPriority without a thread id
		// affects the calling thread.
		if (!_threadPrioritySet) {
			try {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
			} catch (final Exception ignored) { }
			_threadPrioritySet = true;
		}

		_nativeRenderLock.lock();
		try {
			// Native drawing needs a registered handle, rendering enabled and a created surface;
			// otherwise the frame is cleared.
			if (0 != _nativeRender && _renderingEnabled && _surfaceCreated) {
				final boolean cleanupResources = !nativeOnDrawFrame(_nativeRender, _viewWidth, _viewHeight);
				if (_cleanupResourcesInGLThread) {
					_cleanupResourcesInGLThread = cleanupResources;
				}
			} else {
				gl.glViewport(0, 0, _viewWidth, _viewHeight);
				gl.glClearColor(0, 0, 0, _opaque ? 1 : 0);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			}
		} catch (final Throwable ignored) {
		}
		finally {
			_nativeRenderLock.unlock();
		}

		// Stamped after drawing, so the throttle period counts from the end of the previous frame.
		_prevDrawTimeMs = System.currentTimeMillis();
	}

	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		_surfaceCreated = true;
		_cleanupResourcesInGLThread = true;
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		_viewWidth = width;
		_viewHeight = height;
	}

	private native void nativeOnAttachedToWindow(long renderObject);

	private native void nativeOnDetachedFromWindow(long renderObject);

	private native boolean nativeOnDrawFrame(long renderObject, int viewWidth, int viewHeight);

	private native static boolean nativeUseShaders();

	/**
	 * The lock is held across the native call so the handle cannot be deregistered in the middle
	 * of it.
	 */
	private void doAttachNative(final boolean attach) {
		_nativeRenderLock.lock();
		if (0 == _nativeRender) {
			_nativeRenderLock.unlock();
			return;
		}

		if (attach) {
			nativeOnAttachedToWindow(_nativeRender);
		} else {
			nativeOnDetachedFromWindow(_nativeRender);
		}
		_nativeRenderLock.unlock();
	}

	private void attachNativeContext(final boolean attach) {
	    // Visibility and window attach events both land here, so a repeat of the current state
	    // does nothing.
	    if (_attached != null && _attached.booleanValue() == attach) {
	        return;
	    }
		if (attach) {
			doAttachNative(true);
		} else {
			// With no GL-side cleanup pending, the detach runs directly on the calling thread.
			if (!_cleanupResourcesInGLThread) {
				doAttachNative(false);
			} else {
				// Detach has to run on the GL thread; wait for it to finish
				final CountDownLatch cleanupLatch = new CountDownLatch(1);
				// On the GL thread it draws one more frame with the handle, then detaches; the
				// latch holds the caller until this has run.
				queueEvent(new Runnable() {
					@Override
					public void run() {
						if (_cleanupResourcesInGLThread) {
							_nativeRenderLock.lock();
							if (0 != _nativeRender) {
								nativeOnDrawFrame(_nativeRender, _viewWidth, _viewHeight);
							}
							_nativeRenderLock.unlock();
							doAttachNative(false);
						}
						cleanupLatch.countDown();
					}
				});
				try {
					cleanupLatch.await();
				} catch (final Throwable e) {
				}
			}
		}
		// Recorded even when no native object was registered and nothing was called.
		_attached = attach;
	}

    public void windowVisibilityChanged(final int visibility) {
    }

	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);
		attachNativeContext(visibility == View.VISIBLE);
	}

    public void attachedToWindow() {
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachNativeContext(true);
	}

    public void detachedFromWindow() {
    }

	@Override
	protected void onDetachedFromWindow() {
		// Detach comes before the superclass teardown, because the queued cleanup needs the GL
		// thread to process it.
		attachNativeContext(false);
		super.onDetachedFromWindow();
	}

	@Override
	public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int i, final int i2) {
		super.onSurfaceTextureAvailable(surfaceTexture, i, i2);
		// When this texture replaces a destroyed one, the size is also forwarded once through
		// onSurfaceTextureSizeChanged.
		if (_textureDestroyed) {
			super.onSurfaceTextureSizeChanged(surfaceTexture, i, i2);
			_textureDestroyed = false;
		}
		if (_surfaceTextureListener != null) {
			_surfaceTextureListener.onSurfaceTextureAvailable(surfaceTexture, i, i2);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int i, final int i2) {
		super.onSurfaceTextureSizeChanged(surfaceTexture, i, i2);
		if (_surfaceTextureListener != null) {
			_surfaceTextureListener.onSurfaceTextureSizeChanged(surfaceTexture, i, i2);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
		if (_surfaceTextureListener != null) {
			_surfaceTextureListener.onSurfaceTextureDestroyed(surfaceTexture);
		}
		_textureDestroyed = true;
		// A new texture needs the native side to clean up on the GL thread again before detaching.
		_cleanupResourcesInGLThread = true;
		return super.onSurfaceTextureDestroyed(surfaceTexture);
	}

	protected void EnableRendering(final boolean enable) {
		_renderingEnabled = enable;
	}

	protected void RegisterNativeObject(final long renderNative) {
		_nativeRenderLock.lock();
		// Swapped under the lock so that no draw or attach call is using the old handle at that
		// moment.
		_nativeRender = renderNative;
		_nativeRenderLock.unlock();
	}

	protected void DeRegisterNativeObject() {
		_nativeRenderLock.lock();
		_nativeRender = 0;
		// After deregistration, the next detach again goes through the GL-thread path.
		_cleanupResourcesInGLThread = true;
		_nativeRenderLock.unlock();
	}

	protected void SetMaxRenderFps(final int maxRenderFPS) {
		// Non-positive values are ignored. Integer division gives 30 fps → 33 ms; above 1000 fps
		// the period is 0, which turns throttling off.
		if (maxRenderFPS > 0) {
			_screen_update_period_ms = 1000 / maxRenderFPS;
		}
	}
}
