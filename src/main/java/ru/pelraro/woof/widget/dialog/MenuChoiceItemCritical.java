/*
 * Same menu entry as MenuChoiceItem under its own type, so MenuChoiceItemCritical_ can inflate the
 * critical layout for it.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("ViewConstructor")
public class MenuChoiceItemCritical<T extends Enum<T>> extends MenuChoiceItem<T> {
    public MenuChoiceItemCritical(final Context context, final T item, final int textRes) {
        super(context, item, textRes);
    }
}
