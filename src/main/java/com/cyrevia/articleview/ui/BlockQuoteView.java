/*
 * Renders a block quote as a shaded, vertically stacked column of child item views built afresh on
 * each bind. Each child item picks its own view class through a ViewCreator, receives this quote's
 * ArticleState and is then bound, so nested content renders the same way as top-level content.
 */
package com.cyrevia.articleview.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyrevia.articleview.ArticleStyle;
import com.cyrevia.articleview.model.BlockQuote;
import com.cyrevia.articleview.model.ContentItem;

class BlockQuoteView extends ContentItemView<BlockQuote> {

    private final LinearLayout container;
    private final ViewCreator itemBinder = new ViewCreator();

    BlockQuoteView(Context context) {
        super(context);
        setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        container = new LinearLayout(context);
        container.setBackgroundColor(ArticleStyle.from(context).quoteBackgroundColor);
        container.setOrientation(LinearLayout.VERTICAL);
        // The left inset is four times the item padding, e.g. 8 px padding gives a 32 px indent
        // for the quoted content.
        container.setPadding(itemPadding * 4, itemPadding, itemPadding, itemPadding);
        addView(container);
    }

    @Override
    final void bindItem(BlockQuote item) {
        // Views from the previous bind are dropped first, so a recycled quote never shows another
        // quote's children.
        container.removeAllViews();
        for (int i = 0, size = item.items.size(); i < size; i++) {
            ContentItem childItem = item.items.get(i);
            ContentItemView itemView = childItem
                    .selectCreator(itemBinder)
                    .create(getContext());
            // The state must be set before bindItem, since text-based children read its span
            // renderer while binding.
            itemView.renderContext = renderContext;
            container.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.bindItem(childItem);
        }
    }
}
