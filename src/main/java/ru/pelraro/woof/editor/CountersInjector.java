package ru.pelraro.woof.editor;

import android.content.Context;

/**
 * Generated counterpart of Counters: holds the context until afterInject opens the preferences.
 */
public final class CountersInjector extends Counters {
    public boolean waitingForAfterInject_ = true;
    public Context context;

    private CountersInjector(Context context) {
        this.context = context;
    }

    public static CountersInjector create(Context context) {
        return new CountersInjector(context);
    }
}
