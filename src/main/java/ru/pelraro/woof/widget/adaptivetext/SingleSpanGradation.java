/*
 * Gradation that accepts text only when it is a Spannable covered end to end by exactly one
 * ReplacementSpan, whatever the view width is; any other text, including plain strings, is
 * rejected.
 */
package ru.pelraro.woof.widget.adaptivetext;

import android.text.Spannable;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

/**
 * Градация для текста, целиком занятого одним ReplacementSpan
 */
public final class SingleSpanGradation extends AdaptiveTextGradation {
    public SingleSpanGradation(final float textSize) {
        super(textSize);
    }

    @Override
    public final boolean fits(final TextView tv, final CharSequence text) {
        if (text instanceof Spannable) {
            final Spannable spannable = (Spannable) text;
            final ReplacementSpan[] spans = spannable.getSpans(0, text.length(), ReplacementSpan.class);
            if (spans.length == 1) {
                final ReplacementSpan span = spans[0];
                // Two spans, or one span that leaves even one character uncovered, fall through to
                // false.
                if (spannable.getSpanStart(span) == 0 && spannable.getSpanEnd(span) == text.length()) {
                    return true;
                }
            }
        }
        return false;
    }
}
