/*
 * Base for people search rows: accept goes through bindData, which stores the item and shows its
 * name as title, so subclasses extend binding by overriding bindData.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;

import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.search.lookup.SearchResult;

abstract class PeopleResultView<T extends SearchResult> extends BaseResultView<T> implements
		ItemBinder<T> {

	PeopleResultView(Context context) {
		super(context);
	}

	@Override
	public void accept(T data) {
		bindData(data);
	}

	public void bindData(T data) {
		// Stores the item before touching views, so getBoundData is already current.
		super.accept(data);
		titleView.setText(data.getName());
	}
}
