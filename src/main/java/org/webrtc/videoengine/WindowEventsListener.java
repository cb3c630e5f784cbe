/*
 * Turns touch events on registered Views into native mouse-style calls that carry a native handle.
 * StartObservingViewEvents installs a touch listener on each new view that passes every event
 * first to a ScaleGestureDetector, then to a GestureDetector; one pair of detectors is built
 * lazily and shared by all views. Their callbacks call native methods with the most recently
 * touched view and view-local coordinates, and a release the GestureDetector does not consume
 * yields a plain mouse up. Destroy and setNativeHandler change the handle under a lock. The zoom
 * factor builds up across pinch gestures and is clamped to 0.1 to 5.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

class WindowEventsListener {
    private static final String LOG_TAG = "[event_listener]";
    
    /**
     * Passed to every native call; Destroy sets it to 0.
     */
    private long _nativeHandler;
    private Context _workingContext;
    private final ReentrantLock _nativeLock = new ReentrantLock();
    /**
     * Set on each touch; because the detectors are shared, every callback reports the view touched
     * last.
     */
    private View _selectedView;
    private GestureDetector _gestureDetector;
    private ScaleGestureDetector _scaleGestureDetector;
    private List <View> _observableViews = new ArrayList <View> ();
    private Map<View, OnTouchListener> _userTouchListener = new HashMap<View, OnTouchListener>();
    private Handler _handler;
    /**
     * Running zoom product, never reset, so a new pinch continues from the previous level.
     */
    private float _scaleFactor = 1.0f;

    protected WindowEventsListener(Context context, long nativeHandler) {
        this._workingContext = context;
        this._nativeHandler = nativeHandler;
        // GestureDetector posts its timed callbacks, such as long press and tap confirmation, to
        // the main looper.
        this._handler  = new Handler(Looper.getMainLooper());
    }
    
    protected static WindowEventsListener Create(Context context, long nativeHandler) {
        return new WindowEventsListener(context, nativeHandler);
    }
    
    /**
     * Only zeroes the handle; views keep their touch listeners until StopObservingViewEvents.
     */
    protected void Destroy() {
        _nativeLock.lock();
        _nativeHandler = 0;
        _nativeLock.unlock();
    }
    
    protected void setNativeHandler(long handler) {
         _nativeLock.lock();
         _nativeHandler = handler;
         _nativeLock.unlock();
    }
    
    protected void StartObservingViewEvents(View view) {
        // A view already registered is ignored, so it never gets a second listener.
        if (_observableViews.indexOf(view) == -1) {
            // Gives the calling thread a Looper before the detectors are built.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            if (_gestureDetector == null) {
                _gestureDetector  = new GestureDetector(_workingContext, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(final MotionEvent event) {
                        // Returning true from onDown makes GestureDetector keep tracking the rest
                        // of the gesture.
                        nativeOnMouseDown(_nativeHandler, _selectedView, 
                                event.getX(), event.getY());
                        return true;
                    }
    
                    @Override
                    public void onLongPress(final MotionEvent event) {
                        nativeOnMouseLongPress(_nativeHandler, _selectedView, 
                                event.getX(), event.getY());
    
                    }
    
                    @Override
                    public boolean onDoubleTap(final MotionEvent event) {
                        nativeOnMouseDblClick(_nativeHandler, _selectedView, 
                                event.getX(), event.getY());
                        // Returning false from the double tap callback lets the touch listener
                        // send a plain mouse up for the release.
                        return false;
                    }
    
                    @Override
                    public boolean onSingleTapUp(final MotionEvent event) {
                        // Returning true tells the touch listener the release was handled, so no
                        // second mouse up is sent for a single tap.
                        nativeOnMouseUp(_nativeHandler, _selectedView, 
                                event.getX(), event.getY());
                        return true;
                    }
                    
                    @Override
                    public boolean onSingleTapConfirmed(final MotionEvent event) {
                        // Runs only after the double-tap timeout passes with no second tap, so the
                        // click arrives after the mouse up.
                        nativeOnMouseClick(_nativeHandler, _selectedView, 
                                event.getX(), event.getY());
                        return false;
                    }
                    
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            final float distanceX, final float distanceY) {
                        // Reports only the current position e2; the scroll distances are unused.
                        nativeOnMouseMoved(_nativeHandler, _selectedView, 
                                e2.getX(), e2.getY());
    
                        return false;
                    }
                    
                }, _handler);

            }
            if (_scaleGestureDetector == null) {
                _scaleGestureDetector = new ScaleGestureDetector(_workingContext, 
                        new ScaleGestureDetector.OnScaleGestureListener() {
                    float _prevDistance;
                    float _startZoomX;
                    float _startZoomY;
                    
                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                    }
                    
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        _startZoomX = detector.getFocusX();
                        _startZoomY = detector.getFocusY();
                        // Ends any press with a mouse up at the pinch focus, and zeroing
                        // _prevDistance makes the first onScale only record a baseline span.
                        nativeOnMouseUp(_nativeHandler, _selectedView, 
                                _startZoomX, _startZoomY);
                        _prevDistance = 0;
                        return true;
                    }
                    
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        boolean inProgress = detector.isInProgress();
                        if (inProgress) {
                            float currentDistance = detector.getCurrentSpan();
                            if (_prevDistance == 0f) {
                                _prevDistance = currentDistance;
                                // Returning false leaves the detector's baseline span unchanged,
                                // so the next getScaleFactor covers both steps.
                                return false;
                            }
                            float _scaleFactorLocal = detector.getScaleFactor();
                            // Direction is only the sign of the span change, ±5; an unchanged span
                            // gives -5.
                            float direction = ((currentDistance - _prevDistance) > 0) ? 5f : -5f;
                            _scaleFactor *= _scaleFactorLocal;
                            // Example: 4.0 × 1.5 = 6.0, clamped to 5.0; 0.12 × 0.5 = 0.06, raised
                            // to 0.1.
                            _scaleFactor = Math.max(0.1f, Math.min(_scaleFactor, 5.0f));
    
                            nativeOnMouseOnZoom(_nativeHandler, _selectedView,
                                    _startZoomX, _startZoomY, direction, _scaleFactor);
                            _prevDistance = currentDistance;
                        }
                       return true;
                    }
                });
            }
            view.setOnTouchListener(new OnTouchListener() {
                
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    _selectedView = view;
                    boolean resulted = false;
                    // The scale detector sees every event, and its result does not change what
                    // this listener returns.
                    _scaleGestureDetector.onTouchEvent(event);
                    // Masking with 255 strips the pointer index, so this is true only for
                    // ACTION_UP.
                    boolean upPressed  = (event.getAction() & 255) == 1; 
                    resulted = _gestureDetector.onTouchEvent(event);
                    // A release after a drag is not consumed, because onScroll and fling handling
                    // do not claim it, so a mouse up is sent here; a single tap's release is
                    // already covered by onSingleTapUp.
                    if (upPressed && !resulted) {
                        //up pressed without additional processing
                        nativeOnMouseUp(_nativeHandler, _selectedView, event.getX(), event.getY());
                    }
                    return resulted;
                }
            });
            _observableViews.add(view);
        }
    }
    
    /**
     * Removes the view's listener but keeps the shared detectors for other and later views.
     */
    protected void StopObservingViewEvents(View view) {
        if (_observableViews.indexOf(view) != -1) {
            view.setOnTouchListener(null);
            _observableViews.remove(view);
        }  
    }
    
    /**
     * Each native call receives the handle as read when the callback ran, with coordinates
     * relative to the touched view.
     */
    protected native void nativeOnMouseDown(long nativeHandler, View selectedView, float x, float y);
    protected native void nativeOnMouseClick(long nativeHandler, View selectedView, float x, float y);
    protected native void nativeOnMouseDblClick(long nativeHandler, View selectedView, float x, float y);
    protected native void nativeOnMouseUp(long nativeHandler, View selectedView, float x, float y);
    protected native void nativeOnMouseLongPress(long nativeHandler, View selectedView, float x, float y);
    protected native void nativeOnMouseMoved(long nativeHandler, View selectedView, float x, float y);
    protected native void nativeOnMouseOnZoom(long nativeHandler, View selectedView, float startX, float startY, 
            float direction, float scaleFactor);
}
