/*
 * Multiline text input whose editable buffer is always a LockableSpannable, and which reports the
 * back key to a listener before the keyboard handles it.
 */
package ru.pelraro.woof.screen.snap.emoji;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import ru.pelraro.woof.widget.ImeMultilineEditText;

public class EmojiEditView extends ImeMultilineEditText {
    private OnBackPressedListener backPressedListener;

    public EmojiEditView(Context context) {
        this(context, null);
    }

    public EmojiEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor no ContextHolder is made, and the spannable gets null.
        final ContextHolder holder = isInEditMode() ? null : new ContextHolder(context);
        setEditableFactory(new Editable.Factory() {
            @Override
            public Editable newEditable(CharSequence source) {
                // Every buffer the view creates wraps the source in a fresh LockableSpannable.
                return new LockableSpannable(holder, false).append(source);
            }
        });
        // Setting empty text here makes the view create its first buffer through the factory just
        // installed.
        super.setText("", BufferType.EDITABLE);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.backPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of back notifies, so one press fires once; the event still goes to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backPressedListener != null) {
            backPressedListener.onBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public static interface OnBackPressedListener {
        void onBackPressed();
    }
}
