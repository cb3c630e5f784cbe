/*
 * Tracks a camera preview SurfaceView and the device's orientation, and reports a screen rotation
 * and surface lifecycle events to a SurfaceEventsCallback. setParentFrame, on the UI thread,
 * builds the surface, its holder callback and an orientation listener and adds the surface to a
 * parent frame; a null frame takes them down again. Raw sensor angles come in through
 * MyOrientationEventListener and are throttled to one update per 33 ms, with a trailing recheck
 * posted on the Handler given to setContext, so setContext must run before orientation events
 * arrive. updateCameraSurfaceRotation decides whether to notify, using flags that layout,
 * surfaceChanged and surfaceDestroyed set or clear.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class SurfaceEventsHandler {
  private static String LOG_TAG = "vie@cap:surfaceHandler";
  /**
   * Sentinel for the rotation and angle fields; _rotationCheckProc tests against a literal -1, so
   * the two must stay equal.
   */
  private static int kUnitialized = -1;
  
  //parameters
  private final SurfaceEventsCallback callback;
  /**
   * Volatile because surface callbacks and layout passes set it; while true, the next
   * auto-rotation update reports even an unchanged rotation.
   */
  private volatile boolean _uiRotated = true;
  private int _screenRotation = kUnitialized;
  private int _sensorAngle = kUnitialized;
  private int _nearestSensorAngle = kUnitialized;
  private boolean _activityRotationEnabled = true;
  /**
   * With system auto rotation off, only the first update after reset, stop or surface destruction
   * maps the sensor angle to a rotation.
   */
  private boolean _rotateOnceToBindNativeCameraOrientation = true;  // notify to rotate preview surface to native camera orientation

  //misc
  private Handler _handler;
  /**
   * Uptime of the last angle processed at once, used by the 33 ms throttle; the delayed recheck
   * does not update it.
   */
  private long _deviceAnglePrevMs;
  /**
   * Cached result of the system auto-rotation check; null means not read yet, and surfaceDestroyed
   * clears it so the setting is read again.
   */
  private Boolean _systemAutoRotationEnabled;
  private Display _display;  // used to determine device orientation
 
  //camera and camera surface
  private CameraSurface _cameraSurface;
  private SurfaceHolder _cameraSurfaceHolder;
  private volatile boolean _cameraSurfaceCreated;
  private WeakReference<Context> _context;
  private WeakReference<ViewGroup> _parentFrameRef;
  private MyOrientationEventListener _orientationListener;
  
  SurfaceEventsHandler(SurfaceEventsCallback callback) {
      this.callback = callback;
  }
  
  void setContext(Handler handler) {
      this._handler = handler;
  }
  
  /**
   * Each non-null parentFrame call builds a fresh surface, listener and holder callback; the null
   * path clears every child of the stored parent and disables the listener.
   */
  void setParentFrame(Context context, boolean rotationEnabled, ViewGroup parentFrame) {
    if (!UiThread())
        throw new RuntimeException("Must be called in Ui thread context only!");
    if (_context != null)
        _context.clear();
    _context = new WeakReference<Context>(context);

    if (parentFrame != null) {
      _orientationListener = new MyOrientationEventListener(_context.get());
      _parentFrameRef = new WeakReference<ViewGroup>(parentFrame);
      _cameraSurface = new CameraSurface(_context.get());
      insertCameraSurfaceIntoParent(parentFrame, true);
      _cameraSurfaceHolder = _cameraSurface.getHolder();
      _cameraSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      _cameraSurfaceHolder.addCallback(_surfaceTextureListener);
    }
    else {
      if (_parentFrameRef != null) {
        // Must run before _cameraSurface is nulled below, because insertCameraSurfaceIntoParent
        // does nothing once the surface is null.
        insertCameraSurfaceIntoParent(_parentFrameRef.get(), false);
        _parentFrameRef.clear();
      }
      _parentFrameRef = null;
      _cameraSurface = null;
      if (_orientationListener != null)
        _orientationListener.disable();
      _orientationListener = null;
    }
    _activityRotationEnabled = rotationEnabled;
  }

  private void insertCameraSurfaceIntoParent(ViewGroup parent, boolean add) {
    if (parent != null && _cameraSurface != null) {
      if (add)
        parent.addView(_cameraSurface);
      else
        parent.removeAllViews();
    }
  }
  
  /**
   * Unlike stopListenOrientationEvents, this drops the cached display and sets _uiRotated back to
   * true, but leaves _sensorAngle and the listener as they are.
   */
  void reset() {
    _display = null;
    _uiRotated = true;
    _screenRotation = kUnitialized;
    _nearestSensorAngle = kUnitialized;
    _activityRotationEnabled = true;
    _rotateOnceToBindNativeCameraOrientation = true;
  }
  
  void startListenOrientationEvents() {
    if (_orientationListener != null) {
      _orientationListener.enable();
    }
    // Feeds the current display orientation through the same throttled path, so the callback gets
    // a rotation before the sensor reports.
    onOrientationChanged(getDefaultDisplayOrientation());
  }
  
  /**
   * Returns 360 minus the display rotation in degrees, so ROTATION_90 gives 270 and ROTATION_0
   * gives 360, not 0; it returns -1 once the context is collected.
   */
  private int getDefaultDisplayOrientation() {
      if (_context.get() == null) {
          return kUnitialized;
      }
      int rotation = ((WindowManager) _context.get().getSystemService(
              Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
      int degrees = 0;
      switch (rotation) {
          case Surface.ROTATION_0:
              degrees = 0;
              break;
          case Surface.ROTATION_90:
              degrees = 90;
              break;
          case Surface.ROTATION_180:
              degrees = 180;
              break;
          case Surface.ROTATION_270:
              degrees = 270;
              break;
      }
      degrees = 360 - degrees;
      return degrees;
  }

  void stopListenOrientationEvents() {
    if (_orientationListener != null) {
      _orientationListener.disable();
    }
    _screenRotation = kUnitialized;
    _sensorAngle = kUnitialized;
    _nearestSensorAngle = kUnitialized;
    _rotateOnceToBindNativeCameraOrientation = true;
  }

  final SurfaceHolder getSurfaceHolder() {
    return _cameraSurfaceHolder;
  }

  final boolean cameraSurfaceCreated() {
    return _cameraSurfaceCreated;
  }
  
  static boolean UiThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }
  
  /**
   * Within 33 ms of the last processed angle, it keeps only the newest angle and reschedules one
   * trailing check; e.g. events at 0, 10 and 20 ms process the 0 ms angle at once and the 20 ms
   * angle at about 53 ms.
   */
  private void onOrientationChanged(int angle) {
    long uptimeMs = SystemClock.uptimeMillis();
    if (uptimeMs - _deviceAnglePrevMs < 33) {
      _sensorAngle = angle;
      scheduleProc(_rotationCheckProc, 33);
    }
    else {
      _deviceAnglePrevMs = uptimeMs;
      updateCameraSurfaceRotation(angle);
    }
  }
  
  private final Runnable _rotationCheckProc = new Runnable() {
    @Override
    public void run() {
      // Skips the -1 that stop, surface destruction or an unknown orientation leave behind.
      if (_sensorAngle != -1)
        updateCameraSurfaceRotation(_sensorAngle);
    }
  };

  private void scheduleProc(Runnable proc, int delayMs) {
    unscheduleProc(proc);
    _handler.postDelayed(proc, delayMs);
  }

  private void unscheduleProc(Runnable proc) {
    _handler.removeCallbacks(proc);
  }

  /**
   * With system auto rotation on, the display rotation decides the reported screenRotation;
   * otherwise the passed angle does, once, to bind the native camera orientation.
   */
  private void updateCameraSurfaceRotation(int sensorAngle) {
    // Without auto rotation and once the bind flag is cleared, rotate stays false and nothing is
    // reported.
    int screenRotation = 0; 
    boolean rotate = false;
    if (_display == null) {
        WindowManager wm = (WindowManager) _context.get()
                .getSystemService(Context.WINDOW_SERVICE); 
        _display = wm.getDefaultDisplay();
    }
    int rotation = _display.getRotation();
    if (isSystemAutoRotationEnabled()) {
      // ROTATION_90 maps to 270 and ROTATION_270 to 90; both 0 and 180 map to 0.
      switch (rotation) {
        case Surface.ROTATION_90:
          screenRotation = 270;
          break;
        case Surface.ROTATION_270:
          screenRotation = 90;
          break;
        default:
          screenRotation = 0;
      }
      // Example: last reported 0, display turns to ROTATION_90, so screenRotation is 270, which
      // differs, and a notification follows.
      rotate = _uiRotated || screenRotation != _screenRotation;
    }
    else if (_rotateOnceToBindNativeCameraOrientation) {
        // Only 90 and 270 from VideoCapture.nearestAngle are kept below; any other result becomes
        // 0.
        int nearestAngle = VideoCapture.nearestAngle(sensorAngle);
        if (nearestAngle != _nearestSensorAngle) {
          rotate = true;
          switch (nearestAngle) {
            case 90:
              screenRotation = 90;
              break;
            case 270:
              screenRotation = 270;
              break;
            default:
              screenRotation = 0;
          }
          // Stores the mapped rotation, so a later bind notifies only if the mapped value changes;
          // surfaceDestroyed does not clear this field.
          _nearestSensorAngle = screenRotation;
        }
        // Cleared even when nothing was reported, so later sensor angles are ignored until a
        // reset, stop or surface destruction sets the flag again.
        _rotateOnceToBindNativeCameraOrientation = false;
        sensorAngle = rotation;
    }

      if (rotate) {
        _screenRotation = screenRotation;
        _uiRotated = false;
        if ( callback != null ) {
            callback.cameraSurfaceOrientationChanged(_screenRotation);
        }
      }
  }
  
  /**
   * Disabled activity rotation returns false without caching; otherwise ACCELEROMETER_ROTATION is
   * read once and counts only when present, nonzero and the listener can detect orientation.
   */
  private boolean isSystemAutoRotationEnabled() {
    if (!_activityRotationEnabled) {
      return false;
    }
    if (_systemAutoRotationEnabled != null) {
      return _systemAutoRotationEnabled.booleanValue();
    }
    int isSysRotationEnabled = android.provider.Settings.System.getInt(
    _context.get().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1);
    _systemAutoRotationEnabled =  isSysRotationEnabled != -1 
        && isSysRotationEnabled != 0 
        && _orientationListener != null 
        && _orientationListener.canDetectOrientation();
    return _systemAutoRotationEnabled.booleanValue();
  }

  private final SurfaceHolder.Callback _surfaceTextureListener = new SurfaceHolder.Callback() {
    
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            _cameraSurfaceCreated = true;
            callback.surfaceReady();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            // Forces the next auto-rotation update to report again, even at the same rotation.
            _uiRotated = true;
            callback.cameraSurfaceChanged();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            _cameraSurfaceCreated = false;
            // Unlike reset, this leaves _uiRotated false; it also cancels any pending recheck so
            // no update runs against a destroyed surface.
            _uiRotated = false;
            _screenRotation = kUnitialized;
            _sensorAngle = kUnitialized;
            _systemAutoRotationEnabled = null;
            _rotateOnceToBindNativeCameraOrientation = true;
            unscheduleProc(_rotationCheckProc);
            callback.surfaceDestroyed();
        }
  };

// camera surface
private class CameraSurface extends SurfaceView {

  private CameraSurface(Context context) {
    super(context);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Every layout pass marks the UI as rotated, so the next update reports again.
    _uiRotated = true;
  }
}

/**
 * Forwards each angle, 0 to 359 or ORIENTATION_UNKNOWN (-1) when the device lies flat, to the
 * outer instance's throttled handler.
 */
class MyOrientationEventListener extends OrientationEventListener {
    
    MyOrientationEventListener(Context context) {
        super(context);
    }
  
  @Override
  public void onOrientationChanged(int angle) {
   SurfaceEventsHandler.this.onOrientationChanged(angle);
  }
}

	interface SurfaceEventsCallback {
	    void cameraSurfaceChanged();
	    void cameraSurfaceOrientationChanged(int screenRotation);
	    void surfaceDestroyed();
	    void surfaceReady();
   }
}
