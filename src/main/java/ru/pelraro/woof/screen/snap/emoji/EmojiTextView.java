/*
 * Text display that routes every text it shows through one LockableSpannable owned by the view,
 * which is then handed to TextView as it is.
 */
package ru.pelraro.woof.screen.snap.emoji;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {

    private final LockableSpannable spanHelper;

    public EmojiTextView(Context context) {
        this(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Returning an existing Spannable unchanged keeps the default factory from copying it into
        // a new SpannableString, so the view displays the helper itself.
        setSpannableFactory(new Spannable.Factory() {
            @Override
            public Spannable newSpannable(CharSequence source) {
                if (source instanceof Spannable) {
                    return (Spannable) source;
                }
                return super.newSpannable(source);
            }
        });
        spanHelper = new LockableSpannable(isInEditMode() ? null : new ContextHolder(context));
        // TextView's own constructor sets the text before spanHelper exists; this call passes that
        // text through the helper.
        setText(getText(), BufferType.SPANNABLE);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (isInEditMode()) {
            super.setText(text, type);
            return;
        }
        if (text == null) {
            text = "";
        }
        // Reached during TextView's constructor, before spanHelper is assigned.
        if (spanHelper == null) {
            super.setText(text, type);
            return;
        }
        // Old spans are removed with the helper locked, then its whole content is replaced by the
        // new text.
        spanHelper.lock();
        spanHelper.clearSpans();
        spanHelper.unlock();
        spanHelper.replace(0, spanHelper.length(), text);
        super.setText(spanHelper, BufferType.SPANNABLE);
    }

}
