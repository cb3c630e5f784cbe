/*
 * Hosts a PagerEngine as a view that pages by taps in edge zones. A tap that starts in the left
 * zone goes to the previous page, and one in the right zone to the next page. Moves go through the
 * engine either instantly via setDelta or as an animation of shiftBy increments, and touches are
 * ignored while it runs. When an instant move finds no further page, the engine's end callbacks
 * are forwarded to an OnFirstLastPageShiftListener.
 */
package ru.pelraro.woof.pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import ru.pelraro.woof.lifecycle.LifecycleContainer;
import ru.pelraro.woof.lifecycle.LifecycleState;
import ru.pelraro.woof.util.CallbackHolder;

public class TapPageContainerView extends LifecycleContainer {
    /**
     * Fractions of the width set by setTapZones. Both start at 0, which leaves only touches at x
     * <= 0 or x >= width counted as taps.
     */
    private float leftZone;
    private float rightZone;
    /**
     * True from animateDelta until its animation ends; onTouchEvent ignores every event meanwhile.
     */
    private boolean animating;

    /**
     * When true, goToPrevious and goToNext switch pages without animation.
     */
    public boolean instantScroll;

    /**
     * -1 marks that no tap candidate is pending.
     */
    protected float downX = -1;
    protected float downY = -1;

    /**
     * Read in a field initializer, which runs after the superclass constructor has set the
     * context.
     */
    private final ViewConfiguration touchConfig = ViewConfiguration.get(getContext());

    /**
     * Starts with CallbackHolder's default for this interface until
     * setOnFirstLastPageShiftListener replaces it; the engine's reach callbacks call whatever is
     * held here.
     */
    private OnFirstLastPageShiftListener pageShiftListener = CallbackHolder.getDefault(OnFirstLastPageShiftListener.class);

    public TapPageContainerView(Context context) {
        super(context);
    }

    public TapPageContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TapPageContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setTapZones(float leftZone, float rightZone) {
        if(leftZone <= 0 || rightZone <= 0) {
            throw new IllegalArgumentException("Tap zone must be greater than 0");
        }
        // Example: zones of 0.25 and 0.25 on a 1000 pixel view give taps at x <= 250 or x >= 750;
        // zones of 0.6 and 0.5 are rejected because they would overlap.
        if(leftZone + rightZone > 1) {
            throw new IllegalArgumentException("Tap zones sum cannot be greater then 1");
        }
        this.leftZone = leftZone;
        this.rightZone = rightZone;
    }

    public <T> void setConfig(PagerConfig<T> config) {
        pager.setConfig(config);
    }

    @Override
    protected void onDetachedFromWindow() {
        pager.release();
        super.onDetachedFromWindow();
    }

    /**
     * Same view adapter as the swipe container, plus forwarding of the engine's end callbacks to
     * pageShiftListener.
     */
    private final PagerEngine pager = new PagerEngine() {
        @Override
        final int getMeasuredWidth() {
            return TapPageContainerView.this.getMeasuredWidth();
        }

        @Override
        final Context getContext() {
            return TapPageContainerView.this.getContext();
        }

        @Override
        final void addView(View v) {
            TapPageContainerView.this.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        final void removeView(View v) {
            TapPageContainerView.this.removeView(v);
        }

        @Override
        final void requestLayout() {
            TapPageContainerView.this.requestLayout();
        }

        @Override
        final void syncChildState() {
            TapPageContainerView.this.syncChildState();
        }

        @Override
        protected final void onReachedEnd() {
            pageShiftListener.onLastPageReached();
        }

        @Override
        protected final void onReachedStart() {
            pageShiftListener.onFirstPageReached();
        }
    };

    @Override
    protected final LifecycleState resolveChildState(View child, LifecycleState parentState) {
        return pager.computeLifecycleState(child, parentState);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        pager.updateOffset(left, right);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stays false for every event while animating, so touches are not consumed during a move.
        boolean result = false;
        if (!animating) {
            int leftTapZoneEnd = getLeftZoneEnd();
            int rightTapZoneStart = getRightZoneStart();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Only a down inside a zone starts a tap candidate and claims the event
                    // stream.
                    if (ev.getX() <= leftTapZoneEnd || ev.getX() >= rightTapZoneStart) {
                        downX = ev.getX();
                        downY = ev.getY();
                        result = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    if (downX >= 0 && downY >= 0) {
                        float dx = Math.abs(ev.getX() - downX);
                        float dy = Math.abs(ev.getY() - downY);
                        // Travel beyond the touch slop on either axis cancels the tap, but this
                        // event is still consumed; later moves return false.
                        if (dx > touchConfig.getScaledTouchSlop() || dy > touchConfig.getScaledTouchSlop()) {
                            downX = downY = -1;
                        }
                        result = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (downX >= 0 && downY >= 0) {
                        // The zone is decided by where the finger went down, not where it lifted.
                        if (downX <= leftTapZoneEnd) {
                            result = true;
                            goToPrevious();
                        } else if (downX >= rightTapZoneStart) {
                            result = true;
                            goToNext();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    protected final int getLeftZoneEnd() {
        // Truncated to int: a zone of 0.25 on 999 pixels ends at 249.
        return (int) (leftZone * getMeasuredWidth());
    }

    protected final int getRightZoneStart() {
        // Example: a zone of 0.25 on 1000 pixels starts at 750.
        return getMeasuredWidth() - (int) (rightZone * getMeasuredWidth());
    }

    public void setOnFirstLastPageShiftListener(OnFirstLastPageShiftListener listener) {
        this.pageShiftListener = listener;
    }

    public final void goToPrevious() {
        if (this.instantScroll) {
            // Example at width 900: setDelta(900) passes the 600 threshold. With a previous item
            // the window rotates and the offset drops to 0. Without one, onReachedStart fires and
            // setDelta(0) restores the layout.
            pager.setDelta(getMeasuredWidth());
            pager.setDelta(0);
        } else {
            // Animated moves go through the clamped shiftBy; on the first page maxOffset is 0, so
            // frames move nothing and setDelta(0) at the end leaves the page in place.
            animateDelta(getMeasuredWidth());
        }
    }

    public final void goToNext() {
        if (this.instantScroll) {
            // Mirror case: setDelta(-900) rotates to the next page or, on the last page, fires
            // onReachedEnd.
            pager.setDelta(-getMeasuredWidth());
            pager.setDelta(0);
        } else {
            animateDelta(-getMeasuredWidth());
        }
    }

    private void animateDelta(float toDelta) {
        animating = true;
        // No duration is set, so ValueAnimator's default duration applies.
        ValueAnimator animator = ValueAnimator.ofFloat(0, toDelta);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float lastValue = 0;

            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // Frames feed increments, so rotation happens mid-animation. Example: 0 to 900 at
                // width 900 rotates once past 600 and finishes near 0.
                pager.shiftBy((Float) animation.getAnimatedValue() - lastValue);
                lastValue = (Float) animation.getAnimatedValue();
            }
        }
        );
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Snaps the offset to exactly 0 and turns touch handling back on.
                pager.setDelta(0);
                animating = false;
            }
        });
        animator.start();
    }

    public interface OnFirstLastPageShiftListener {
        void onLastPageReached();
        void onFirstPageReached();
    }
}
