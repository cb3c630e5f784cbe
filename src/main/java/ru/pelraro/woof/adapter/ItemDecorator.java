/*
 * A binder for views that bind themselves: it passes the item straight to the view's accept.
 */
package ru.pelraro.woof.adapter;

import android.view.View;

public final class ItemDecorator<V extends View & ItemBinder<? super Item>, Item> implements ViewBinder<V, Item> {

	@Override
	public final void bind(V holder, Item data) {
		holder.accept(data);
	}
}
