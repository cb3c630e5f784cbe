/*
 * A `Screen` with no behaviour of its own. Its three constructors forward to `Screen`'s, so it can
 * be created in code or inflated from layout XML.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.util.AttributeSet;

import ru.pelraro.woof.screen.Screen;

public class EmptyScreen extends Screen {
    public EmptyScreen(Context context) {
        super(context);
    }

    public EmptyScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
