package ru.pelraro.woof.util;

import android.content.res.ColorStateList;

/**
 * View state sets, for state-list drawables and colors.
 */
public final class ViewStates {
    public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    public static final int[] SELECTED_STATE = {android.R.attr.state_selected};
    /** Matches any state, so it goes last. */
    public static final int[] DEFAULT_STATE = {};

    private ViewStates() {
    }

    /** restingColor normally, activeColor while pressed or selected. */
    public static ColorStateList colorStateList(int restingColor, int activeColor) {
        return new ColorStateList(new int[][]{PRESSED_STATE, SELECTED_STATE, DEFAULT_STATE},
                new int[]{activeColor, activeColor, restingColor});
    }
}
