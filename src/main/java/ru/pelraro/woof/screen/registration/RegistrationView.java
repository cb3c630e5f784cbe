/*
 * Base for the views RegistrationScreen swaps in: each reports whether back may leave it, holds a
 * backable state and clears its input, while setCodeText and onHidden default to doing nothing.
 */
package ru.pelraro.woof.screen.registration;

import android.content.Context;

import ru.pelraro.woof.screen.Screen;

public abstract class RegistrationView extends Screen {
    public RegistrationView(final Context context) {
        super(context);
    }

    public RegistrationView(Context context, byte b) {
        super(context, null);
    }

    public abstract boolean canGoBack();
    public abstract void setBackable(boolean backable);
    public abstract boolean isBackable();
    public abstract void resetInput();
    public void setCodeText(final String text) {}

    public void onHidden() {}
}
