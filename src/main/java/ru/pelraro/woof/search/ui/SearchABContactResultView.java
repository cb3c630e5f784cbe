/*
 * An ABContactResultView whose subclass inflates an inverse layout, with unchanged binding.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;

public class SearchABContactResultView extends ABContactResultView {

	SearchABContactResultView(Context context) {
		super(context);
	}
}
