/*
 * Multiline emoji edit field whose text size steps between sizes registered with addGradation,
 * chosen by the public sizer. After each edit the watcher asks the sizer for a gradation and
 * applies it with animation, while addGradation applies its choice at once. currentTextSize always
 * holds the last size applied, by the animator or directly, so a new animation starts from where
 * the previous one stopped. At least one gradation must be added before text is edited, since the
 * sizer throws when it has none.
 */
package ru.pelraro.woof.widget.adaptivetext;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import ru.pelraro.woof.screen.snap.emoji.EmojiEditView;

/**
 * Адаптивный текст
 */
public class AdaptiveEditText extends EmojiEditView {

    // Аниматор размера
    private final ValueAnimator sizeAnimator = ValueAnimator.ofFloat(0);

    // Размер текущей градации
    private float currentTextSize;

    // Текущая градация
    private AdaptiveTextGradation currentGradation;

    /**
     * Подбор размера текста по градациям
     */
    public final AdaptiveSizer sizer = new AdaptiveSizer();

    public AdaptiveEditText(final Context context) {
        this(context, null);
    }

    public AdaptiveEditText(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Every edit goes through the watcher, which reselects the size after the text has
        // changed.
        addTextChangedListener(new TextChangeWatcher());

        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                // Remembering each animated value lets a later animation or cancellation continue
                // from the size actually on screen.
                currentTextSize = (float) animator.getAnimatedValue();
                setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
            }
        });
    }

    /**
     * Добавить размер текста в градации
     */
    public final void addGradation(final float textSize) {
        // Размер задается в sp, переводим в пиксели
        final float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getContext().getResources().getDisplayMetrics());
        // Sizes are given in sp and stored in pixels, e.g. 20 sp at density 2 with normal font
        // scale becomes 40 px.
        sizer.addTextSize(textSizePx);
        // Selecting again right away, without animation, makes a newly added size take effect even
        // for the current text.
        setGradation(sizer.chooseGradation(this, getText()), false);
    }

    /**
     * Установить градацию
     */
    public final void setGradation(final AdaptiveTextGradation gradation, final boolean animate) {
        // Getting the same gradation instance again does nothing, so a running animation is not
        // restarted on every keystroke.
        if (currentGradation != gradation) {
            currentGradation = gradation;
            if (animate) {
                sizeAnimator.setFloatValues(currentTextSize, gradation.textSize);
                sizeAnimator.start();
            } else {
                // A running animation is cancelled first, otherwise its later updates would
                // overwrite the size set directly below.
                if (sizeAnimator.isStarted()) {
                    sizeAnimator.cancel();
                }

                currentTextSize = gradation.textSize;
                setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
            }
        }
    }

    @Override
    public final boolean isMultiline() {
        return true;
    }

    /**
     * Реализация слушателя изменения состояния текста в текстбоксе
     */
    private final class TextChangeWatcher implements TextWatcher {

        @Override
        public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // empty
        }

        @Override
        public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // empty
        }

        @Override
        public final void afterTextChanged(final Editable s) {
            // Устанавливаем градацию
            final AdaptiveTextGradation gradation = sizer.chooseGradation(AdaptiveEditText.this, s);
            setGradation(gradation, true);
        }
    }
}
