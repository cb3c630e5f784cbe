/*
 * Hosts a PagerEngine as a view that pages by horizontal drags. Both a child's nested horizontal
 * scrolls and intercepted drags feed offsets into the engine. When a gesture ends, the offset is
 * animated either to the neighbouring page or back to rest. The engine reads this view's width,
 * adds pages as full-size children and asks it to resync child lifecycle states, which it answers
 * through computeLifecycleState.
 */
package ru.pelraro.woof.pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewGroupCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.lifecycle.LifecycleState;
import ru.pelraro.woof.lifecycle.NestedScrollLifecycleContainer;

public class SwipePageContainerView extends NestedScrollLifecycleContainer {
    /**
     * Reused by dragBy on every call to hold the visible part of this view.
     */
    private Rect rect = new Rect();

    public SwipePageContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwipePageContainerView(Context context) {
        this(context, null);
    }

    public SwipePageContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public <T> void setConfig(PagerConfig<T> config) {
        // Replaces any earlier configuration; the pages get their positions at the next layout.
        pager.setConfig(config);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pages and the data source are released before the superclass handles the detach.
        pager.release();
        super.onDetachedFromWindow();
    }

    /**
     * Exposed publicly; its adapter methods route the engine's view requests to this container.
     */
    final public PagerEngine pager = new PagerEngine() {
        @Override
        final int getMeasuredWidth() {
            return SwipePageContainerView.this.getMeasuredWidth();
        }

        @Override
        final Context getContext() {
            return SwipePageContainerView.this.getContext();
        }

        @Override
        final void addView(View v) {
            // Pages fill the container; their horizontal placement comes only from the
            // translationX the engine sets.
            SwipePageContainerView.this.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        final void removeView(View v) {
            SwipePageContainerView.this.removeView(v);
        }

        @Override
        final void requestLayout() {
            SwipePageContainerView.this.requestLayout();
        }

        @Override
        final void syncChildState() {
            SwipePageContainerView.this.syncChildState();
        }
    };

    @Override
    protected final LifecycleState resolveChildState(View child, LifecycleState parentState) {
        return pager.computeLifecycleState(child, parentState);
    }

    //=== Layouting pages ===

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the superclass lays out the children, so page translations and edges follow
        // the new width.
        pager.updateOffset(left, right);
    }

    //=== Handle horizontal scrolling ===

    @Override
    protected final void onScrolledBy(View child, int x, int y) {
        // The values follow ViewCompat's scroll axes: 1 is horizontal, 2 is vertical and 0 is
        // none. A combined value of 3 falls to default and is ignored.
        switch (ViewGroupCompat.getNestedScrollAxes(this)) {
            case 0:
            case 2: {
                setDragging(DragMode.NONE);
                break;
            }

            case 1: {
                //Сдвигаемся
                boolean shifted = pager.shiftBy(-x);
                // x is negated because a positive scroll x, with the finger moving left, must
                // lower the offset toward the next page.
                if (shifted) {
                    // Once the pager moves, the child's nested scroll is stopped and a synthetic
                    // ACTION_CANCEL goes through this view, so the child drops the gesture before
                    // horizontal dragging starts.
                    ViewCompat.stopNestedScroll(child);
                    final long uptime = SystemClock.uptimeMillis();
                    final MotionEvent emulatedEvent = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    dispatchTouchEvent(emulatedEvent);
                    // Returns the obtained event to MotionEvent's pool.
                    emulatedEvent.recycle();
                    setDragging(DragMode.HORIZONTAL);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected boolean shouldInterceptDrag(MotionEvent ev) {
        // lastX holds the previous event's x, so the pager moves by the finger's travel since
        // then.
        if (dragBy(ev.getX() - lastX)) {
            setDragging(DragMode.HORIZONTAL);
        }

        lastX = ev.getX();

        // Returns true whether or not the pager moved.
        return true;
    }

    /// возвращает true, если вью сдвинулась
    protected final boolean dragBy(float deltaX) {
        getLocalVisibleRect(rect);

        // Example: 450 of 900 pixels visible gives a scale of 0.5, so a 40 pixel finger move
        // shifts the pages by 20 pixels.
        float scale = (float) (rect.right - rect.left) / getMeasuredWidth();
        return pager.shiftBy(scale * deltaX);
    }

    //=== Smooth Fling ===

    @Override
    protected boolean handleFlingEnd(MotionEvent ev, FlingDirection direction) {
        final int viewWidth = getMeasuredWidth();

        final float distance;

        final long duration;

        final float currentOffset = pager.offset;
        final float absCurrentOffset = Math.abs(currentOffset);

        // Commits to the neighbouring page on a horizontal fling or once the drag passes a third
        // of the width (integer division); otherwise it settles back to 0.
        if (direction.isHorizontalFling() || absCurrentOffset >= viewWidth / 3) {
            // Example: width 900 and offset -400 pass the 300 threshold, so the offset animates to
            // -900 over (500 * 250 / 900) = 138 ms. At offset 0 a horizontal fling has sign 0 and
            // animates to 0 for 250 ms.
            duration = Math.abs((long) ((viewWidth - absCurrentOffset) * 250 / viewWidth));
            distance = Math.signum(currentOffset) * viewWidth;
        } else {
            // Example: offset -200 returns to 0 over 200 * 250 / 900 = 55 ms.
            duration = Math.abs((long) (absCurrentOffset * 250 / viewWidth));
            distance = 0;
        }

        animateTo(currentOffset, distance, duration);

        return true;
    }

    public final void animateTo(final float from, final float to, final long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to)
                .setDuration(duration);

        // Frames pass unscaled increments to pager.shiftBy, not absolute values. Clamping and page
        // rotation therefore apply on every frame.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float lastValue = from;

            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // Example: going from -400 to -900 at width 900, the offset passes -600, the
                // rotation adds 900, and the remaining increments carry it from about 300 down to
                // 0.
                pager.shiftBy((Float) animation.getAnimatedValue() - lastValue);
                lastValue = (Float) animation.getAnimatedValue();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Snaps the offset to exactly 0 even when clamping held the animation short, then
                // ends dragging.
                pager.setDelta(0);
                setDragging(DragMode.NONE);
            }
        });
        animator.start();
    }
}
