package ru.pelraro.woof;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A button of the main screens' navigation; ContainerHost sets what a click on it does for the
 * screen shown.
 */
public class MainNavigationButtonView extends ImageView {
    public MainNavigationButtonView(Context context) {
        super(context);
    }

    public MainNavigationButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
