package ru.pelraro.woof.controller.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ru.pelraro.woof.util.BitmapUtils;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.widget.CircleBitmapDrawable;

/**
 * Loads avatar images from content URIs through Glide, decoding each one into a
 * CircleBitmapDrawable and then rendering it to a Bitmap.
 */
public class AvatarLoader {
    private com.bumptech.glide.load.ResourceDecoder<Drawable, Bitmap> drawableToBitmap;
    private final com.bumptech.glide.RequestManager glideRequests;
    private final UriLoaderFactory uriLoaderFactory;
    final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;

    public AvatarLoader(final Context context) {
        // Renders at the drawable's intrinsic size. The width and height requested by Glide are
        // ignored.
        this.drawableToBitmap = new com.bumptech.glide.load.ResourceDecoder<Drawable, Bitmap>() {
            @Override
            public com.bumptech.glide.load.engine.Resource<Bitmap> decode(final Drawable drawable, final int width, final int height) {
                return new com.bumptech.glide.load.resource.bitmap.BitmapResource(BitmapUtils.drawableToBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()), AvatarLoader.this.bitmapPool);
            }

            @Override
            public String getId() {
                return "";
            }
        };
        this.uriLoaderFactory = new UriLoaderFactory(context);
        this.glideRequests = Glide.with(context);
        this.bitmapPool = Glide.get(context).getBitmapPool();
    }

    public final void display(final Uri uri, final ImageView imageView) {
        this.glideRequests.using(this.uriLoaderFactory, Drawable.class).from(Uri.class).as(Bitmap.class).decoder(this.drawableToBitmap).load(uri).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(imageView);
    }

    private static final class UriFetcher implements com.bumptech.glide.load.data.DataFetcher
    {
        private final Context context;
        private final Uri uri;

        UriFetcher(final Context context, final Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        /**
         * The stream is closed even when decoding throws. A missing URI surfaces as
         * FileNotFoundException to the caller.
         */
        private Drawable decodeDrawable() throws FileNotFoundException {
            InputStream openInputStream = null;
            try {
                openInputStream = this.context.getContentResolver().openInputStream(this.uri);
                return new CircleBitmapDrawable(BitmapFactory.decodeStream(openInputStream));
            }
            finally {
                IoUtils.closeQuietly(openInputStream);
            }
        }

        @Override
        public Object loadData(final com.bumptech.glide.Priority n) throws FileNotFoundException {
            return this.decodeDrawable();
        }

        @Override
        public void cancel() {
        }

        @Override
        public void cleanup() {
        }

        /**
         * The URI string is the identity of the fetched data, so the same URI always maps to the
         * same id.
         */
        @Override
        public String getId() {
            return this.uri.toString();
        }
    }

    private static final class UriLoaderFactory implements com.bumptech.glide.load.model.ModelLoader
    {
        private final Context context;

        UriLoaderFactory(final Context context) {
            this.context = context;
        }

        /**
         * Only Uri models are expected, and display always passes one. Any other model type fails
         * the cast.
         */
        @Override
        public com.bumptech.glide.load.data.DataFetcher getResourceFetcher(final Object model, final int width, final int height) {
            final Uri uri = (Uri) model;
            return new UriFetcher(this.context, uri);
        }
    }
}
