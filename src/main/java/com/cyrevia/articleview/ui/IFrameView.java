/*
 * Reserves space for an iframe with a black placeholder centred horizontally inside a full-width
 * frame. Binding only sizes the placeholder from the item's width and height, and no content is
 * loaded.
 */
package com.cyrevia.articleview.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyrevia.articleview.model.IFrame;

class IFrameView extends ContentItemView<IFrame> {

    private View placeholder;

    IFrameView(Context context) {
        super(context);
        FrameLayout centralLayout = new FrameLayout(context);
        addView(centralLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeholder = new ImageView(context);
        placeholder.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the placeholder when its minimum width is narrower than the frame.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        centralLayout.addView(placeholder, params);
    }

    @Override
    final void bindItem(IFrame item) {
        // Both dimensions must be positive; e.g. 640 by 0 is skipped and the placeholder keeps
        // whatever minimum size it already had.
        boolean sizeInfoPresent = item.width > 0 && item.height > 0;
        if (sizeInfoPresent) {
            placeholder.setMinimumWidth(item.width);
            placeholder.setMinimumHeight(item.height);
        }
    }

}
