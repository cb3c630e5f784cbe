/*
 * A TextView that reads shadow radius, x and y offsets and color from the ShadowTextView styleable
 * and applies them as a text shadow. The one-argument constructor has no attributes to read and
 * applies nothing.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.pelraro.woof.ResourceIds;

public class ShadowTextView extends TextView {

    public ShadowTextView(Context context) {
        super(context);
    }

    public ShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyShadow(attrs);
    }

    public ShadowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyShadow(attrs);
    }

    private void applyShadow(AttributeSet attrs) {
        TypedArray a = getContext()
                .obtainStyledAttributes(attrs, ResourceIds.Styleable.ShadowTextView);

        // Dimensions come back in pixels and default to 0 when the attribute is absent.
        final float shadowRadius = a.getDimension(0, 0);
        final float shadowDx = a.getDimension(1, 0);
        final float shadowDy = a.getDimension(2, 0);
        final int shadowColor = a.getColor(3, 0);
        // A color of 0, which is also the default when none is set, clears any shadow layer
        // instead of drawing a transparent one.
        if (shadowColor != 0) {
            setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        } else {
            getPaint().clearShadowLayer();
        }

        a.recycle();
    }
}
