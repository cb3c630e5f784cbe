package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.widget.adaptivetext.AdaptiveTextView;

/**
 * Photo snip with optional top and bottom captions over the image.
 */
@SuppressLint({"ViewConstructor"})
public class ImageSnipView extends BaseSnipView {
    AdaptiveTextView topText;
    AdaptiveTextView bottomText;

    @Override
    public final void bindItem(Object item) {
        bindSnip((ChatPhotoMessage) item);
    }

    public ImageSnipView(Context context, SnipViewOptions snipViewOptions) {
        super(context, snipViewOptions);
    }

    final void init() {
        // 1 is vertical orientation and 8 is GONE; the captions stay hidden until bindTexts
        // decides to show them.
        setOrientation(1);
        TextGradients.setup(this.topText);
        TextGradients.setup(this.bottomText);
        this.topText.setVisibility(8);
        this.bottomText.setVisibility(8);
        this.mediaView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImageSnipView.this.snipListener.onSnipClick(ImageSnipView.this.snip);
            }
        });
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // Long clicks go to the media view instead of the whole snip.
        this.mediaView.setOnLongClickListener(listener);
    }

    @Override
    public final void bindSnip(ChatPhotoMessage message) {
        // Up to 4:3 uses the narrow strategy, wider images the wide one
        ImageStrategy imageStrategy = ((float) message.getImageWidth() / ((float) message.getImageHeight()) <= 1.33333f ? 1 : null) != null ? ImageStrategies.narrow(getResources()) : ImageStrategies.wide(getResources());
        this.mediaView.setStrategy(imageStrategy);
        super.bindSnip(message);
        TextGradients.bindTexts(this.topText, this.bottomText, this.snip, this.snipListener);
    }
}
