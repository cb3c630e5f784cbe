/*
 * Renders a list block as a single TextView, with each entry on its own line and a bullet or a
 * 1-based number before its rendered spans. Links inside entries respond to taps through
 * LinkMovementMethod, and the spans come from the shared ArticleState, which must be set before
 * binding.
 */
package com.cyrevia.articleview.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevia.articleview.model.ListBlock;
import com.cyrevia.articleview.model.ListItem;

public class ListItemView extends ContentItemView<ListBlock> {

    private final TextView textView;

    ListItemView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTypeface(Typeface.DEFAULT);
        textView.setMovementMethod(new LinkMovementMethod());
        addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    final void bindItem(ListBlock item) {
        textView.setText("");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0, size = item.items.size(); i < size; i++) {
            ListItem listItem = item.items.get(i);
            // The marker depends on the block's type, not on the entry, and a type matching
            // neither case gets no marker.
            switch (item.type) {
                case BULLET:
                    builder.append("\u2022 ");
                    break;
                case NUMBERED:
                    // Numbering follows position in the list, e.g. the third entry gets "3. ".
                    builder.append(String.valueOf(i + 1)).append(". ");
                    break;
            }
            Spannable span = renderContext.spans.render(listItem);
            // Every entry, including the last, ends with a newline.
            builder.append(span).append("\n");
        }
        textView.setText(builder);
    }

}
