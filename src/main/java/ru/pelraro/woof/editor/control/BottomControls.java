/*
 * Holds a bottom bar's send button, the listener list its buttons report to, and the integer
 * action ids those reports carry. Listeners subscribe through actionListeners. setSendEnabled
 * needs sendButton to have been assigned by the subclass's view binding first.
 */
package ru.pelraro.woof.editor.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;

public class BottomControls extends LinearLayout {
    /**
     * Assigned in BottomControls_.onViewChanged from R.id.send, and null until then.
     */
    View sendButton;

    public BottomControls(Context context) {
        super(context);
    }

    public BottomControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final Broadcaster<BottomControlsListener> actionListeners = new ListenerList<BottomControlsListener>(BottomControlsListener.class);

    public static interface BottomControlsListener {
        void onAction(int action);
    }

    public static final class BottomControlType {
        protected BottomControlType() {}

        public static final int geoBadges = 1;
        public static final int filters = 2;
        public static final int send = 3;
        private static final int[] allIds = {geoBadges, filters, send};
        /**
         * Returns a copy, so callers cannot change the shared id array.
         */
        public static int[] getIds() { return allIds.clone(); }
    }

    public void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
    }
}
