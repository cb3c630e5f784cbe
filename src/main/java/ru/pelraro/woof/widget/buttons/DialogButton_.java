/*
 * Concrete DialogButton that AndroidAnnotations wiring completes. Each constructor loads the three
 * colors and registers this view with its own notifier, then onFinishInflate inflates the
 * dialog_button layout into it once and fires that notifier. This triggers onViewChanged, which
 * binds icon and text, sets click and size defaults, and applies the style read from XML
 * attributes, or dark when there are none.
 */
package ru.pelraro.woof.widget.buttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Файл требуется для работы AndroidAnnotations.
 */
@SuppressWarnings("ALL")
public final class DialogButton_ extends DialogButton
    implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the child layout twice if onFinishInflate runs again.
     */
    private boolean      initialized = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public DialogButton_(Context context) {
        super(context);
        init_();
        // Created from code, nothing else calls onFinishInflate, so it is called here to inflate
        // the children and apply the default dark style.
        onFinishInflate();
    }

    public DialogButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated from XML, this view gets onFinishInflate from the layout inflater after
        // construction.
        init_();
    }

    public DialogButton_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @SuppressLint("Override")
    @SuppressWarnings("deprecation")
    @Override
    public final void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.dialog_button, this);
            viewNotifier.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    private void init_() {
        // The private notifier is swapped in only for the registration, then the previous one is
        // restored, so other listeners keep going to their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        {
            // Resources.getColor is the deprecated form without a theme, hence the suppression;
            // these values feed the text and highlight colors of the style methods.
            warningColor = resources_.getColor(R.color.quaternary);
            textColor = resources_.getColor(R.color.text_primary_invert);
            borderColor = resources_.getColor(R.color.primary_calm);
        }

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        icon = ((ImageView) hasViews.internalFindViewById(R.id.dialog_button_icon));
        text = ((TextView) hasViews.internalFindViewById(R.id.dialog_button_text));

        this.setClickable(true);
        // Minimum sizes come from dimension resources converted to pixels.
        this.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.button_min_width));
        this.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.button_min_height));
        this.setGravity(Gravity.CENTER);

        // attrs is null only with the one-argument constructor.
        if (attrs == null) {
            setDarkStyle(0);
        } else {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.DialogButton, 0, 0);
            // a.getInteger(0, 0) reads the first attribute of the DialogButton styleable with 0 as
            // fallback, so an absent value, like any number outside 1 to 3, ends up dark.
            try {
                //get the style
                // 0 dark
                // 1 light
                // 2 border
                // 3 warning
                switch (a.getInteger(0, 0)) {
                    case 0: {
                        setDarkStyle(0);
                        break;
                    }
                    case 1: {
                        setLightStyle(0);
                        break;
                    }
                    case 2: {
                        setBorderStyle(0);
                        break;
                    }
                    case 3: {
                        setWarningStyle(0);
                        break;
                    }
                    default: {
                        setDarkStyle(0);
                        break;
                    }
                }

            } finally {
                //release the TypedArray so that it can be reused.
                a.recycle();
            }
        }
    }

}
