/*
 * Oval dialog button that switches between four looks: dark, light, border and warning. Each
 * public style method sets a background drawable first and then the icon and text color. Dark and
 * light also attach a pressed-state animator, while border and warning build state-dependent icon
 * and text colors instead. The child views and the three color fields are filled in by
 * DialogButton_, so the style methods and setText can run only after that subclass has inflated
 * its layout.
 */
package ru.pelraro.woof.widget.buttons;

import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.util.DeviceUtils;
import ru.pelraro.woof.util.ViewStates;

/**
 * Стандартная овальная кнопка диалога. Может находится в нескольких стилях:
 * тёмный, светлый, с границей и предупреждающий.
 *
 * Изначально является {@link android.widget.LinearLayout}.
 */
public class DialogButton extends LinearLayout {

    /**
     * Child views bound by DialogButton_ once its layout is inflated; null before that.
     */
    ImageView       icon;
    TextView        text;
    /**
     * Colors loaded by DialogButton_ during construction; in this class alone they stay 0.
     */
    int             textColor;
    int             borderColor;
    int             warningColor;

    /**
     * Kept so DialogButton_ can read the style attribute after inflation; stays null with the
     * one-argument constructor.
     */
    AttributeSet    attrs;

    public DialogButton(final Context context) {
        super(context);
    }

    @SuppressWarnings("NullableProblems")
    public DialogButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
    }

    @SuppressWarnings("NullableProblems")
    public DialogButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
    }

    public void setDarkStyle(final int iconDrawable) {
        setBackgroundResource(R.drawable.oval_button_dark);

        // An id of 0 keeps whatever icon the view already shows.
        if (iconDrawable != 0) {
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), iconDrawable));
        }

        applyStateAnimator();
        text.setTextColor(textColor);
    }

    public void setLightStyle(final int iconDrawableId) {
        setBackgroundResource(R.drawable.oval_button_white);

        if (iconDrawableId != 0) {
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), iconDrawableId));
        }

        applyStateAnimator();
        // Unlike dark, the light text color is read from a resource here rather than from a field.
        text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
    }

    public void setBorderStyle(final int iconDrawableId) {
        setBackgroundResource(R.drawable.oval_button_border);

        // Border and warning skip the state animator and instead color icon and text by state,
        // using borderColor or warningColor as the highlight.
        applyIconTint(iconDrawableId, borderColor);
        applyTextColor(borderColor, textColor);
    }

    public void setWarningStyle(final int iconDrawableId) {
        setBackgroundResource(R.drawable.oval_button_border_critical);

        applyIconTint(iconDrawableId, warningColor);
        applyTextColor(warningColor, textColor);
    }

    @SuppressLint("NewApi")
    private void applyStateAnimator() {
        // State list animators exist only from Lollipop, so older devices get no press animation;
        // the NewApi suppression relies on this check.
        if (DeviceUtils.isAtLeastLollipop()) {
            setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.animator.button_state_list));
        }
    }

    private void applyIconTint(final int icIdRes, final int colorId) {
        // An id of 0 leaves the icon unchanged.
        if (icIdRes != 0) {
            final Drawable selectedDrawable = ContextCompat.getDrawable(getContext(), icIdRes);

            // mutate gives this copy its own state, so tinting it does not recolor other drawables
            // loaded from the same resource; the pressed and selected entries use a separate
            // untinted load.
            final Drawable defaultDrawable = ContextCompat.getDrawable(getContext(), icIdRes).mutate();
            DrawableCompat.setTint(DrawableCompat.wrap(defaultDrawable), colorId);

            final StateListDrawable bg = new StateListDrawable();
            bg.addState(ViewStates.PRESSED_STATE, selectedDrawable);
            bg.addState(ViewStates.SELECTED_STATE, selectedDrawable);
            // StateListDrawable uses the first entry whose states match, so the default entry goes
            // last and does not shadow pressed and selected.
            bg.addState(ViewStates.DEFAULT_STATE, defaultDrawable);

            icon.setImageDrawable(bg);
        }
    }

    private void applyTextColor(final int active, final int defTextColor) {
        // The color state list is built by ViewStates from the highlight color and the default
        // text color.
        text.setTextColor(ViewStates.colorStateList(active, defTextColor));
    }

    /**
     * Both overloads forward to the inner text view and need it bound first.
     */
    public void setText(final String stringId) {
        text.setText(stringId);
    }

    public void setText(final int stringId) {
        text.setText(stringId);
    }

}
