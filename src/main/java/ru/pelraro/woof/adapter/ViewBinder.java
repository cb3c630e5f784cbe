/*
 * Binds one item's data to a view of type V.
 */
package ru.pelraro.woof.adapter;

import android.view.View;

public interface ViewBinder<V extends View, Item> {
    void bind(V view, Item item);
}
