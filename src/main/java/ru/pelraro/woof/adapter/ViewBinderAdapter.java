/*
 * Adapts a ViewBinder to ItemViewBinder by fetching the item at the position from the data source
 * and passing it on.
 */
package ru.pelraro.woof.adapter;

import android.view.View;

public final class ViewBinderAdapter implements ItemViewBinder {
    final AdapterBuilder2 builder;
    final ViewBinder binder;

    public ViewBinderAdapter(AdapterBuilder2 builder, ViewBinder binder) {
        this.builder = builder;
        this.binder = binder;
    }

    @Override
    public final void bindItem(Object view, DataSource dataSource, int position) {
        binder.bind((View) view, dataSource.getItem(position));
    }
}
