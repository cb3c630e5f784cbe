/*
 * Shows a link-preview chat message by choosing one of several child views from the message's
 * content type and image size, placing it in the base container, and binding the message to it.
 * bind stores the message, chooses the child, then registers with the image loader. If the image
 * load fails, the choice is made again for the currently bound message. Child clicks reach the
 * listener through snipCallbacks, and unbind releases both the child and the loader registration.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import life.o.R;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.util.MediaUtils;

@SuppressLint("ViewConstructor")
public class UrlSnipMessageView extends BaseMessageView {

    /**
     * Each constant builds its own child view; chooseSnipView compares constants to decide whether
     * the current child must be replaced.
     */
    private enum UrlSnipType {
        PENDING {
            @Override
            public MessageBinder<ChatPhotoMessage> createView(Context context, MemeChatActions actions) {
                return StubSnipView_.createStubSnipView(context, actions);
            }
        },
        IMAGE {
            @Override
            public MessageBinder<ChatPhotoMessage> createView(Context context, MemeChatActions actions) {
                return ImageSnipView_.create(context, actions);
            }
        },
        GIF {
            @Override
            public MessageBinder<ChatPhotoMessage> createView(Context context, MemeChatActions actions) {
                return GifSnipView_.create(context, actions);
            }
        },
        ARTICLE_IMAGE {
            @Override
            public MessageBinder<ChatPhotoMessage> createView(Context context, MemeChatActions actions) {
                return ArticleImageSnipView_.create(context, actions);
            }
        },
        ARTICLE_GIF {
            @Override
            public MessageBinder<ChatPhotoMessage> createView(Context context, MemeChatActions actions) {
                return ArticleGifSnipView_.create(context, actions);
            }
        },
        ARTICLE {
            @Override
            public MessageBinder<ChatPhotoMessage> createView(Context context, MemeChatActions actions) {
                return ArticleSnipView_.create(context, actions);
            }
        };

        public abstract MessageBinder<ChatPhotoMessage> createView(Context context, MemeChatActions actions);
    }


    /**
     * Assigned by UrlSnipMessageView_'s constructor; it must be set before bind runs.
     */
    ImageLoader imageLoader;

    private final MemeChatActions snipCallbacks;
    private MessageBinder<ChatPhotoMessage> snipView;
    private UrlSnipType snipType;
    /**
     * Only onFailure acts: it runs chooseSnipView again with the bound message, which rebinds the
     * child and replaces it if the type now differs.
     */
    private final ImageLoader.ImageCallback<?> loadListener = new ImageLoader.ImageCallback() {
        @Override
        public ImageQuality getLoadType() {
            return ImageQuality.MAX_THUMBNAIL;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(ImageLoader.ImageRequest request, ImageQuality actualQuality) {

        }

        @Override
        public void onFailure() {
            chooseSnipView((ChatPhotoMessage) UrlSnipMessageView.this.getBoundMessage());
        }
    };

    public UrlSnipMessageView(Context context, final MessageViewListener listener) {
        super(context, listener);

        // Created once for each view and handed to every child this view creates; it reads the
        // snipView field at click time, so it always targets the current child.
        snipCallbacks = new MemeChatActions() {
            @Override
            public boolean onUrlClicked(String url) {
                return listener.shouldOpenUrl(url);
            }

            @Override
            public void onMessageClicked(ChatPhotoMessage message) {
                // Prefer the bounds of the snip's image, if it has one
                View view = (View) snipView;
                // Falls back to the whole child view when the child has no view with this id.
                View imageView = view.findViewById(R.id.image);
                view = imageView != null ? imageView : view;

                Rect bounds = new Rect();
                MediaUtils.getVisibleBounds(view, bounds);

                listener.onMessageBounds(message, bounds);
            }
        };
    }

    @Override
    public final void setBoundMessage(ChatMessage message) {
        // The cast means any message that is not a ChatPhotoMessage throws ClassCastException
        // here.
        bind((ChatPhotoMessage) message);
    }

    public final void bind(Object object) {
        final ChatPhotoMessage message = (ChatPhotoMessage) object;
        // The message is stored first so getBoundMessage returns it when loader callbacks arrive.
        super.setBoundMessage(message);
        chooseSnipView(message);
        // Registered after a child exists, because onFailure calls chooseSnipView again, and that
        // call binds the message into snipView.
        imageLoader.bind(message, loadListener);
    }

    private void chooseSnipView(ChatPhotoMessage message) {
        UrlSnipType type;

        // A message with no content type yet gets the pending view.
        if (message.getContentType() == null) {
            type = UrlSnipType.PENDING;
        } else {

            switch (message.getContentType()) {
                case "image":
                    type = UrlSnipType.IMAGE;
                    break;
                case "gif":
                    type = UrlSnipType.GIF;
                    break;
                case "article-gif":
                    // An article-gif with custom text falls back to the plain article view.
                    if (message.hasCustomText()) {
                        type = UrlSnipType.ARTICLE;
                    } else {
                        type = UrlSnipType.ARTICLE_GIF;
                    }
                    break;

                default:
                    // Any other content type: an image of 400x180 (height under 200) gives
                    // ARTICLE, and 400x250 without custom text gives ARTICLE_IMAGE.
                    if (message.getImageHeight() < 200 || message.getImageWidth() < 300 || message.hasCustomText()) {
                        type = UrlSnipType.ARTICLE;
                    } else {
                        type = UrlSnipType.ARTICLE_IMAGE;
                    }
                    break;
            }
        }


        // The child is recreated only when the type changes; the same type reuses the existing
        // child, so its long-click listener is set once for each child.
        if (type != snipType) {
            snipType = type;
            if (snipView != null) {
                container.removeView((View) snipView);
            }
            snipView = type.createView(getContext(), snipCallbacks);
            View view = (View) snipView;
            view.setOnLongClickListener(longClickListener);
            container.addView(view);
        }

        // Runs on every call, so a reused child also receives the new message.
        snipView.bind(message);
    }

    @Override
    public final void unbind() {
        super.unbind();
        // snipView is still null if no message has been bound yet.
        if (snipView != null) {
            snipView.unbind();
        }
        imageLoader.unbind(loadListener);
    }

}
