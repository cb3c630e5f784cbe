/*
 * FrameLayout that holds a profile avatar view, a tooltip text view and the tooltip's background
 * drawable. The constructors set none of these fields. They are package-visible so that subclasses
 * or same-package code assign them before getAvatarView returns anything but null.
 */
package ru.pelraro.woof.avatar.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ProfileAvatarContainer extends FrameLayout {
    ProfileAvatarView avatarView;
    TextView tooltipView;
    Drawable tooltipBackground;

    public ProfileAvatarContainer(Context context) {
        this(context, null);
    }

    public ProfileAvatarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileAvatarView getAvatarView() {
        return avatarView;
    }

    /**
     * Callback with no arguments, invoked when the ProfileAvatarContainer$1 runnable runs.
     */
    public interface ReadyListener {
        void onReady();
    }
}
