/*
 * Shows a photo message as a snip with optional text above and below the image. init must run once
 * the child views are bound: it stacks them vertically, styles and hides both texts, and routes
 * taps on the image to snipListener. setMessage picks a size strategy from the image's aspect
 * ratio before delegating to the base class, then hands both texts and the message to
 * MemeTextBinder.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.widget.adaptivetext.AdaptiveTextView;

@SuppressLint({"ViewConstructor"})
public class ImageSnipView extends BaseSnipView {
    AdaptiveTextView topText;
    AdaptiveTextView bottomText;

    public ImageSnipView(Context context, MemeChatActions snipViewOptions) {
        super(context, snipViewOptions);
    }

    final void init() {
        setOrientation(LinearLayout.VERTICAL);
        TextStyler.apply(this.topText);
        TextStyler.apply(this.bottomText);
        // Both texts start hidden.
        this.topText.setVisibility(View.GONE);
        this.bottomText.setVisibility(View.GONE);
        this.thumbnailView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImageSnipView.this.snipListener.onMessageClicked(ImageSnipView.this.message);
            }
        });
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // Long presses are attached to the image only, not to the snip container itself.
        this.thumbnailView.setOnLongClickListener(listener);
    }

    @Override
    public final void setMessage(ChatPhotoMessage message) {
        // Up to 4:3 uses the narrow strategy, wider images the wide one
        SnipMeasureStrategy imageStrategy = ((float) message.getImageWidth() / ((float) message.getImageHeight()) <= 1.33333f ? 1 : null) != null ? ImageSizeConfigs.createDefaultImageSize(getResources()) : ImageSizeConfigs.createWideImageSize(getResources());
        // The strategy is in place before super.setMessage runs.
        this.thumbnailView.setStrategy(imageStrategy);
        super.setMessage(message);
        // Reads this.message after the base call has run.
        MemeTextBinder.bindLinkPreview(this.topText, this.bottomText, this.message);
    }
}
