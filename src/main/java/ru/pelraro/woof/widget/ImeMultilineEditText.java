/*
 * An edit text whose subclasses can report themselves as multiline through isMultiline; in that
 * case the no-enter-action flag is cleared after the normal input connection is built. This base
 * returns false, so it acts like a plain EditText until a subclass overrides isMultiline.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class ImeMultilineEditText extends EditText {

    public ImeMultilineEditText(Context context) {
        super(context);
    }

    public ImeMultilineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeMultilineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // super fills outAttrs first, so the flag change below overrides whatever super set.
        InputConnection connection = super.onCreateInputConnection(outAttrs);

        if (isMultiline()) {
            // clear IME_FLAG_NO_ENTER_ACTION so the keyboard offers the editor action on its enter key
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }

        return connection;
    }

    public boolean isMultiline() {
        return false;
    }

}
