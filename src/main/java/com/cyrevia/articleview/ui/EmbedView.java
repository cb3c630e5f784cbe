/*
 * Shows an embedded item as a padded, red-backed text label naming the embed's type; none of the
 * embed's content is loaded.
 */
package com.cyrevia.articleview.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.cyrevia.articleview.model.Embed;

class EmbedView extends ContentItemView<Embed> {

    private TextView label;

    EmbedView(Context context) {
        super(context);
        label = new TextView(context);
        label.setBackgroundColor(Color.RED);
        label.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        addView(label);
    }

    @Override
    final void bindItem(Embed item) {
        // The label is rebuilt from the type on every bind, so a recycled view shows the current
        // item.
        label.setText("Embed from " + item.type);
    }

}
