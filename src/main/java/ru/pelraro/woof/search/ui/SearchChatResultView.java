/*
 * A ChatResultView whose subclass inflates an inverse layout, with unchanged binding.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;

public class SearchChatResultView extends ChatResultView {

	SearchChatResultView(Context context) {
		super(context);
	}

}
