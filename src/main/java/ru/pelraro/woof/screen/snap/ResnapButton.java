/*
 * A horizontal button with the user's avatar and a collapsible "make snap" label. The background
 * drawable is drawn by hand in onDraw. Its bounds are fullBounds when expanded and labelBounds
 * when collapsed, and onMeasure recomputes both. showLabel expands the button and schedules
 * hideLabelTask, which collapses it with a rebound spring whose ResnapCollapseSpringListener moves
 * the background's left edge and the avatar together. The view and collaborator fields are
 * assigned before init().
 */
package ru.pelraro.woof.screen.snap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.controller.profile.ProfileContact;

public class ResnapButton extends LinearLayout {
    /**
     * The whole measured area. labelBounds covers the same area minus the label width on the left.
     */
    private final Rect fullBounds = new Rect();
    private final Rect labelBounds = new Rect();

    int labelHorizontalPadding;
    int labelPaddingLeftDiff;
    int backgroundHeight;

    ImageView profileIcon;
    View resnapLabel;
    TextView makeSnapLabel;
    View partyHorn;

    ProfileContact profileSource;
    AvatarLoader avatarLoader;

    /**
     * Drawn manually in onDraw, behind the children. The spring listener also resizes it during
     * the collapse.
     */
    final Drawable background;

    public boolean expanded = false;

    /**
     * Takes the measured sizes at run time. The spring runs from 0 to 1, which moves the
     * background edge and icon from 0 to the label width.
     */
    private final Runnable hideLabelTask = new Runnable() {
        @Override
        public void run() {
            expanded = false;
            makeSnapLabel.setVisibility(View.INVISIBLE);
            final int height = getMeasuredHeight();
            final int width = getMeasuredWidth();
            final int labelWidth = makeSnapLabel.getMeasuredWidth();
            spring.addListener(new ResnapCollapseSpringListener(ResnapButton.this, labelWidth, height, width)).setCurrentValue(0d).setEndValue(1d);
        }
    };

    private final com.facebook.rebound.SpringSystem springSystem = com.facebook.rebound.SpringSystem.create();
    /**
     * Rebound's SpringConfig takes tension then friction, here 950 and 41.
     */
    private final com.facebook.rebound.Spring spring = springSystem.createSpring().setSpringConfig(
            new com.facebook.rebound.SpringConfig(950d, 41d));

    public ResnapButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        background = ContextCompat.getDrawable(context, R.drawable.resnap_button_bg);
        // With the callback and setWillNotDraw(false), the LinearLayout calls onDraw and redraws
        // when the drawable asks.
        background.setCallback(this);
        setWillNotDraw(false);
    }

    public ResnapButton(final Context context) {
        this(context, null);
    }

    public ResnapButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    final void init() {
        // Sets the label's visibility to match expanded.
        makeSnapLabel.setVisibility(expanded ? VISIBLE : INVISIBLE);
        avatarLoader.addCallback(profileSource, new AvatarTarget(profileIcon));
    }

    public void setHasComments(boolean hasComments) {
        // With padding 10 and diff 6, the left padding is 16 without comments and 10 with them.
        // The horn shows only when there are no comments.
        int leftPadding = labelHorizontalPadding;
        if (!hasComments) {
            leftPadding += labelPaddingLeftDiff;
        }
        int rightPadding = labelHorizontalPadding;
        resnapLabel.setPadding(leftPadding, 0, rightPadding, 0);
        this.partyHorn.setVisibility(hasComments ? View.GONE : View.VISIBLE);
        int labelTextResId = hasComments ? R.string.make_snap_text : R.string.make_snap_no_comments_text;
        makeSnapLabel.setText(labelTextResId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        fullBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // The collapsed background starts at the label's width. For example, with a label width of
        // 120 and a total width of 200, it spans 120 to 200.
        int leftSmall = makeSnapLabel.getMeasuredWidth();
        int top = 0;
        int right = getMeasuredWidth();
        int bottom = getMeasuredHeight();
        labelBounds.set(leftSmall, top, right, bottom);

        updateBounds();
        updateIconTranslation();
    }

    private void updateIconTranslation() {
        // When collapsed, the avatar is pushed right by the label width, into the area the
        // collapsed background covers.
        profileIcon.setTranslationX(expanded ? 0 : makeSnapLabel.getMeasuredWidth());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        background.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending hide and the spring listeners, so no collapse step touches a
        // detached view.
        ReleaseUtils.removeCallbacks(hideLabelTask);
        spring.removeAllListeners();
    }

    public final void showLabel() {
        expanded = true;
        makeSnapLabel.setVisibility(View.VISIBLE);
        // Switches the background to fullBounds and puts the icon back at 0 before redrawing.
        updateBounds();
        updateIconTranslation();
        invalidate();
        // Schedules the collapse, passing 5000 as the delay.
        ReleaseUtils.postDelayed(hideLabelTask, 5000);
    }

    private void updateBounds() {
        background.setBounds(expanded ? fullBounds : labelBounds);
    }
}
