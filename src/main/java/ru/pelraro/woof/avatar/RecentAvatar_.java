package ru.pelraro.woof.avatar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

/**
 * Fills dimensions and drawables from resources at construction, then derives the draw bounds once
 * inflation finishes.
 */
public final class RecentAvatar_
    extends RecentAvatar
    implements HasViews, OnViewChangedListener
{
    private boolean inflated = false;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public RecentAvatar_(Context context) {
        super(context);
        init_();
    }

    public RecentAvatar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RecentAvatar_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        // Guard so the bounds are computed only once, even if onFinishInflate runs again.
        if (!inflated) {
            inflated = true;
            // Views created in code without inflation never reach this, so fullBounds and
            // innerBounds stay null.
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration below lands on it, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        Resources resources_ = getContext().getResources();
        this.avatarDiameter = resources_.getDimensionPixelSize(R.dimen.recent_avatar_diameter);
        this.smallAvatarDiameter = resources_.getDimensionPixelSize(R.dimen.recent_small_avatar_diameter);
        this.unreadTelemessagesBackground = resources_.getDrawable(R.drawable.recent_unread_telemessages_background);
        this.avatarBorder = resources_.getDrawable(R.drawable.avatar_border);
        this.unreadMessagesBackground = resources_.getDrawable(R.drawable.recent_unread_messages_background);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.fullBounds = new Rect(0, 0, avatarDiameter, avatarDiameter);

        // Centres the small avatar. 48 and 40 give padding 4 and bounds (4,4,44,44). An odd
        // difference truncates: 48 and 39 give a 40-pixel box.
        int smallPadding = (avatarDiameter - smallAvatarDiameter) / 2;
        this.innerBounds = new Rect(smallPadding, smallPadding,
                avatarDiameter - smallPadding, avatarDiameter - smallPadding);
    }

}
