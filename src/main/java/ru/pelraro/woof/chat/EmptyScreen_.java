/*
 * Subclass of `EmptyScreen` that adds no layout and no view bindings. Each constructor creates a
 * notifier and runs `init_`, and `onFinishInflate` fires that notifier only on its first call.
 * `create` builds from a context and calls `onFinishInflate` itself. The attribute-taking
 * constructors serve XML inflation, where the framework makes that call.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmptyScreen_ extends EmptyScreen implements HasViews {
    /**
     * Guards the single notification, so repeated `onFinishInflate` calls only reach the
     * superclass.
     */
    private boolean viewInflated = false;

    private final OnViewChangedNotifier viewNotifier;

    public static EmptyScreen create(final Context context) {
        final EmptyScreen_ i = new EmptyScreen_(context);
        i.onFinishInflate();
        return i;
    }

    public EmptyScreen_(final Context context) {
        super(context);
        this.viewNotifier = new OnViewChangedNotifier();
        this.init_();
    }

    public EmptyScreen_(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.viewNotifier = new OnViewChangedNotifier();
        this.init_();
    }

    public EmptyScreen_(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.viewNotifier = new OnViewChangedNotifier();
        this.init_();
    }

    @Override
    public final void onFinishInflate() {
        if (!this.viewInflated) {
            this.viewInflated = true;
            this.viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers nothing between swapping in this view's notifier and restoring the previous one,
     * so this code adds no listeners to `viewNotifier`.
     */
    private void init_() {
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
