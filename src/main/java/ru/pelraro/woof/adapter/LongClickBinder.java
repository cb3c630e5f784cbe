/*
 * Installs one shared long-click listener on every bound view and routes long clicks to
 * onItemLongClick, with the view cast back to V.
 */
package ru.pelraro.woof.adapter;

import android.view.View;

public abstract class LongClickBinder<V extends View> extends ViewHolderBinder<V>
{
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View view) {
            onItemLongClick((V) view);
            // Returning true marks the long click as handled.
            return true;
        }
    };

    @Override
    public final void bindView(V view) {
        view.setOnLongClickListener(longClickListener);
    }

    protected abstract void onItemLongClick(V view);
}
