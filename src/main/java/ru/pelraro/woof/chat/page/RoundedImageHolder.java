/*
 * Shows a media message in a rounded, size-bounded view and leaves loading and playback to an
 * injected RoundedMediaPresenter. bindView gives the presenter the page's view and progress bar
 * and, on Lollipop and later, clips the view to a rounded outline. bindMessage recomputes the size
 * limits from the page, binds the presenter and tints the bubble and border with the chat color.
 * The static createStrategy methods build the measuring rules, and GifHolder uses them too.
 */
package ru.pelraro.woof.chat.page;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import life.o.R;

import ru.pelraro.woof.chat.MessagePageView;
import ru.pelraro.woof.chat.memechat.RoundedMediaView;
import ru.pelraro.woof.chat.memechat.SnipMeasureStrategy;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.media.MediaPresenter;
import ru.pelraro.woof.media.RoundedMediaPresenter;
import ru.pelraro.woof.util.DeviceUtils;
import ru.pelraro.woof.widget.CornerBorderDrawable;
import ru.pelraro.woof.widget.StrokeProgressView;

public class RoundedImageHolder extends MessageHolder {
    int topOffset;
    int bottomOffset;
    int cornerRadius;

    RoundedMediaPresenter presenter;
    private RoundedMediaView mediaView;

    @Override
    @SuppressLint("NewApi")
    final void bindMessage(ChatMessage message) {
        MediaMessage chatItem = (MediaMessage) message;
        // Limits are refreshed only after layout: the height loses the top and bottom offsets, and
        // the width loses four corner radii. A 720 by 1280 page with offsets 100 and 150 and
        // radius 16 gives 656 by 1030.
        if (pageView.getHeight() > 0) {
            int maxHeight = pageView.getHeight() - topOffset - bottomOffset;
            int maxWidth = pageView.getWidth() - cornerRadius * 4;
            mediaView.setStrategy(createStrategy(mediaView.getResources(), maxWidth, maxHeight));
        }

        presenter.bind(chatItem);
        int color = resolveColor(mediaView.getResources(), chatItem);
        setBubbleColor(color);
        // The border is drawn with the outline's radius, so it follows the clipped corners.
        mediaView.setForeground(new CornerBorderDrawable(color, cornerRadius));
    }

    @Override
    @SuppressLint("NewApi")
    public final void bindView(MessagePageView pageView) {
        super.bindView(pageView);
        mediaView = (RoundedMediaView) pageView.findViewById(R.id.snip_image);
        // bindView has no page size yet, so it installs the default-size strategy that bindMessage
        // replaces once the page has a height.
        mediaView.setStrategy(createStrategy(mediaView.getResources()));
        StrokeProgressView progressView = (StrokeProgressView) pageView.findViewById(R.id.view_progress);
        presenter.roundedView = mediaView;
        presenter.progressView = progressView;
        if (DeviceUtils.isAtLeastLollipop()) {
            mediaView.setOutlineProvider(new RoundedOutlineProvider(cornerRadius));
            mediaView.setClipToOutline(true);
        }
    }

    @Override
    public final void unbind() {
        presenter.unbind();
    }

    @Override
    public final MediaPresenter getPresenter() {
        return presenter;
    }

    /**
     * The minimum is a square of the min-size dimension; the maximum and the default are both the
     * default width and height.
     */
    public static SnipMeasureStrategy createStrategy(Resources resources) {
        int minSize = resources.getDimensionPixelSize(R.dimen.telechat_snippet_min_size);
        int defaultWidth = resources.getDimensionPixelSize(R.dimen.telechat_snippet_default_width);
        int defaultHeight = resources.getDimensionPixelSize(R.dimen.telechat_snippet_default_height);
        return new SnipMeasureStrategy.Builder().minSize(minSize, minSize).maxSize(defaultWidth,
            defaultHeight).defaultSize(defaultWidth, defaultHeight).build();
    }

    /**
     * In each axis the maximum is the larger of the given limit and the default, so it never falls
     * below the default. For example, maxWidth 656 with a default width of 400 gives 656, and a
     * negative maxHeight from a very short page gives the default height.
     */
    public static SnipMeasureStrategy createStrategy(Resources resources, int maxWidth, int maxHeight) {
        int minSize = resources.getDimensionPixelSize(R.dimen.telechat_snippet_min_size);
        int defaultWidth = resources.getDimensionPixelSize(R.dimen.telechat_snippet_default_width);
        int defaultHeight = resources.getDimensionPixelSize(R.dimen.telechat_snippet_default_height);
        return new SnipMeasureStrategy.Builder().minSize(minSize, minSize).maxSize(Math.max(maxWidth,
            defaultWidth), Math.max(maxHeight, defaultHeight)).defaultSize(defaultWidth, defaultHeight).build();
    }
}
