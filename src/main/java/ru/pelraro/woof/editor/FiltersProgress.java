/*
 * Shows an animated progress image for filter processing, in one of two styles. setStyle picks the
 * animated drawable and shows or hides the powered-by view. stop halts the current drawable. The
 * two view fields are filled in by FiltersProgress_.onViewChanged after inflation, so setStyle
 * must run only after that.
 */
package ru.pelraro.woof.editor;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import life.o.R;

import ru.pelraro.woof.util.ViewUtils;

public class FiltersProgress extends FrameLayout {

    ImageView imageView;

    View poweredByView;

    /**
     * Holds the drawable from the last setStyle call so stop can reach it; it stays null until
     * setStyle runs.
     */
    public AnimationDrawable animation;

    public FiltersProgress(Context context) {
        super(context);
    }

    public FiltersProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FiltersProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStyle(boolean artisto) {
        // The powered-by view is shown only for the non-artisto style.
        ViewUtils.setVisible(poweredByView, !artisto);
        int progressDrawable = artisto ? R.drawable.artisto_animated : R.drawable.vinci_animated;
        // A new drawable is loaded on every call and set on the image, but this method does not
        // start it.
        animation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), progressDrawable);
        imageView.setImageDrawable(animation);
    }

    public final void stop() {
        // stop before any setStyle call finds no animation and does nothing.
        if (animation != null) {
            animation.stop();
        }
    }
}
