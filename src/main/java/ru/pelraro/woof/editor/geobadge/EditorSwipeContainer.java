/*
 * Swipe page container that passes touch through only while touchEnabled is true; otherwise
 * dispatchTouchEvent returns false without handing the event to itself or any child.
 */
package ru.pelraro.woof.editor.geobadge;

import android.content.Context;
import android.view.MotionEvent;

import ru.pelraro.woof.pager.SwipePageContainerView;

public class EditorSwipeContainer extends SwipePageContainerView {

    /**
     * Starts false, so a new container ignores touch until this is set.
     */
    public boolean touchEnabled = false;

    public EditorSwipeContainer(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return touchEnabled ? super.dispatchTouchEvent(ev) : false;
    }
}
