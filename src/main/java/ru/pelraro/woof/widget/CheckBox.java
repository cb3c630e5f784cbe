/*
 * A check box view that toggles on click and switches between two child views: an image shown when
 * checked and a background shown when unchecked. This class does not create the children; a
 * subclass such as CheckBox_ inflates a layout and assigns image and defaultBackground, and that
 * must happen before any state change. Clicks go through setChecked, which animates the image's
 * scale and notifies the listener. setCheckedNoNotify updates the views at once, with no animation
 * and no listener call.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ViewUtils;

public class CheckBox extends FrameLayout {

    /**
     * Used in place of a null listener, so onCheckedChanged can be called without a null check.
     */
    private static final OnCheckedChangeListener DEFAULT_LISTENER =
            CallbackHolder.getDefault(OnCheckedChangeListener.class);

    View defaultBackground;
    ImageView image;

    /**
     * Only updateViews writes this field. While an animation runs it still holds the old state
     * until the end action fires.
     */
    public boolean checked;

    private OnCheckedChangeListener listener = DEFAULT_LISTENER;

    private final Interpolator overshootInterpolator = new OvershootInterpolator();
    private final Interpolator anticipateInterpolator = new AnticipateInterpolator();

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                setChecked(!checked);
            }
        });
    }

    public void setChecked(final boolean checked) {
        setCheckedInternal(checked, true);
    }

    public void setCheckedNoNotify(boolean checked) {
        setCheckedInternal(checked, false);
    }

    private void setCheckedInternal(final boolean checked, boolean withAnimation) {
        // Compares against the committed state, so a repeated call with the same value does
        // nothing.
        if (this.checked == checked) {
            return;
        }
        if (withAnimation) {
            // The image starts from the opposite scale. Checking grows it from 0 to 1 with an
            // overshoot; unchecking shrinks it from 1 to 0 with an anticipation. Both views stay
            // visible for the 100 ms run.
            image.setScaleX(checked ? 0f : 1f);
            image.setScaleY(checked ? 0f : 1f);

            ViewUtils.setVisible(image, true);
            ViewUtils.setVisible(defaultBackground, true);

            ViewCompat.animate(image)
                    .scaleX(checked ? 1f : 0f)
                    .scaleY(checked ? 1f : 0f)
                    .setInterpolator(checked ? overshootInterpolator : anticipateInterpolator)
                    .setDuration(100L)
                    .withEndAction(new Runnable() {
                        @Override
                        public final void run() {
                            // The new state and the final visibility are committed only after the
                            // animation ends.
                            updateViews(checked);
                        }
                    })
                    .start();

            // The listener is told right away, before the animation finishes and before the
            // checked field changes.
            listener.onCheckedChanged(checked);
        } else {
            updateViews(checked);
        }
    }

    final void updateViews(boolean checked) {
        this.checked = checked;
        ViewUtils.setVisible(image, checked);
        ViewUtils.setVisible(defaultBackground, !checked);
    }

    public void setOnCheckedChangedListener(OnCheckedChangeListener listener) {
        this.listener = listener == null ? DEFAULT_LISTENER : listener;
    }

    public interface OnCheckedChangeListener {

        void onCheckedChanged(boolean checked);
    }
}
