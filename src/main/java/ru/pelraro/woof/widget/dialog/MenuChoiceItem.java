/*
 * One tappable entry of a ChoiceDialog that pairs an enum value with a string resource for its
 * button label. The button is bound by a generated subclass, which then calls setup to show the
 * label.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Элемент меню
 */
@SuppressWarnings("ConstantConditions")
@SuppressLint("ViewConstructor")
public class MenuChoiceItem<T extends Enum<T>> extends FrameLayout {

    Button button;

    private final T      item;
    private final int textRes;

    public MenuChoiceItem(final Context context, final T item, final int textRes) {
        super(context);
        this.item = item;
        this.textRes = textRes;
    }

    /**
     * Needs button bound; the generated subclass calls it after inflation.
     */
    final void setup() {
        button.setText(textRes);
    }

    public T getItemId() {
        return item;
    }

    public void setOnItemClickListener(final OnClickListener listener) {
        // Clicks on the inner button are re-sent with this item as the view, so ChoiceDialog can
        // cast it and read getItemId; a later call replaces the earlier handler.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
            listener.onClick(MenuChoiceItem.this);
            }
        });
    }

    public void setText(final int stringId) {
        button.setText(stringId);
    }
}
