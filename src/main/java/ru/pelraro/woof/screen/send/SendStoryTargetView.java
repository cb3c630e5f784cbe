/*
 * Send-target row that shows a story thumbnail with rounded corners, or an add-snap button when
 * the bound item is the placeholder snap. bind chooses between the two and binds or unbinds a
 * single imageCallback on imageLoader. The callback draws only the MAX_THUMBNAIL result into
 * storyImage.
 */
package ru.pelraro.woof.screen.send;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.loader.ImageLoader.BitmapImageRequest;
import ru.pelraro.woof.loader.ImageLoader.ImageCallback;
import ru.pelraro.woof.loader.ImageLoader.ImageRequest;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaItem;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.RoundedBitmapView;

@SuppressLint("ViewConstructor")
public class SendStoryTargetView extends BaseSendTargetView {
    /**
     * Set by the SendStoryTargetView_ constructor, as is cornerRadius, before the layout is
     * inflated.
     */
    ImageLoader imageLoader;

    RoundedBitmapView storyImage;

    ImageView addSnapButton;

    int cornerRadius;

    public SendStoryTargetView(final Context context, final SendTargetParams params) {
        super(context, params);
    }

    @Override
    protected final void onInitialized() {
        // storyImage must already be looked up, as SendStoryTargetView_.onViewChanged does, before
        // this runs.
        storyImage.setCornerRadius(cornerRadius);
    }

    @Override
    public void bind(final ChatItem item) {
        super.bind(item);
        if (getBound() == SnapAdapter.placeholderSnap) {
            ViewUtils.setVisible(addSnapButton, true);
            ViewUtils.setVisible(storyImage, false);

            // The placeholder row releases the callback so any earlier thumbnail request is
            // detached from this view.
            imageLoader.unbind(imageCallback);
        } else {
            // Any bound item other than the placeholder is cast to MediaItem; an item of another
            // type throws ClassCastException.
            imageLoader.bind((MediaItem) getBound(), imageCallback);
            ViewUtils.setVisible(addSnapButton, false);
            ViewUtils.setVisible(storyImage, true);
        }
    }

    private final ImageCallback<ImageRequest> imageCallback = new ImageCallback<ImageRequest>() {
        @Override
        public final ImageQuality getLoadType() {
            return ImageQuality.MAX_THUMBNAIL;
        }

        @Override
        public final void onStart() {
        }

        @Override
        public final void onResult(final ImageRequest request, final ImageQuality quality) {
            // Lower-quality results are ignored; only MAX_THUMBNAIL is drawn, after the request is
            // cast to BitmapImageRequest.
            if (quality == ImageQuality.MAX_THUMBNAIL) {
                final Bitmap bitmap = ((BitmapImageRequest) request).bitmap;
                storyImage.setImageBitmap(bitmap);
            }
        }

        @Override
        public final void onFailure() {
        }
    };
}
