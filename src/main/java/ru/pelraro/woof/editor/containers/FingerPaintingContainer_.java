/*
 * Extends FingerPaintingContainer with AndroidAnnotations view wiring. create() builds the view
 * and runs onFinishInflate, since no layout inflation happens for it. The constructor sets the
 * default stroke width from a pixel-sized dimension resource while holder is the current notifier.
 */
package ru.pelraro.woof.editor.containers;

import android.view.View;

import android.content.Context;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FingerPaintingContainer_ extends FingerPaintingContainer implements HasViews {

    private boolean hasInflated = false;
    private final OnViewChangedNotifier holder = new OnViewChangedNotifier();

    public static FingerPaintingContainer create(Context context) {
        FingerPaintingContainer_ fingerPaintingContainer = new FingerPaintingContainer_(context);
        fingerPaintingContainer.onFinishInflate();
        return fingerPaintingContainer;
    }

    private FingerPaintingContainer_(Context context) {
        super(context);
        // replaceNotifier returns the notifier it replaces, and the constructor restores it
        // afterwards so other views keep their own scope.
        OnViewChangedNotifier previousRequestScope = OnViewChangedNotifier.replaceNotifier(holder);
        strokeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.default_stroke);
        OnViewChangedNotifier.replaceNotifier(previousRequestScope);
    }

    @Override
    public final void onFinishInflate() {
        // The flag limits the notification to the first call, even if onFinishInflate runs again.
        if (!hasInflated) {
            hasInflated = true;
            holder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
