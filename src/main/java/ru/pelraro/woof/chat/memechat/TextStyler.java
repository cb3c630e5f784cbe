package ru.pelraro.woof.chat.memechat;

import android.util.TypedValue;
import android.widget.TextView;

import ru.pelraro.woof.widget.adaptivetext.AdaptiveTextView;
import ru.pelraro.woof.widget.adaptivetext.SingleSpanGradation;

/**
 * Styles a text message row like the chat input (ChatControls_): a lone emoji at 60sp, otherwise
 * the largest of 40, 20 and 16sp that fits.
 */
final class TextStyler {
    private TextStyler() {
    }

    /** The view must be an AdaptiveTextView. */
    static void apply(TextView view) {
        AdaptiveTextView textView = (AdaptiveTextView) view;
        textView.getSizer().addGradation(new SingleSpanGradation(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 60, textView.getContext().getResources().getDisplayMetrics())));
        textView.addGradation(40.0f);
        textView.addGradation(20.0f);
        textView.addGradation(16.0f);
    }

    /** Sets the text only when it changed, so a rebind keeps the chosen size. */
    static void setText(TextView view, CharSequence text) {
        if (!android.text.TextUtils.equals(view.getText().toString(), text)) {
            view.setText(text);
        }
    }
}
