package ru.pelraro.woof.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws imageDrawable itself on top of the ImageView content, placing it by unread state.
 */
public class RecentAvatar extends ImageView {

    private int unreadState = UnreadState.STATE_FULL;

    Drawable unreadTelemessagesBackground;
    Drawable unreadMessagesBackground;

    int avatarDiameter;
    Rect fullBounds;

    int smallAvatarDiameter;
    Rect innerBounds;

    Drawable avatarBorder;
    private Drawable imageDrawable;

    public RecentAvatar(Context context) {
        super(context);
    }

    public RecentAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentAvatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Full state fills the whole view; the other states draw the avatar inset
        switch (unreadState) {
            case UnreadState.STATE_SMALL:
                imageDrawable.setBounds(innerBounds);
                break;
            case UnreadState.STATE_MEDIUM:
                imageDrawable.setBounds(innerBounds);
                break;
            case UnreadState.STATE_FULL:
                imageDrawable.setBounds(fullBounds);
                break;
            default:
                break;
        }

        // imageDrawable must be set before the first draw. An unknown state keeps whatever bounds
        // were set last.
        imageDrawable.draw(canvas);
    }

    /**
     * Redraws only when the state actually changes.
     */
    public void setHasUnread(int state) {
        if (unreadState != state) {
            unreadState = state;
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Does not call super, so ImageView never holds this drawable. Only a new reference
        // triggers a redraw.
        if (imageDrawable != drawable) {
            imageDrawable = drawable;
            invalidate();
        }
    }

    public static final class UnreadState {
        public static final int STATE_SMALL = 1;
        public static final int STATE_MEDIUM = 2;
        public static final int STATE_FULL = 3;

        private static final int[] ALL_STATES = { STATE_SMALL, STATE_MEDIUM, STATE_FULL };

        /**
         * Returns a copy so callers cannot alter the shared array.
         */
        public static int[] copyStates() {
            return ALL_STATES.clone();
        }

        protected UnreadState() {
        }
    }
}
