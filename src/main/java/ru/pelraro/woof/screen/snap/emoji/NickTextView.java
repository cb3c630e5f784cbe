/*
 * Single-line name display that, when the end is ellipsized, cuts the text back to the last space
 * before the ellipsis so no word is shown in part. It keeps the full text so each layout pass can
 * trim again from it.
 */
package ru.pelraro.woof.screen.snap.emoji;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class NickTextView extends EmojiTextView {

    private CharSequence text;

    public NickTextView(Context context) {
        super(context);
    }

    public NickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NickTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        setEllipsize(TextUtils.TruncateAt.END);
        super.setText(text, type);
        this.text = text;
        trimToWord();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and layout are only known after layout, so the trim is retried here.
        trimToWord();
    }

    private void trimToWord() {
        if (this.text == null) {
            return;
        }
        Layout layout = getLayout();
        if (layout == null || getWidth() == 0 ||
                layout.getLineCount() > 1 || layout.getEllipsisCount(0) == 0) {
            return;
        }
        int ellipsisStart = layout.getEllipsisStart(0);
        // Searches backwards from the ellipsis start; "red fox den" ellipsized at offset 6 finds
        // the space at 3 and shows "red".
        int i = TextUtils.lastIndexOf(this.text, ' ', ellipsisStart);
        if (i == -1) {
            return;
        }
        // super.setText(CharSequence) calls back into this class's setText, which overwrites
        // this.text with the prefix. The full text is restored so later passes trim from the whole
        // name.
        CharSequence full = this.text;
        super.setText(this.text.subSequence(0, i));
        this.text = full;
    }
}
