/*
 * Shows a text item as a TextView of spans rendered by the shared ArticleState, with links made
 * tappable through LinkMovementMethod.
 */
package com.cyrevia.articleview.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevia.articleview.model.Text;

class TextItemView extends ContentItemView<Text> {

    private final TextView textView;

    TextItemView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTypeface(Typeface.DEFAULT);
        // Without this movement method, link spans would be drawn but would not respond to taps.
        textView.setMovementMethod(new LinkMovementMethod());
        addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public final void bindItem(Text item) {
        // renderContext has to be assigned before binding, since the spans come from its renderer.
        Spannable text = renderContext.spans.render(item);
        textView.setText(text);
    }

}
