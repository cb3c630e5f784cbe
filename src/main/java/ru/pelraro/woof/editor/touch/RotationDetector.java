/*
 * Detects a two-finger rotation from the MotionEvent stream fed to onTouchEvent and reports it to
 * an OnRotationGestureListener. Start, previous and current coordinates live in parallel arrays
 * indexed by pointer id, with a bitmask of which ids are down; ACTION_DOWN and the end events
 * reset all of it. A rotation begins when at least two pointers are down, one moves past the touch
 * slop and the listener accepts, which pins an active and a second pointer. getRotation gives the
 * angle change of the line between those two pointers, in degrees within [-180, 180].
 */
package ru.pelraro.woof.editor.touch;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.Arrays;

import ru.pelraro.util.ErrorReporter;

public final class RotationDetector {
    private final OnRotationGestureListener listener;

    public interface OnRotationGestureListener {
        boolean onRotate(RotationDetector detector);

        boolean onRotateBegin(RotationDetector detector);

        void onRotateEnd(RotationDetector detector);
    }

    // Current mode
    private boolean rotating;

    /**
     * Pointer from ACTION_DOWN, replaced by another down pointer if it lifts while others remain.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Partner pointer, set only when a rotation begins, and replaced by a third down pointer if it
     * lifts.
     */
    private int secondPointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Position where each pointer id went down, indexed by id; null until the first pointer is
     * recorded.
     */
    private float[] startX;
    private float[] startY;

    /**
     * Written only at pointer down and cleared on lift or reset, so getRotation measures from the
     * down positions.
     */
    private float[] prevX;
    private float[] prevY;
    private float[] currentX;
    private float[] currentY;

    /**
     * Bit (1 << id) is set while that pointer id is down.
     */
    private int pointerMask;
    private final int touchSlop;


    public RotationDetector(Context context, OnRotationGestureListener listener) {
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Scaled to pixels for this display, and compared squared with the squared distance moved.
        touchSlop = configuration.getScaledTouchSlop();
    }

    public final void onTouchEvent(final MotionEvent ev) {
        final int action = ev.getActionMasked();
        final int pointerIndex = ev.getActionIndex();

        // A new gesture starts from a clean state, dropping anything left from an earlier one.
        if (action == MotionEvent.ACTION_DOWN) {
            rotating = false;
            cancel();
        }


        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Log.d("GESTURE", "MotionEvent.ACTION_DOWN");

                final float touchX = ev.getX();
                final float touchY = ev.getY();
                final int pointerId = ev.getPointerId(0);

                recordDownPoint(touchX, touchY, pointerId);

                // The first finger becomes the active pointer; the second is chosen only when a
                // rotation begins.
                activePointerId = pointerId;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int pointerId = ev.getPointerId(pointerIndex);
                Log.d("GESTURE", "MotionEvent.ACTION_POINTER_DOWN id = " + pointerId);
                recordDownPoint(ev.getX(pointerIndex), ev.getY(pointerIndex), pointerId);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Current positions are refreshed before any check, so both the slop test and
                // getRotation see this event.
                updatePositions(ev);

                if (rotating) {
                    Log.d("GESTURE", "MotionEvent.ACTION_MOVE mInProgress");
                    // Positions are saved again only when the listener reports that it consumed
                    // the step.
                    if (listener.onRotate(this)) {
                        savePrevMotion(ev);
                    }
                } else {
                    final int pointerCount = ev.getPointerCount();
                    Log.d("GESTURE", "MotionEvent.ACTION_MOVE initial, pointerCount = " + pointerCount);
                    if (pointerCount >= 2) {
                        // Start rotating if the pointer has moved more than our touch slop distance.
                        for (int i = 0; i < pointerCount; i++) {
                            final int pointerId = ev.getPointerId(i);
                            boolean hasMoved = false;
                            if (isPointerDown(pointerId)) {
                                final float dx = currentX[pointerId] - startX[pointerId];
                                final float dy = currentY[pointerId] - startY[pointerId];
                                // Squared distances avoid a square root: with a slop of 8 px, a
                                // move of dx = 6, dy = 6 gives 72 > 64, which counts as moved.
                                hasMoved = dx * dx + dy * dy > touchSlop * touchSlop;
                            }
                            if (hasMoved) {
                                // The active pointer can start a rotation only if a second pointer
                                // is already pinned.
                                if (pointerId == activePointerId && secondPointerId != MotionEvent.INVALID_POINTER_ID && !rotating) {
                                    Log.d("GESTURE", "onRotateBegin with mActivePointerId");
                                    rotating = listener.onRotateBegin(this);
                                    break;
                                }
                                // Any other pointer that moves first becomes the second pointer,
                                // but only if the listener accepts the start.
                                if (pointerId != activePointerId && secondPointerId == MotionEvent.INVALID_POINTER_ID) {
                                    Log.d("GESTURE", "onRotateBegin with mSecondPointerId");
                                    rotating = listener.onRotateBegin(this);
                                    if (rotating) {
                                        secondPointerId = pointerId;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerId = ev.getPointerId(pointerIndex);
                // Lifting the second pointer hands its role to another down pointer when there is
                // one, so the rotation continues.
                if (pointerId == secondPointerId) {
                    Log.d("GESTURE", "MotionEvent.ACTION_POINTER_UP mSecondPointerId id = " + pointerId);
                    final int count = ev.getPointerCount();
                    boolean isThirdPointerDown = false;
                    for (int i = 0; i < count; i++) {
                        final int id = ev.getPointerId(i);
                        if (id == activePointerId || id == secondPointerId || !isPointerDown(id)) {
                            continue;
                        }
                        isThirdPointerDown = true;
                        secondPointerId = id;
                        break;
                    }
                    // With no spare pointer, the second role is cleared and the listener is told
                    // the rotation ended.
                    if (!isThirdPointerDown) {
                        Log.d("GESTURE", "onRotateEnd");
                        secondPointerId = MotionEvent.INVALID_POINTER_ID;
                        listener.onRotateEnd(this);
                        rotating = false;
                    }
                } else {
                    Log.d("GESTURE", "MotionEvent.ACTION_POINTER_UP non secondary pointer id = " + pointerId);
                    // The event count still includes the lifting pointer, so 2 or fewer means at
                    // most one finger stays and the rotation ends.
                    if (ev.getPointerCount() <= 2) {
                        Log.d("GESTURE", "onRotateEnd");
                        secondPointerId = MotionEvent.INVALID_POINTER_ID;
                        listener.onRotateEnd(this);
                        rotating = false;
                    }
                    // A lifting active pointer is replaced by another down pointer that is not the
                    // second one.
                    if (pointerId == activePointerId) {
                        for (int i = 0; i < ev.getPointerCount(); i++) {
                            final int id = ev.getPointerId(i);
                            if (id != pointerId && id != secondPointerId && isPointerDown(id)) {
                                activePointerId = id;
                                break;
                            }
                        }
                    }
                }
                // The lifted id's slots and mask bit are cleared, so a reused id starts fresh.
                if (startX != null && pointerId < startX.length) {
                    startX[pointerId] = 0;
                    startY[pointerId] = 0;
                    currentX[pointerId] = 0;
                    currentY[pointerId] = 0;
                    prevX[pointerId] = 0;
                    prevY[pointerId] = 0;
                    pointerMask &= ~(1 << pointerId);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                Log.d("GESTURE", "MotionEvent.ACTION_UP or MotionEvent.ACTION_CANCEL");
                // onRotateEnd is called on every up or cancel, whether or not a rotation had
                // begun.
                listener.onRotateEnd(this);
                rotating = false;
                cancel();
                break;
            }
        }
    }

    // Grows the per-pointer arrays so that pointerId is a valid index
    private void ensureCapacity(int pointerId) {
        if (startX == null || startX.length <= pointerId) {
            // Grows to exactly pointerId + 1 and copies the old values; from length 2, id 3 gives
            // length 4.
            float[] nsX = new float[pointerId + 1];
            float[] nsY = new float[pointerId + 1];
            float[] ncX = new float[pointerId + 1];
            float[] ncY = new float[pointerId + 1];
            float[] npX = new float[pointerId + 1];
            float[] npY = new float[pointerId + 1];
            if (startX != null) {
                System.arraycopy(startX, 0, nsX, 0, startX.length);
                System.arraycopy(startY, 0, nsY, 0, startY.length);
                System.arraycopy(currentX, 0, ncX, 0, currentX.length);
                System.arraycopy(currentY, 0, ncY, 0, currentY.length);
                System.arraycopy(prevX, 0, npX, 0, prevX.length);
                System.arraycopy(prevY, 0, npY, 0, prevY.length);
            }
            startX = nsX;
            startY = nsY;
            currentX = ncX;
            currentY = ncY;
            prevX = npX;
            prevY = npY;
        }
    }

    /**
     * Sets start, previous and current to the same point, so a new pointer has moved 0 from its
     * start.
     */
    private void recordDownPoint(final float x, final float y, final int pointerId) {
        ensureCapacity(pointerId);

        final float[] sx = startX, cx = currentX;
        final float[] px = prevX;

        px[pointerId] = x;
        cx[pointerId] = x;
        sx[pointerId] = x;

        final float[] sy = startY, cy = currentY;
        final float[] py = prevY;

        py[pointerId] = y;
        cy[pointerId] = y;
        sy[pointerId] = y;

        pointerMask |= 1 << pointerId;
    }

    private void savePrevMotion(final MotionEvent event) {
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            final int pointerId = event.getPointerId(i);
            ensureCapacity(pointerId);
            final float x = event.getX(i);
            final float y = event.getY(i);
            Log.d("GESTURE", "savePrevMotion: x = " + x + " y = " + y + " pointerId = " + pointerId);
            currentX[pointerId] = x;
            currentY[pointerId] = y;
        }
    }

    private void updatePositions(final MotionEvent event) {
        // Called on every move, so each tracked id holds its latest position from the event.
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            final int pointerId = event.getPointerId(i);
            ensureCapacity(pointerId);
            final float x = event.getX(i);
            final float y = event.getY(i);
            currentX[pointerId] = x;
            currentY[pointerId] = y;
        }
    }

    /**
     * The arrays stay allocated but are zeroed, so later ids reuse them.
     */
    private void cancel() {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        secondPointerId = MotionEvent.INVALID_POINTER_ID;
        if (startX != null) {
            Arrays.fill(startX, 0);
            Arrays.fill(startY, 0);
            Arrays.fill(currentX, 0);
            Arrays.fill(currentY, 0);
            Arrays.fill(prevX, 0);
            Arrays.fill(prevY, 0);
            pointerMask = 0;
        }
    }

    private boolean isPointerDown(int pointerId) {
        return (pointerMask & (1 << pointerId)) != 0;
    }

    public final float getRotation() {
        // Each guard returns 0, so a listener gets no rotation rather than an index error from an
        // invalid id.
        if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
            Log.d("GESTURE", "don't have mActivePointerId, probably lost some events");
            return 0f;
        }
        if (secondPointerId == MotionEvent.INVALID_POINTER_ID) {
            ErrorReporter.report(new IllegalStateException("mSecondPointerId == INVALID_POINTER"));
            return 0f;
        }
        if (activePointerId == secondPointerId) {
            ErrorReporter.report(new IllegalStateException("mActivePointerId == mSecondPointerId"));
            return 0f;
        }
        float prevX2 = prevX[activePointerId] - prevX[secondPointerId], prevY2 = prevY[activePointerId] - prevY[secondPointerId];
        float curX2 = currentX[activePointerId] - currentX[secondPointerId], curY2 = currentY[activePointerId] - currentY[secondPointerId];

        Log.d("GESTURE", "prev " + prevX2 + " - " + prevY2 + " curr " + curX2 + " - " + curY2);

        // Example: a down line along (1, 0) has angle 0 and a current line along (0, 1) has angle
        // 90, so rotation is 0 - 90 = -90 degrees. A raw difference of 270 is folded to -90 by the
        // checks below.
        float rotation = (float) Math.toDegrees(Math.atan2(prevY2, prevX2) - Math.atan2(curY2, curX2)) % 360;
        if (rotation < -180.f) {
            rotation += 360.0f;
        }

        if (rotation > 180.f) {
            rotation -= 360.0f;
        }

        return rotation;
    }

    /**
     * Default listener: it accepts every rotation start, and onRotate returns false, so positions
     * are not saved again after each step.
     */
    public static class RotationListener implements OnRotationGestureListener {

        @Override
        public boolean onRotate(RotationDetector detector) {
            return false;
        }

        @Override
        public boolean onRotateBegin(RotationDetector detector) {
            return true;
        }

        @Override
        public void onRotateEnd(RotationDetector detector) {
            // Intentionally empty
        }
    }
}
