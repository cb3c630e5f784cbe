package ru.pelraro.woof.chat.memechat;

import android.content.res.Resources;

import life.o.R;

/**
 * The size bounds of media in the chat list: between the min and max media preview sizes; a wide
 * item (wider than 4:3, as the message views decide) is capped at a 4:3 height, and a link
 * snippet's image at the snippet size.
 */
final class ImageSizeConfigs {
    private ImageSizeConfigs() {
    }

    static SnipMeasureStrategy createDefaultImageSize(Resources resources) {
        int maxWidth = resources.getDimensionPixelSize(R.dimen.max_media_preview_width);
        int maxHeight = resources.getDimensionPixelSize(R.dimen.max_media_preview_height);
        return bounded(resources, maxWidth, maxHeight);
    }

    static SnipMeasureStrategy createWideImageSize(Resources resources) {
        int maxWidth = resources.getDimensionPixelSize(R.dimen.max_media_preview_width);
        return bounded(resources, maxWidth, maxWidth * 3 / 4);
    }

    static SnipMeasureStrategy createSnipImageSize(Resources resources) {
        int size = resources.getDimensionPixelSize(R.dimen.snippet_max_size);
        return bounded(resources, size, size);
    }

    private static SnipMeasureStrategy bounded(Resources resources, int maxWidth, int maxHeight) {
        int minWidth = resources.getDimensionPixelSize(R.dimen.min_media_preview_width);
        int minHeight = resources.getDimensionPixelSize(R.dimen.min_media_preview_height);
        return new SnipMeasureStrategy.Builder().minSize(minWidth, minHeight).maxSize(maxWidth, maxHeight)
                .defaultSize(maxWidth, maxHeight).build();
    }
}
