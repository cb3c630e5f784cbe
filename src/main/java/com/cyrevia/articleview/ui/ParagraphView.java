package com.cyrevia.articleview.ui;

import android.content.Context;
import android.view.View;

import com.cyrevia.articleview.model.ContentItem;

/**
 * Only a fixed blank gap one item padding high.
 */
class ParagraphView extends ContentItemView<ContentItem> {
    
    ParagraphView(Context context) {
        super(context);
        View view = new View(context);
        view.setMinimumHeight(itemPadding);
        addView(view);
    }

    @Override
    final void bindItem(ContentItem item) {
        // A paragraph break is only vertical spacing; there is nothing to bind.
    }
}
