/*
 * Drives tap-to-focus and focus and metering areas on an Android camera. onStart records the
 * camera's current focus mode and switches to continuous-picture focus. onMoveFocus turns a tap,
 * given as fractions of the container size, into a square in the driver's -1000..1000 space
 * through the inverted camera-to-preview matrix, sets it as focus and metering area, runs
 * autofocus, then posts _restoreFocusAfterTouch to clear the areas and return to continuous focus.
 * onStop cancels that runnable and restores the recorded mode. Every parameter read goes through
 * getParametersSafe, and callers skip their work when it yields null.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class FocusControl {

	private final static String LOG_TAG = "vie@cap:focus_control";

	private final static int FOCUS_MODE_LOCKED = 0;
	private final static int FOCUS_MODE_AUTO = 1;
	private final static int FOCUS_MODE_CONTINUOUS_VIDEO = 2;
	private final static int FOCUS_MODE_CONTINUOUS_PICTURE = 3;
	private final static int FOCUS_MODE_MACRO = 4;

    interface FocusListener {
        public void onCameraFocus(final float x, final float y);
    }

	private final FocusListener _listener;
	private final Camera _camera;
	private final Context _context;
	private final boolean _frontFace;
	/**
	 * -1 means no mode has been applied since construction or the last onStop, so the next
	 * setFocusMode call always reaches the camera.
	 */
	private int _focusMode = -1;
	private final Handler _handler;
	private final PointF _focusAtPoint = new PointF();
	private final Matrix _cameraToPreviewMatrix = new Matrix();
	private final Matrix _previewToCameraMatrix = new Matrix();
	private int _rotationAngle = 0;
	private int _containerViewWidth;
	private int _containerViewHeight;
	private String _focusModeAtStart;
	private List<String> _supportedFocusModes;
	private boolean _autoFocusSupported;
	private boolean _started;
	private int _focusAreaWidth;
	/**
	 * Posted once autofocus reports back: 2500 ms after success, 50 ms after failure; it drops the
	 * tap areas and returns to continuous-picture focus.
	 */
	private final Runnable _restoreFocusAfterTouch = new Runnable() {
		@Override
		public void run() {
			_camera.cancelAutoFocus();
			clearFocusAndMetering();
			setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE);
		}
	};

	FocusControl(final FocusListener listener, final Camera camera, final Context context, final boolean frontFace, final Handler handler) {
		_listener = listener;
		_camera = camera;
		_context = context;
		_frontFace = frontFace;
		_handler = handler;

		final Camera.Parameters params = getParametersSafe();

		if (params != null) {
			_supportedFocusModes = params.getSupportedFocusModes();
			// Decides which branch onMoveFocus takes; when params could not be read this stays
			// false and taps only notify the listener.
			_autoFocusSupported = _supportedFocusModes != null && _supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		// Overwritten almost at once by containerSizeChanged below.
		_focusAreaWidth = dp(64);

		containerSizeChanged();
	}

	/**
	 * Any Throwable from getParameters becomes a null result instead of propagating.
	 */
	private Camera.Parameters getParametersSafe() {
		Camera.Parameters params = null;
		try {
			params = _camera.getParameters();
		} catch (final Throwable e) {
			// camera lib throwed exception
		}
		return params;
	}

    void onStart() {
        _started = true;

        final Camera.Parameters params = getParametersSafe();
        if (params != null) {
            _focusModeAtStart = params.getFocusMode();
        }

        // setFocusMode ignores a request for the mode already applied, which is why onStop resets
        // _focusMode to -1.
        setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    void onStop() {
        _focusMode = -1;
        _started = false;

        // Removes a pending restore so it cannot touch the camera after stop.
        _handler.removeCallbacks(_restoreFocusAfterTouch);
        _camera.cancelAutoFocus();
        clearFocusAndMetering();

        final Camera.Parameters params = getParametersSafe();
        if (params != null) {
            params.setFocusMode(_focusModeAtStart);
            VideoCapture.setCameraParametersSafe(_camera, params);
        }
    }

	/**
	 * x and y are fractions of the container size; returns true only when an autofocus request was
	 * actually issued.
	 */
	boolean onMoveFocus(final float x, final float y) {
		_focusAtPoint.set(x, y);
		if (!_autoFocusSupported) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					// Reads the shared _focusAtPoint when the runnable runs, so a newer tap before
					// then reports the newer point.
					_listener.onCameraFocus(_focusAtPoint.x, _focusAtPoint.y);
				}
			});
		} else {
			final Camera.Parameters parameters = getParametersSafe();

			if (parameters != null) {
				// Example: with a 1080x1920 container and x = y = 0.5 the tap is at pixel (540,
				// 960).
				final Rect tapRect = getTapArea((int) (_containerViewWidth * x), (int) (_containerViewHeight * y));

				final List<Camera.Area> areas = new ArrayList<Camera.Area>(1);

				areas.add(new Camera.Area(tapRect, 1));

				// Areas are set only where the driver supports at least one of that kind.
				if (parameters.getMaxNumFocusAreas() > 0) {
					parameters.setFocusAreas(areas);
				}
				if (parameters.getMaxNumMeteringAreas() > 0) {
					parameters.setMeteringAreas(areas);
				}

				try {
					_camera.setParameters(parameters);
				} catch (final Exception e) {
					// just ignore
				}

				// Cancels the previous tap's restore so it does not cut into this autofocus run.
				_handler.removeCallbacks(_restoreFocusAfterTouch);

				setFocusMode(FOCUS_MODE_AUTO);

				_camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(final boolean success, final Camera cam) {
                        // Callbacks that arrive after onStop are ignored.
                        if (_started) {
							_handler.postDelayed(_restoreFocusAfterTouch, success ? 2500 : 50);
							_listener.onCameraFocus(_focusAtPoint.x, _focusAtPoint.y);
                        }
					}
				});

				return true;
			}
		}
		return false;
	}

	/**
	 * Maps the internal code to a Camera.Parameters mode name, with unknown codes falling to
	 * macro. _focusMode is updated only if the camera lists the mode and setParameters succeeds,
	 * so an unsupported or failed request is tried again on the next call.
	 */
	private void setFocusMode(final int mode) {
		if (_focusMode != mode && _camera != null) {
			final String modeName;
			switch (mode) {
				case FOCUS_MODE_CONTINUOUS_PICTURE:
					modeName = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
					break;
				case FOCUS_MODE_AUTO:
					modeName = Camera.Parameters.FOCUS_MODE_AUTO;
					break;
				case FOCUS_MODE_CONTINUOUS_VIDEO:
					modeName = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
					break;
				case FOCUS_MODE_LOCKED:
					modeName = Camera.Parameters.FOCUS_MODE_FIXED;
					break;
				default:
					modeName = Camera.Parameters.FOCUS_MODE_MACRO;
					break;
			}

			final Camera.Parameters params = this.getParametersSafe();

			if (params != null) {
				// If camera is opened first time just read
				if (_supportedFocusModes == null) {
					_supportedFocusModes = params.getSupportedFocusModes();
				}

				if (_supportedFocusModes != null && _supportedFocusModes.contains(modeName)) {
					params.setFocusMode(modeName);
					try {
						_camera.setParameters(params);
						_focusMode = mode;
					} catch (final Exception e) {
						// mode stays unchanged
					}
				}
			}
		}
	}

	int dp(final int dp) {
		// Converts dp to pixels with rounding; density 2.0 and 32 dp give 64.5, truncated to 64.
		return (int) (_context.getResources().getDisplayMetrics().density * dp + 0.5);
	}

	/**
	 * Nulls only the area lists the driver supports, and calls setParameters only when at least
	 * one was changed.
	 */
	private void clearFocusAndMetering() {
		final Camera.Parameters params = getParametersSafe();

		if (params != null) {
			boolean update = false;

			if (params.getMaxNumFocusAreas() > 0) {
				params.setFocusAreas(null);
				update = true;
			}

			if (params.getMaxNumMeteringAreas() > 0) {
				params.setMeteringAreas(null);
				update = true;
			}

			if (update) {
				try {
					_camera.setParameters(params);
				} catch (final Exception e) {
					// ignore error
				}
			}
		}
	}

	/**
	 * Maps container pixels to driver coordinates and builds a square of side _focusAreaWidth
	 * centred there. It is shifted, not shrunk, to stay inside -1000..1000; w and h are the right
	 * and bottom edges. Example: width 216 and mapped point (-950, 0) give l = -1058, so x = -1000
	 * and w = -784.
	 */
	private Rect getTapArea(int x, int y) {

		final float pts[] = new float[] { x, y };

		// Rebuilt on each tap so the latest rotation and container size apply.
		calculatePreviewToCameraMatrix();

		_previewToCameraMatrix.mapPoints(pts);

		final int l = (int) pts[0] - _focusAreaWidth / 2;
		final int t = (int) pts[1] - _focusAreaWidth / 2;
		final int r = l + _focusAreaWidth;
		final int b = t + _focusAreaWidth;

		x = l;
		y = t;
		int w = r;
		int h = b;

		if (x < -1000) {
			w = _focusAreaWidth - 1000;
			x = -1000;

		}
		if (w > 1000) {
			x = 1000 - _focusAreaWidth;
			w = 1000;
		}
		if (y < -1000) {
			h = _focusAreaWidth - 1000;
			y = -1000;
		}
		if (h > 1000) {
			y = 1000 - _focusAreaWidth;
			h = 1000;
		}

		final Rect result = new Rect(x, y, w, h);

		return result;
	}

	/**
	 * Uses the default display size. The focus area is 20% of the shorter side, for example
	 * 1080x1920 gives 216, with dp(32) when that comes to zero.
	 */
	void containerSizeChanged() {
		final Display display = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		final Point displaySize = new Point();
		display.getSize(displaySize);

		_containerViewWidth = displaySize.x;
		_containerViewHeight = displaySize.y;

		_focusAreaWidth = (int) (Math.min(_containerViewWidth, _containerViewHeight) * 0.2f);
		if (_focusAreaWidth == 0) {
			_focusAreaWidth = dp(32);
		}
	}

	/**
	 * Only stored; it takes effect the next time a matrix is calculated.
	 */
	void onRotated(final int angle) {
		_rotationAngle = angle;
	}

	/**
	 * Order matters: mirror, rotate, scale the 2000-unit range to the container, then move the
	 * origin to its centre. Example: driver (1000, 1000), no mirror, angle 0, 1080x1920 container
	 * gives (540, 960) after scaling and (1080, 1920) after translating.
	 */
	private void calculateCameraToPreviewMatrix() {
		_cameraToPreviewMatrix.reset();

		// Need mirror for front camera.
		_cameraToPreviewMatrix.setScale(_frontFace ? -1 : 1, 1);

		_cameraToPreviewMatrix.postRotate(_rotationAngle);

		// Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
		// UI coordinates range from (0, 0) to container WxH.
		_cameraToPreviewMatrix.postScale(_containerViewWidth / 2000f, _containerViewHeight / 2000f);
		_cameraToPreviewMatrix.postTranslate(_containerViewWidth / 2f, _containerViewHeight / 2f);
	}

	private void calculatePreviewToCameraMatrix() {
		calculateCameraToPreviewMatrix();
		// The inverse maps container pixels back to driver coordinates.
		_cameraToPreviewMatrix.invert(_previewToCameraMatrix);
	}

	/**
	 * Recomputed on every call; returns the internal instance, so later calculations change what
	 * the caller holds.
	 */
	public Matrix getCameraToPreviewMatrix() {
		calculateCameraToPreviewMatrix();
		return _cameraToPreviewMatrix;
	}
}
