/*
 * One menu row that carries an enum id, a title resource and an optional icon resource. setup
 * copies these into the bound title and icon views.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class MenuItem<T extends Enum<T>> extends FrameLayout {
    TextView titleView;

    ImageView iconView;

    private final T itemId;
    private final int textRes;
    private final int iconRes;

    public MenuItem(Context context, T id, int textRes, int iconRes) {
        super(context);
        itemId = id;
        this.textRes = textRes;
        this.iconRes = iconRes;
    }

    final void setup() {
        titleView.setText(textRes);
        // An icon resource of 0 means no icon, and the icon view then keeps whatever visibility
        // the layout gives it.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(VISIBLE);
        }
    }

    public T getItemId() {
        return itemId;
    }
}
