/*
 * Shows a heading as bold text rendered from the shared ArticleState spans, with extra space above
 * it and a text size chosen from the heading level.
 */
package com.cyrevia.articleview.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevia.articleview.model.Title;

class TitleView extends ContentItemView<Title> {

    private final TextView titleView;

    TitleView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setMovementMethod(new LinkMovementMethod());
        // Top padding is twice the item padding, which separates the heading from the content
        // above it.
        titleView.setPadding(0, itemPadding * 2, 0, 0);
        addView(titleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public final void bindItem(Title item) {
        Spannable title = renderContext.spans.render(item);
        titleView.setText(title);
        float titleSizeSp;
        // Levels 1 to 6 map to 22 down to 12 sp in steps of 2, e.g. level 3 gives 18 sp, and any
        // other level takes the default branch with a size of 0.
        switch (item.level) {
            case 1:
                titleSizeSp = 22;
                break;
            case 2:
                titleSizeSp = 20;
                break;
            case 3:
                titleSizeSp = 18;
                break;
            case 4:
                titleSizeSp = 16;
                break;
            case 5:
                titleSizeSp = 14;
                break;
            case 6:
                titleSizeSp = 12;
                break;
            default:
                titleSizeSp = 0;
                break;
        }
        // The size is reapplied on every bind, so a recycled view takes the new level's size.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSizeSp);
    }

}
