/*
 * Provides a text input for the editor that limits and styles its text and reports Back presses
 * made while the keyboard is up. The constructor fixes the text size, length and line limits and
 * installs an Editable.Factory. With that factory every editable text the view holds becomes a
 * LockableSpannable sharing one ContextHolder. onKeyPreIme sees the Back key before the input
 * method does and forwards its release to the registered listener.
 */
package ru.pelraro.woof.editor;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;

import ru.pelraro.woof.screen.snap.emoji.ContextHolder;
import ru.pelraro.woof.screen.snap.emoji.LockableSpannable;

public class EditorTextView extends EditText {
    public interface OnBackPressedListener {
        public void onBackPressed();
    }

    public EditorTextView(Context context) {
        super(context);

        // 20 density-independent pixels, so the text has the same physical size on every screen
        // density.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        // Limits input to 100 characters; longer pasted text is cut to that length by the filter.
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(kMaxLength)});
        setMaxLines(kLineCount);

        // In a layout editor preview no ContextHolder is created and the spannables get null.
        final ContextHolder contextHolder = isInEditMode()
                ? null
                : new ContextHolder(getContext());
        setEditableFactory(new Editable.Factory() {
            @Override
            public Editable newEditable(CharSequence source) {
                // A new LockableSpannable is built on each call, copying the source text into it.
                LockableSpannable spannable = new LockableSpannable(contextHolder, false);
                spannable.append(source);
                return spannable;
            }
        });

        // Setting empty text as EDITABLE makes the view's first Editable come from the factory
        // above instead of the default one.
        super.setText("", BufferType.EDITABLE);
    }

    private OnBackPressedListener backPressedListener;

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.backPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is forwarded, so one Back press calls the listener once, not once
        // for down and once for up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backPressedListener != null) {
            backPressedListener.onBackPressed();
        }
        // The result of super is returned, so the key still goes on to its default handling after
        // the listener runs.
        return super.onKeyPreIme(keyCode, event);
    }

    private static final int kMaxLength = 100;
    private static final int kLineCount = 10;
}
