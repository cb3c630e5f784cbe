package ru.pelraro.woof.chat.memechat;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import ru.pelraro.woof.chat.message.ChatPhotoMessage;

/**
 * The texts of a link row's previews: the site's host (with its favicon) and the message's own
 * text around its link.
 */
final class MemeTextBinder {
    private MemeTextBinder() {
    }

    static String extractHost(ChatPhotoMessage message) {
        return Uri.parse(message.media.url).getHost();
    }

    /** What precedes the link goes above the preview, what follows it below; an empty part is hidden. */
    static void bindLinkPreview(TextView top, TextView bottom, ChatPhotoMessage message) {
        String text = message.hasCustomText() ? message.getMessageText() : "";
        int at = text.indexOf(message.media.url);
        bindPart(top, at < 0 ? text : text.substring(0, at));
        bindPart(bottom, at < 0 ? "" : text.substring(at + message.media.url.length()));
    }

    private static void bindPart(TextView view, String part) {
        view.setVisibility(part.trim().isEmpty() ? TextView.GONE : TextView.VISIBLE);
        TextStyler.setText(view, part.trim());
    }

    /** Shows the loaded favicon before the text. */
    static final class TextViewTarget extends ViewTarget<TextView, Bitmap> {
        TextViewTarget(TextView view) {
            super(view);
        }

        @Override
        public void onResourceReady(Bitmap favicon, GlideAnimation<? super Bitmap> animation) {
            view.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(view.getResources(), favicon), null, null, null);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
