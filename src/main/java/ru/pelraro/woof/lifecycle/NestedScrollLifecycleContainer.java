package ru.pelraro.woof.lifecycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A container that can be dragged: a nested scroll of a child (onScrolledBy) or a touch move it
 * intercepts (shouldInterceptDrag) may start a drag, and the release ends it (handleFlingEnd).
 */
public class NestedScrollLifecycleContainer extends LifecycleContainer {

    /** What the container is doing with the current gesture. */
    public static final class DragMode {
        public static final int NONE = 0, HORIZONTAL = 1, VERTICAL = 2, ANIMATING = 3;

        private DragMode() {
        }
    }

    /** The axis along which a released gesture was flung, if any. */
    public enum FlingDirection {
        NONE, HORIZONTAL, VERTICAL;

        public boolean isHorizontalFling() {
            return this == HORIZONTAL;
        }

        public boolean isVerticalFling() {
            return this == VERTICAL;
        }
    }

    /** Where the last touch event of the gesture was. */
    protected float lastX;
    protected float lastY;

    private int dragging = DragMode.NONE;
    private int nestedX;
    private int nestedY;
    private boolean intercepting;
    private VelocityTracker velocityTracker;
    private View overridingDelegate;
    private final GestureDetector tapDetector;

    public NestedScrollLifecycleContainer(Context context) {
        this(context, null);
    }

    public NestedScrollLifecycleContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLifecycleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (dragging == DragMode.NONE) {
                    onSingleTap(e);
                }
                return false;
            }
        });
    }

    public final int getDragging() {
        return dragging;
    }

    public void setDragging(int dragMode) {
        dragging = dragMode;
    }

    /** Distances a child has scrolled past its own content since the nested scroll began. */
    protected final int getNestedX() {
        return nestedX;
    }

    protected final int getNestedY() {
        return nestedY;
    }

    /**
     * Sends the touches of the current gesture (up to its end) to delegate instead of this
     * container's children.
     */
    public void setOverridingDelegate(View delegate) {
        overridingDelegate = delegate;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (overridingDelegate != null) {
            boolean result = overridingDelegate.dispatchTouchEvent(ev);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                overridingDelegate = null;
            }
            return result;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            velocityTracker = VelocityTracker.obtain();
            intercepting = false;
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                intercepting = dragging == DragMode.ANIMATING;
                break;
            case MotionEvent.ACTION_MOVE:
                intercepting = dragging == DragMode.ANIMATING || pastSlop(ev) && shouldInterceptDrag(ev);
                break;
            default:
                break;
        }
        return intercepting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging != DragMode.ANIMATING && pastSlop(ev)) {
                    shouldInterceptDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != DragMode.ANIMATING && !handleFlingEnd(ev, getFlingDirection())) {
                    resetDragging();
                }
                intercepting = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** A drag is under way, or the finger has gone the touch slop from where the gesture was last handled (at first its DOWN). */
    private boolean pastSlop(MotionEvent ev) {
        return dragging != DragMode.NONE
                || Math.hypot(ev.getX() - lastX, ev.getY() - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private FlingDirection getFlingDirection() {
        if (velocityTracker == null) {
            return FlingDirection.NONE;
        }
        velocityTracker.computeCurrentVelocity(1000);
        float vx = Math.abs(velocityTracker.getXVelocity());
        float vy = Math.abs(velocityTracker.getYVelocity());
        int minVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        if (vx > minVelocity && vx > vy) {
            return FlingDirection.HORIZONTAL;
        } else if (vy > minVelocity && vy > vx) {
            return FlingDirection.VERTICAL;
        }
        return FlingDirection.NONE;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return dragging != DragMode.ANIMATING;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        nestedX = 0;
        nestedY = 0;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        nestedX += dxUnconsumed;
        nestedY += dyUnconsumed;
        onScrolledBy(target, dxUnconsumed, dyUnconsumed);
    }

    /** A child scrolled (dx, dy) past its own content. */
    protected void onScrolledBy(View target, int dx, int dy) {
    }

    /**
     * Called for each move of a gesture; true makes this container take the gesture over from its
     * children.
     */
    protected boolean shouldInterceptDrag(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        return false;
    }

    /** The gesture this container took over has ended; true when it has settled it itself. */
    protected boolean handleFlingEnd(MotionEvent event, FlingDirection direction) {
        return false;
    }

    /** Drops the current drag. */
    protected void resetDragging() {
        setDragging(DragMode.NONE);
    }

    /** A tap that was no drag. */
    protected void onSingleTap(MotionEvent e) {
    }
}
