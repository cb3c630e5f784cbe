/*
 * Supplies the pager with one new page view per createPage call for SwipeItem data, delegating
 * creation to SwipeView_.createView with the given Context.
 */
package ru.pelraro.woof.editor.filters;

import android.content.Context;

import ru.pelraro.woof.editor.swipe.SwipeItem;
import ru.pelraro.woof.editor.swipe.SwipeView_;
import ru.pelraro.woof.pager.PageFactory;
import ru.pelraro.woof.pager.PageView;

public final class SwipePageViewFactory implements PageFactory<SwipeItem> {
    @Override
    public PageView<SwipeItem> createPage(Context context) {
        return SwipeView_.createView(context);
    }
}
