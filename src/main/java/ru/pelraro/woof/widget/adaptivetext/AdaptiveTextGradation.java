package ru.pelraro.woof.widget.adaptivetext;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

/**
 * Градация размера адаптивного текста.
 * Может быть расширено для использования в любых других условиях.
 */
public class AdaptiveTextGradation {

    /**
     * Размер текста в пикселях
     */
    final float textSize;

    /**
     * Базовая реализация
     */
    public AdaptiveTextGradation(final float textSize) {
        this.textSize = textSize;
    }

    /**
     * Влезает ли текст в текущий TextView
     */
    public boolean fits(final TextView tv, final CharSequence text) {
        // Before the first measure the width is 0, so every gradation counts as fitting and the
        // first one checked is chosen.
        if (tv.getMeasuredWidth() == 0) {
            // Не знаем ширину. Считаем, что текст влезает.
            return true;
        }

        final TextPaint paint = tv.getPaint();

        // The view's own paint is borrowed for measuring; the finally block restores its size on
        // every return.
        final float originSize = paint.getTextSize();
        paint.setTextSize(textSize);

        try {
            // Используем четыре пятых доступной ширины
            int width = (tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight()) * 4 / 5;

            if (text instanceof Spannable) {
                final Spannable spannable = (Spannable) text;
                final ReplacementSpan[] spans = spannable.getSpans(0, text.length(), ReplacementSpan.class);

                for (final ReplacementSpan span : spans) {
                    final int spanStart = spannable.getSpanStart(span);
                    final int spanEnd = spannable.getSpanEnd(span);
                    final int spanWidth = span.getSize(paint, text, spanStart, spanEnd, null);
                    final float textWidth = paint.measureText(text, spanStart, spanEnd);
                    // Replaces the span's plain text width with its drawn width: with 360 left, a
                    // span 100 wide over text 20 wide leaves 280.
                    width = (int) (width - spanWidth + textWidth);
                    if (width < 0) {
                        return false;
                    }
                }
            }

            // Если спаны не вывели за границы, текст проверяется самостоятельно
            return paint.breakText(text, 0, text.length(), true, width, null) == text.length();
        } finally {
            paint.setTextSize(originSize);
        }
    }
}
