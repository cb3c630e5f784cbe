/*
 * Binds article metadata to a snip. setMessage fills the site title and title. When the message
 * carries a preview with a favicon, it loads the first favicon into faviconTarget, which wraps
 * siteTitleView. initViews must run before any bind so faviconTarget exists, and unbind clears
 * that target.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import life.o.R;

import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.loader.UrlSnipResponse;
import ru.pelraro.woof.util.ConnectionUtils;

/**
 * Base snip view for arcticles. Display meta information with image.
 */
@SuppressLint("ViewConstructor")
public class BaseArticleSnipView extends BaseSnipView {

    TextView titleView;
    TextView siteTitleView;
    private com.bumptech.glide.request.target.Target<Bitmap> faviconTarget;

    public BaseArticleSnipView(Context context, MemeChatActions snipListener) {
        super(context, snipListener);
    }

    public void accept(ChatPhotoMessage item) {
        setMessage(item);
    }

    final void initViews() {
        faviconTarget = new MemeTextBinder.TextViewTarget(siteTitleView);
    }

    /**
     * Binds message to view.
     */
    @Override
    public void setMessage(ChatPhotoMessage message) {
        super.setMessage(message);
        siteTitleView.setText(MemeTextBinder.extractHost(message));
        titleView.setText(message.getTitle());
        // Each step falls back to null: a missing snip response, no preview, no favicon list or an
        // empty list all leave favicon null. Only the first favicon's previewUrl is ever used.
        UrlSnipResponse.Doc doc = message.urlSnipResponse != null && message.urlSnipResponse.hasPreview() ? message.urlSnipResponse.doc : null;
        List<UrlSnipResponse.Image> favicons = doc != null ? doc.favicon : null;
        String favicon = favicons != null && !favicons.isEmpty() ? favicons.get(0).previewUrl : null;
        int size = getResources().getDimensionPixelSize(R.dimen.snip_article_favicon_size);
        // The load is skipped for a null or empty URL and whenever the context is no longer alive.
        if (!TextUtils.isEmpty(favicon) && ConnectionUtils.isContextAlive(getContext())) {
            Glide.with(getContext())
                    .load(favicon)
                    .asBitmap()
                    .override(size, size)
                    .into(faviconTarget);
        }
    }

    @Override
    public void unbind() {
        super.unbind();
        Glide.clear(faviconTarget);
    }
}
