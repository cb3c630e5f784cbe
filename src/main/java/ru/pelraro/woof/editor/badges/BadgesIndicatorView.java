/*
 * Draws a row of small dot views, one per page, with one dot in the selected style. Changing the
 * count animates dots in or out. New dots are added at once at zero size and then grow, while
 * surplus dots shrink and are removed only when their animation ends. Running animators are kept
 * in a list so they can be cancelled when the view leaves the window. Sizes come from dp values
 * converted to pixels at construction.
 */
package ru.pelraro.woof.editor.badges;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import life.o.R;

public class BadgesIndicatorView extends LinearLayout {

    private final int indicatorSize;
    /**
     * Target count, updated at once by setIndicatorsCount, so while dots shrink away the child
     * count can still exceed it.
     */
    private int indicatorCount;
    private final int indicatorSpacing;
    /**
     * Index of the dot in the selected style; it starts at 0.
     */
    private int selectedIndex;
    final List<Animator> animators = new ArrayList<>();

    public BadgesIndicatorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Runs before the sizes are set, while indicatorCount is still 0, so it only clears
        // children and creates none.
        initIndicators();
        // 6 dp and 8 dp become pixels: at a density of 2 that is a 12 px dot with 16 px side
        // margins.
        indicatorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        indicatorSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
    }

    public void setIndicatorsCount(int indicatorCount) {
        final int oldCount = this.indicatorCount;
        this.indicatorCount = indicatorCount;
        if (oldCount < indicatorCount) {
            int diff = indicatorCount - oldCount;
            // Adds indices oldCount through indicatorCount - 1; going from 3 to 5 dots appends
            // dots at 3 and 4.
            for (int idx = oldCount; idx < oldCount + diff; idx++) {
                final IndicatorView view = createIndicator();
                // A new dot whose index equals selectedIndex starts in the selected style.
                updateIndicatorState(idx, view);
                // Size 0 is set before the dot is added, so it first lays out with no size and the
                // animator grows it to full size over 120 ms.
                applyIndicatorSize(view, 0);
                addView(view, idx);

                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, indicatorSize);
                valueAnimator.setDuration(120);
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        animators.remove(animation);
                    }
                });
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        applyIndicatorSize(view, value);
                    }
                });
                animators.add(valueAnimator);
                valueAnimator.start();
            }
        } else if (oldCount > indicatorCount) {
            int diff = oldCount - indicatorCount;
            // Walks from the last dot down to the first surplus one; going from 5 to 2 dots
            // shrinks children 4, 3 and 2.
            for (int idx = indicatorCount + diff - 1; idx >= indicatorCount; idx--) {
                final View view = getChildAt(idx);
                ValueAnimator valueAnimator = ValueAnimator.ofInt(indicatorSize, 0);
                valueAnimator.setDuration(120);
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        // Removal waits for the shrink to end, so the child keeps its place during
                        // the 120 ms.
                        removeView(view);
                        animators.remove(animation);
                    }
                });
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        applyIndicatorSize(view, value);
                    }
                });
                animators.add(valueAnimator);
                valueAnimator.start();
            }
        }
    }

    public void setItemSelected(int i) {
        // Clears the old dot before marking the new one. setIndicatorSelected ignores an index
        // with no child.
        setIndicatorSelected(selectedIndex, false);
        selectedIndex = i;
        setIndicatorSelected(selectedIndex, true);
    }

    private void setIndicatorSelected(int index, boolean selected) {
        final IndicatorView indicator = (IndicatorView) getChildAt(index);
        if(indicator != null) {
            indicator.setSelectedState(selected);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A cancelled animator ends, and its end listener removes it from the list, so a copy is
        // walked.
        for (Animator animator : new ArrayList<>(animators)) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    // Scales the margins proportionally to the animated indicator size
    final void applyIndicatorSize(final View view, final int size) {
        // Example with 12 px dots and 16 px spacing: at size 6 the margins are (int)(16 * 0.5) = 8
        // px.
        int spacing = (int) (indicatorSpacing * ((float) size / indicatorSize));
        final LinearLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;
        layoutParams.leftMargin = spacing;
        layoutParams.rightMargin = spacing;
        // The layout params are changed in place, so a new layout pass is requested to apply them.
        view.requestLayout();
    }

    private void initIndicators() {
        removeAllViews();
        IndicatorView indicatorView;
        for (int i = 0; i < this.indicatorCount; i++) {
            indicatorView = createIndicator();
            updateIndicatorState(i, indicatorView);
            addView(indicatorView);
        }
    }

    private void updateIndicatorState(int i, IndicatorView indicatorView) {
        // Only sets the selected style; other dots keep the default background set by the
        // IndicatorView constructor.
        if (i == this.selectedIndex) {
            indicatorView.setSelectedState(true);
        }
    }

    private IndicatorView createIndicator() {
        final IndicatorView view = new IndicatorView(getContext());
        final LayoutParams layoutParams = new LayoutParams(indicatorSize, indicatorSize);
        layoutParams.leftMargin = indicatorSpacing;
        layoutParams.rightMargin = indicatorSpacing;
        view.setLayoutParams(layoutParams);
        return view;
    }

    static class IndicatorView extends View {

        public IndicatorView(Context context) {
            super(context);
            setBackgroundResource(R.drawable.badge_default_indicator);
        }

        final void setSelectedState(final boolean selectedState) {
            setBackgroundResource(selectedState ? R.drawable.badge_selected_indicator : R.drawable.badge_default_indicator);
        }
    }
}
