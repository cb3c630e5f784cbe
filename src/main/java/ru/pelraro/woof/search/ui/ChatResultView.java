/*
 * Shows a chat contact with name and avatar only, hiding the subtitle on every bind.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;

import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.ViewUtils;

public class ChatResultView extends BaseContactResultView<UiContact> {

	ChatResultView(Context context) {
		super(context);
	}

	@Override
	public void bindContact(UiContact entry) {
		super.bindContact(entry);
		// Runs after the base binding, so the subtitle stays hidden even when reused for another
		// entry.
		ViewUtils.setVisible(subtitleView, false);
	}
}
