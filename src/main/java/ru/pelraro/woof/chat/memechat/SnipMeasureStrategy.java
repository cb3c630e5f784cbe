/*
 * Measures a view for video or image content from Android measure specs, within minimum and
 * maximum sizes, and uses a default size when no content size is known. The Builder collects the
 * six bounds. setVideoSize stores the content size, rescaled so its width equals maxWidth, and
 * measure picks a branch for each pair of spec modes and leaves the result in width and height for
 * getWidth and getHeight. Call setVideoSize before measure to get an aspect-aware result; until
 * then the default size is used as the content size.
 */
package ru.pelraro.woof.chat.memechat;

import android.view.View;

import ru.pelraro.woof.widget.exo.MeasureStrategy;

public final class SnipMeasureStrategy implements MeasureStrategy {

    private final int minWidth;
    private final int minHeight;
    private final int maxWidth;
    private final int maxHeight;
    private final int defaultWidth;
    private final int defaultHeight;

    /**
     * Zero means no content size is set, and getContentWidth/getContentHeight then return the
     * default size instead.
     */
    private int contentWidthOverride;
    private int contentHeightOverride;
    /**
     * Results of the last measure call, read through getWidth/getHeight; both stay zero until
     * measure runs.
     */
    int width;
    int height;

    private SnipMeasureStrategy(Builder builder) {
        minWidth = builder.minWidth;
        minHeight = builder.minHeight;
        maxWidth = builder.maxWidth;
        maxHeight = builder.maxHeight;
        defaultWidth = builder.defaultWidth;
        defaultHeight = builder.defaultHeight;
    }

    @Override
    public boolean setVideoSize(int videoWidth, int videoHeight) {
        // The old effective content size is read before the fields are overwritten, so the return
        // value can tell whether anything used by measure changed.
        int oldWidth = getContentWidth();
        int oldHeight = getContentHeight();
        contentWidthOverride = videoWidth;
        contentHeightOverride = videoHeight;

        // Scale the content to the maximum width, keeping its aspect ratio
        int widthTmp = getContentWidth();
        int heightTmp = getContentHeight();
        // Example: maxWidth 600 and a 1280x720 video give 600 by 720*600/1280 = 337, because
        // integer division truncates.
        contentWidthOverride = maxWidth;
        contentHeightOverride = heightTmp * maxWidth / widthTmp;

        // True when either effective content dimension changed, so the caller knows a new layout
        // pass is needed.
        return oldWidth != getContentWidth() || oldHeight != getContentHeight();
    }

    @Override
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // Both modes EXACTLY: the spec sizes are taken unchanged and no min/max bound applies.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            if (heightMode == View.MeasureSpec.EXACTLY) {
                width = widthSize;
                height = heightSize;
            } else {
                boolean noHeightLimit = heightMode == View.MeasureSpec.UNSPECIFIED;

                // Height follows the given width by the content aspect ratio. Example: content
                // 600x337 and width 300 give h = 168; an AT_MOST height of 100 cuts it to 100, and
                // the result is then clamped to minHeight..maxHeight. The width is not clamped in
                // this branch.
                final int h = getContentHeight() * widthSize / getContentWidth();
                final int freeSpaceHeight = noHeightLimit ? h : Math.min(heightSize, h);
                final int finalHeight = clampSize(freeSpaceHeight, minHeight, maxHeight);

                width = widthSize;
                height = finalHeight;
            }
        } else {
            if (heightMode == View.MeasureSpec.EXACTLY) {
                boolean noWidthLimit = widthMode == View.MeasureSpec.UNSPECIFIED;
                // Mirror of the branch above: width follows the exact height by the aspect ratio,
                // is capped by an AT_MOST width, and is then clamped to minWidth..maxWidth.
                final int w = getContentWidth() * heightSize / getContentHeight();
                final int freeSpaceWidth = noWidthLimit ? w : Math.min(widthSize, w);
                final int finalWidth = clampSize(freeSpaceWidth, minWidth, maxWidth);

                width = finalWidth;
                height = heightSize;
            } else if (widthMode == View.MeasureSpec.AT_MOST) {
                if (heightMode == View.MeasureSpec.UNSPECIFIED) {
                    applyBounds(widthSize, Integer.MAX_VALUE);
                } else {
                    applyBounds(widthSize, heightSize);
                }
            } else {
                if (heightMode == View.MeasureSpec.UNSPECIFIED) {
                    // With both modes unspecified and no content size set, the default size is
                    // used directly, without min/max bounds.
                    if (contentWidthOverride == 0 || contentHeightOverride == 0) {
                        width = defaultWidth;
                        height = defaultHeight;
                    } else {
                        applyBounds(Integer.MAX_VALUE, Integer.MAX_VALUE);
                    }
                } else {
                    applyBounds(Integer.MAX_VALUE, heightSize);
                }
            }
        }

    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * The parameters shadow the fields; after the two min calls they hold the effective limits,
     * and this.maxWidth/this.maxHeight are the configured ones. It shrinks the content to fit
     * width, then height, and then grows it to the minimums. The limited flags stop a later step
     * from rescaling a dimension that an earlier cap fixed. Example: content 600x337, limit 300,
     * maxHeight 400, minHeight 200 gives 300x168, then height 200 with width kept at 300.
     */
    private void applyBounds(int maxWidth, int maxHeight) {
        maxWidth = Math.min(maxWidth, this.maxWidth);
        maxHeight = Math.min(maxHeight, this.maxHeight);
        boolean limitedByWidth = false;
        boolean limitedByHeight = false;

        final int w = getContentWidth();
        final int h = getContentHeight();
        width = w;
        height = h;

        if (width > maxWidth) {
            width = maxWidth;
            height = width * h / w;
            limitedByWidth = true;
        }

        if (height > maxHeight) {
            height = maxHeight;
            width = height * w / h;
            limitedByHeight = true;
        }

        // Too narrow: the width is raised to minWidth. The height is rescaled only if no height
        // cap was applied, and it may not exceed maxHeight.
        if (width < minWidth) {
            width = minWidth;

            if (!limitedByHeight) {
                height = width * h / w;
                limitedByWidth = true;

                if (height > maxHeight) {
                    height = maxHeight;
                }
            }
        }
        // Too short: the height is raised to minHeight. The width is rescaled only if no width cap
        // was applied, and it is capped at maxWidth.
        if (height < minHeight) {
            height = minHeight;

            if (!limitedByWidth) {
                width = height * w / h;

                if (width > maxWidth) {
                    width = maxWidth;
                }
            }
        }
    }

    private static int clampSize(int size, int minSize, int maxSize) {
        // The lower bound is checked first, so minSize wins for sizes at or below it even when
        // minSize exceeds maxSize.
        return size <= minSize ? minSize : size >= maxSize ? maxSize : size;
    }

    private int getContentWidth() {
        return contentWidthOverride == 0 ? defaultWidth : contentWidthOverride;
    }

    private int getContentHeight() {
        return contentHeightOverride == 0 ? defaultHeight : contentHeightOverride;
    }

    /**
     * Equality and hashCode use only the six configured bounds, not the content size or the
     * measured result.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SnipMeasureStrategy)) return false;

        SnipMeasureStrategy that = (SnipMeasureStrategy) o;

        return minWidth == that.minWidth && minHeight == that.minHeight
                && maxWidth == that.maxWidth
                && maxHeight == that.maxHeight
                && defaultWidth == that.defaultWidth
                && defaultHeight == that.defaultHeight;
    }

    @Override
    public int hashCode() {
        int result = minWidth;
        result = 31 * result + minHeight;
        result = 31 * result + maxWidth;
        result = 31 * result + maxHeight;
        result = 31 * result + defaultWidth;
        result = 31 * result + defaultHeight;
        return result;
    }

    /**
     * Any bound that is not set stays zero.
     */
    public static final class Builder {

        int minWidth;
        int minHeight;
        int maxWidth;
        int maxHeight;
        int defaultWidth;
        int defaultHeight;

        public Builder() {
        }

        public Builder minSize(int minWidth, int minHeight) {
            this.minWidth = minWidth;
            this.minHeight = minHeight;
            return this;
        }

        public Builder maxSize(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder defaultSize(int defaultWidth, int defaultHeight) {
            this.defaultWidth = defaultWidth;
            this.defaultHeight = defaultHeight;
            return this;
        }

        public SnipMeasureStrategy build() {
            return new SnipMeasureStrategy(this);
        }
    }
}
