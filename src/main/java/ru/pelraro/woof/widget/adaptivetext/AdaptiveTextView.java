/*
 * Emoji text view that picks its text size from gradations kept in a lazily created sizer. The
 * size is chosen again when text is set, when a gradation is added and when the measured width
 * changes. Setting text and a width change clear the sizer's remembered gradation, so every
 * candidate is tried again instead of keeping the previous size while it still fits.
 * updateTextSize applies a size only when the chosen gradation object differs from the current
 * one.
 */
package ru.pelraro.woof.widget.adaptivetext;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import ru.pelraro.woof.screen.snap.emoji.EmojiTextView;

/**
 * TextView с возможностью подбора размера текста
 */
public class AdaptiveTextView extends EmojiTextView {

    // Текущая градация
    private AdaptiveTextGradation currentGradation;

    /**
     * Подбор размера текста по градациям
     */
    private AdaptiveSizer sizer;

    public AdaptiveTextView(final Context context) {
        this(context, null);
    }

    public AdaptiveTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        super.setText(text, type);

        // Пересчитываем градацию
        if (sizer != null) {
            // The null check skips resizing until a sizer exists; clearing the remembered
            // gradation lets a larger size be chosen for shorter text.
            getSizer().currentGradation = null;
            updateTextSize();
        }
    }

    /**
     * Добавить размер текста в градации
     */
    public final void addGradation(final float textSize) {
        // Размер задается в sp, переводим в пиксели
        final float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getContext().getResources().getDisplayMetrics());
        getSizer().addTextSize(textSizePx);
        updateTextSize();
    }

    /**
     * Актуализировать размер текста
     */
    public final void updateTextSize() {
        // Needs at least one gradation, because the sizer throws when it has none.
        final AdaptiveTextGradation gradation = getSizer().chooseGradation(this, getText());
        if (currentGradation != gradation) {
            currentGradation = gradation;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, gradation.textSize);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int originWidth = getMeasuredWidth();
        // The width from before measuring is compared with the new one; a change such as 0 to 300
        // matters because gradations treat zero width as fitting any text.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int currentWidth = getMeasuredWidth();

        // Наблюдаем изменение размеров
        if (originWidth != currentWidth) {
            getSizer().currentGradation = null;
            updateTextSize();
        }
    }

    public final AdaptiveSizer getSizer() {
        if (sizer == null) {
            sizer = new AdaptiveSizer();
        }
        return sizer;
    }
}
