/*
 * Shows an article image inside a FittedImageView whose reserved size comes from the item's
 * dimensions or, without them, a square placeholder size from the style. ImageLoader fetches the
 * image when a URL is present, and the fitted view then measures itself to the loaded drawable's
 * aspect ratio.
 */
package com.cyrevia.articleview.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cyrevia.articleview.ArticleStyle;
import com.cyrevia.articleview.ImageLoader;
import com.cyrevia.articleview.model.Image;

class ImageItemView extends ContentItemView<Image> {

    private final int placeholderSize;
    private final FittedImageView imageView;

    ImageItemView(Context context) {
        super(context);
        placeholderSize = ArticleStyle.from(context).placeholderSize;
        imageView = new FittedImageView(context);
        addView(imageView);
    }

    @Override
    final void bindItem(Image item) {
        boolean sizeInfoPresent = item.width > 0 && item.height > 0;
        // The minimums give the size used before a drawable arrives, so layout space is reserved
        // while the image loads.
        if (sizeInfoPresent) {
            imageView.setMinimumWidth(item.width);
            imageView.setMinimumHeight(item.height);
        } else {
            imageView.setMinimumWidth(placeholderSize);
            imageView.setMinimumHeight(placeholderSize);
        }
        // A null or empty URL skips loading and leaves only the reserved size.
        if (!TextUtils.isEmpty(item.url)) {
            ImageLoader.get().load(item.url, imageView);
        }
    }

    private static class FittedImageView extends ImageView {

        public FittedImageView(Context context) {
            super(context);
            setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Under UNSPECIFIED this is the minimum size; under EXACTLY or AT_MOST it is the
            // spec's size.
            int w = getDefaultSize(ViewCompat.getMinimumWidth(this), widthMeasureSpec);
            int h = getDefaultSize(ViewCompat.getMinimumHeight(this), heightMeasureSpec);

            Drawable drawable = getDrawable();
            if (drawable != null) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                    // Width is capped at the drawable's own width, so small images are never
                    // scaled up, and height follows the aspect ratio: e.g. an 800x400 drawable in
                    // a 360 px width gives 360 by 180.
                    w = w == 0 ? intrinsicWidth : Math.min(w, intrinsicWidth);
                    float intrinsicRatio = intrinsicWidth / (float) intrinsicHeight;
                    h = Math.round(w / intrinsicRatio);
                }
            }

            setMeasuredDimension(w, h);
        }
    }

}
