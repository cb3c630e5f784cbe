/*
 * A follow button inside a frame. A click listener set on the frame is mirrored onto the inner
 * button, and showFollowed switches the button to a disabled, already-followed look with the ok
 * icon shown. The fields are assigned before init(), which copies textColor into labelColor.
 */
package ru.pelraro.woof.screen.snap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import ru.pelraro.woof.util.ViewUtils;

public class NameFollowButton extends FrameLayout {
    public Button followButton;

    public View okIcon;

    public int textColor;
    public int officialTextColor;
    public int labelColor;

    public Drawable enabledBackground;
    Drawable disabledBackground;

    public NameFollowButton(final Context context) {
        this(context, null);
    }

    public NameFollowButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NameFollowButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    final void init() {
        // A snapshot at init time. Later changes to textColor do not change labelColor.
        labelColor = textColor;
    }

    public final void showFollowed() {
        // Transparent text hides the label but keeps the button's size. The disabled button cannot
        // be clicked again.
        followButton.setTextColor(Color.TRANSPARENT);
        followButton.setBackground(disabledBackground);
        followButton.setEnabled(false);
        ViewUtils.setVisible(okIcon, true);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Both the frame and the inner button receive the same listener, so a tap on either one
        // reaches it.
        super.setOnClickListener(l);
        followButton.setOnClickListener(l);
    }
}
