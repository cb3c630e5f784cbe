/*
 * Turns touches into story paging. A press inside the left or right tap zone records the down
 * point and schedules a hold after 150 ms. A release before the hold fires pages back or forward
 * according to where the finger went down. Moving past the touch slop drops the hold and sets the
 * down point to -1, so the release pages nothing. A cancel or any release clears the hold flag and
 * the pending runnable, so each gesture starts fresh.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.woof.pager.TapPageContainerView;

public class SnapTapPageContainerView extends TapPageContainerView {
    private final ViewConfiguration viewConfiguration;

    /**
     * True once the hold runnable has run during the current press; it suppresses paging on
     * release and is cleared on every up or cancel.
     */
    private boolean longPressed;
    // marks the current touch as a long press once the delay has passed
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public final void run() {
            onHold();
        }
    };

    public SnapTapPageContainerView(Context context) {
        this(context, null);
    }

    public SnapTapPageContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnapTapPageContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewConfiguration = ViewConfiguration.get(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press in the middle band returns false, so the container does not claim that
                // gesture.
                if (event.getX() <= getLeftZoneEnd() || event.getX() >= getRightZoneStart()) {
                    downX = event.getX();
                    downY = event.getY();
                    ReleaseUtils.postDelayed(longPressRunnable, 150);
                    handled = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A negative down point means the finger moved past the slop, so this release is
                // not treated as a tap.
                if (!longPressed && (downX >= 0 && downY >= 0)) {
                    if (downX <= getLeftZoneEnd()) {
                        onPrevious();
                    } else if (downX >= getRightZoneStart()) {
                        onNext();
                    }
                }
                resetLongPress();
                handled = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                resetLongPress();
                handled = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if ((downX >= 0 && downY >= 0)) {
                    float dx = Math.abs(event.getX() - downX);
                    float dy = Math.abs(event.getY() - downY);
                    // For example, with a scaled slop of 16 px, a move from x=100 to x=120 gives
                    // dx=20. That drops the hold and resets the down point, and later moves then
                    // return false.
                    if (dx > viewConfiguration.getScaledTouchSlop()
                            || dy > viewConfiguration.getScaledTouchSlop()) {
                        resetLongPress();
                        downX = downY = -1;
                    }
                    handled = true;
                }
                break;
        }
        return handled;
    }

    /**
     * A tap in the right zone: the next snap.
     */
    public void onNext() {
        goToNext();
    }

    /**
     * A tap in the left zone: the previous snap.
     */
    public void onPrevious() {
        goToPrevious();
    }

    /**
     * The finger stayed down long enough: the release that follows pages nothing.
     */
    public void onHold() {
        longPressed = true;
    }

    /**
     * Removing the posted runnable matters: a hold firing after release would leave longPressed
     * true for the next gesture's release.
     */
    private void resetLongPress() {
        longPressed = false;
        ReleaseUtils.removeCallbacks(longPressRunnable);
    }
}
