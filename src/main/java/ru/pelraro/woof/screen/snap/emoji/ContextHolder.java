/*
 * Keeps the application context of whatever context it is given.
 */
package ru.pelraro.woof.screen.snap.emoji;

import android.content.Context;

public final class ContextHolder {

    Context context;

    public ContextHolder(Context context) {
        this.context = context.getApplicationContext();
    }

}
