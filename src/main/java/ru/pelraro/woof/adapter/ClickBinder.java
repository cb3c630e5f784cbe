/*
 * Puts one shared click listener on each created view; a click passes that view, cast to V, to
 * onItemClick.
 */
package ru.pelraro.woof.adapter;

import android.view.View;

public abstract class ClickBinder<V extends View> extends ViewHolderBinder<V> {

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onItemClick((V) v);
		}
	};

	@Override
	public final void bindView(V holder) {
		holder.setOnClickListener(clickListener);
	}

	protected abstract void onItemClick(V view);

}
