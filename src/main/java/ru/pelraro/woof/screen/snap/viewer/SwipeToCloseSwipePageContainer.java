/*
 * Adds drag-down-to-close to a page container. shouldInterceptDrag splits each move into
 * horizontal paging through dragBy or a vertical offset that translates the view. handleFlingEnd
 * then either animates the view down its full height and calls closeListener, or springs it back
 * to zero. lastRawY and dragOffsetY carry the gesture between the two and are reset when it ends.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.pelraro.woof.lifecycle.NestedScrollLifecycleContainer;
import ru.pelraro.woof.pager.SwipePageContainerView;
import ru.pelraro.woof.util.CallbackHolder;

public class SwipeToCloseSwipePageContainer extends SwipePageContainerView {

    /**
     * Starts as CallbackHolder's default rather than null, so a close before setOnCloseListener
     * still has a target.
     */
    CloseListener closeListener = CallbackHolder.getDefault(CloseListener.class);
    private float lastRawY;
    private float dragOffsetY;

    public SwipeToCloseSwipePageContainer(final Context context) {
        this(context, null);
    }

    public SwipeToCloseSwipePageContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToCloseSwipePageContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean shouldInterceptDrag(final MotionEvent event) {
        final float dx = event.getX() - lastX;
        // Zero means no earlier point in this gesture, so the first move yields a dy of zero;
        // handleFlingEnd resets it.
        if (lastRawY == 0) {
            lastRawY = event.getRawY();
        }
        final int yLimit = getMeasuredHeight();
        final float dy = event.getRawY() - lastRawY;

        if (getDragging() != NestedScrollLifecycleContainer.DragMode.HORIZONTAL) {
            // The offset is clamped to [0, height]: with height 1000, offset 950 and dy 80 it
            // becomes 1000, and offset 10 with dy -30 becomes 0.
            if ((dragOffsetY + dy >= 0) && (dragOffsetY + dy <= yLimit)) {
                dragOffsetY += dy;
            } else if (dragOffsetY + dy < 0) {
                dragOffsetY = 0;
            } else if (dragOffsetY + dy > yLimit) {
                dragOffsetY = yLimit;
            }
        }

        // Ties, including the first zero-movement event, change no mode. A vertical drag back to
        // offset 0 returns the mode to NONE.
        if (Math.abs(dx) < Math.abs(dy)) {
            setDragging(dragOffsetY == 0 ? NestedScrollLifecycleContainer.DragMode.NONE
                    : NestedScrollLifecycleContainer.DragMode.VERTICAL);
            setTranslationY(dragOffsetY);
        } else if (getDragging() != NestedScrollLifecycleContainer.DragMode.VERTICAL && Math.abs(dx) > Math.abs(dy) && dragBy(dx)) {
            setDragging(NestedScrollLifecycleContainer.DragMode.HORIZONTAL);
        }
        lastX = event.getX();
        lastRawY = event.getRawY();
        return true;
    }

    public void setOnCloseListener(final CloseListener listener) {
        closeListener = listener;
    }

    @Override
    protected boolean handleFlingEnd(final MotionEvent event, final NestedScrollLifecycleContainer.FlingDirection flingDirection) {
        boolean handled = super.handleFlingEnd(event, flingDirection);

        if (dragOffsetY > 0) {
            final int yLimit = getMeasuredHeight();
            long duration;
            final float dragOffset = Math.abs(dragOffsetY);

            final float swipeTo;
            // yLimit / 3 is integer division, so height 1000 closes from offset 333. Durations
            // scale to 300 ms for a full height: offset 400 closes in (1000-400)*300/1000 = 180
            // ms, while offset 200 without a vertical fling springs back in 60 ms.
            if (flingDirection.isVerticalFling() || (dragOffset >= yLimit / 3)) {
                swipeTo = yLimit;
                duration = Math.abs(((long) ((yLimit - dragOffset) * 300 / yLimit)));
            } else {
                swipeTo = 0.0f;
                duration = Math.abs((long) (dragOffset * 300 / yLimit));
            }
            final ObjectAnimator animator =
                ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, dragOffsetY, swipeTo);
            animator.setDuration(duration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    if (swipeTo != 0) {
                        closeListener.onClose();
                    }
                }
            });
            animator.start();

            // Reset right away; the animator already holds the start value, so the next drag
            // starts from zero.
            dragOffsetY = 0;
            handled = true;
        }
        lastRawY = 0;
        return handled;
    }

    public interface CloseListener {
        void onClose();
    }
}
