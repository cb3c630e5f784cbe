/*
 * Base binder whose bindView hook does nothing unless a subclass overrides it.
 */
package ru.pelraro.woof.adapter;

import android.view.View;

public abstract class ViewHolderBinder<V extends View> {
    public void bindView(V view) {
    }
}
