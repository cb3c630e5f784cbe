/*
 * Creates a FilterView and sets its context from the construction argument. getInstance calls
 * create directly when a_2.Ay() returns true; otherwise it wraps create in a Callable handed to
 * f.e and casts the result back. Unlike the badge selector, there is no afterInject_ step.
 */
package ru.pelraro.woof.editor;

import android.content.Context;

import java.util.concurrent.Callable;

public final class FilterSelector_ extends FilterView {
    private Context creationContext;

    private FilterSelector_(Context context) {
        org.androidannotations.api.a_2.Az();
        this.creationContext = context;
    }

    public static FilterSelector_ getInstance(Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            return create(context);
        }
        final Context context1 = context;
        Callable callable = new Callable() {
            @Override
            public final Object call() {
                return FilterSelector_.create(context1);
            }
        };
        // The Callable returns a FilterSelector_, so the cast matches the value call() produced.
        return (FilterSelector_) org.androidannotations.api.f.e(callable);
    }

    public static FilterSelector_ create(Context context) {
        FilterSelector_ filterPickerImpl = new FilterSelector_(context);
        filterPickerImpl.context = filterPickerImpl.creationContext;
        return filterPickerImpl;
    }
}
