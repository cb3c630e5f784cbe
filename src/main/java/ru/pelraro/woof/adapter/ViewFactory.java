/*
 * Creates a fresh view for a row, given its parent container.
 */
package ru.pelraro.woof.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory<V extends View> {
    V createView(ViewGroup parent);
}
