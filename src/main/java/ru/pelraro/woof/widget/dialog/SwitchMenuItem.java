/*
 * Menu row with a switch. setChecked sets the toggle, which is bound by SwitchMenuItem_ after
 * inflation, and MenuDialog flips it when the row is clicked.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Switch;

@SuppressLint("ViewConstructor")
public class SwitchMenuItem<T extends Enum<T>> extends MenuItem<T> {

    public Switch toggle;


    public SwitchMenuItem(Context context, T id, int textRes, int iconRes) {
        super(context, id, textRes, iconRes);
    }


    public void setChecked(boolean v) {
        toggle.setChecked(v);
    }
}
