/*
 * Extends BadgeFilterView with a stored Context, and its constructor is reachable only through the
 * static create factory.
 */
package ru.pelraro.woof.editor.filters;

import android.content.Context;

public final class ContextFilterAdapter extends BadgeFilterView {
    private Context context_;

    private ContextFilterAdapter(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static ContextFilterAdapter create(Context context) {
        return new ContextFilterAdapter(context);
    }
}
