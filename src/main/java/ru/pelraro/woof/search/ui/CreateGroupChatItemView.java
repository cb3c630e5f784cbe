/*
 * A list item with no data to show, holding the top and bottom offsets used for its margins;
 * binding does nothing.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;
import android.widget.FrameLayout;

import ru.pelraro.woof.adapter.ItemBinder;

public class CreateGroupChatItemView extends FrameLayout implements ItemBinder<Object> {

	int topOffset;
	int bottomOffset;

	public CreateGroupChatItemView(Context context) {
		super(context);
	}

	/**
	 * Any item, including null, is accepted and ignored.
	 */
	@Override
	public void accept(Object item) {

	}
}
