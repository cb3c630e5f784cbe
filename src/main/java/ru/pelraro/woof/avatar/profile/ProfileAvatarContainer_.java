/*
 * Wires ProfileAvatarContainer's fields through the AndroidAnnotations view-notification hooks.
 * Construction loads the tooltip background and registers this view for view-changed callbacks.
 * onFinishInflate then inflates the profile_avatar_container layout into this view once and fires
 * the notifier, which runs onViewChanged. That callback looks up the avatar and tooltip children
 * and gives the tooltip a tinted background. The drawable is loaded in the constructor because
 * onViewChanged reads it.
 */
package ru.pelraro.woof.avatar.profile;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.util.BitmapUtils;

public final class ProfileAvatarContainer_ extends ProfileAvatarContainer implements HasViews, OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public ProfileAvatarContainer_(Context context) {
        super(context);
        init_();
    }

    public ProfileAvatarContainer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        // The flag limits inflation and notification to the first call, while the superclass
        // method still runs on every call.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.profile_avatar_container, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the registration below attaches to it, then
        // restores the previous one so any other view being built keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tooltipBackground = getContext().getResources().getDrawable(R.drawable.tip_topleft_cut);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        avatarView = (ProfileAvatarView) hasViews.internalFindViewById(R.id.avatar);
        tooltipView = (TextView) hasViews.internalFindViewById(R.id.tooltip);
        // Tints the background loaded in init_ with the secondary colour before setting it on the
        // tooltip.
        tooltipView.setBackground(BitmapUtils.tintDrawable(tooltipBackground, ContextCompat.getColor(getContext(), R.color.secondary)));
    }
}
