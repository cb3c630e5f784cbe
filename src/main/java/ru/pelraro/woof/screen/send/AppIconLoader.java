/*
 * Loads an installed app's launcher icon into an ImageView through Glide, using the package name
 * as the model. load builds a Glide request in which PackageModelLoader turns the package name
 * into a PackageIconFetcher. That fetcher asks PackageManager for the icon Drawable, and the
 * anonymous decoder then draws it into a Bitmap tied to Glide's bitmap pool. Decoded icons are not
 * written to Glide's disk cache.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import ru.pelraro.woof.util.BitmapUtils;

public class AppIconLoader {
    private final RequestManager requestManager;
    private final PackageModelLoader fetcherFactory;
    /**
     * Ignores the requested width and height and draws the icon at its intrinsic size. bitmapPool
     * is read when decode runs, after the constructor has set it, so declaring that field below
     * this one does no harm.
     */
    private ResourceDecoder<Drawable, Bitmap> drawableBitmapTranscoder = new ResourceDecoder<Drawable, Bitmap>() {
        @Override
        public final Resource<Bitmap> decode(final Drawable drawable, final int width, final int height) {
            return new BitmapResource(BitmapUtils.drawableToBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()), bitmapPool);
        }

        @Override
        public final String getId() {
            return "";
        }
    };
    /**
     * Glide's shared bitmap pool, handed to every BitmapResource the decoder creates.
     */
    final BitmapPool bitmapPool;

    public AppIconLoader(final Context context) {
        fetcherFactory = new PackageModelLoader(context);
        requestManager = Glide.with(context);
        bitmapPool = Glide.get(context).getBitmapPool();
    }

    /**
     * Disk caching is NONE, so each icon is decoded again unless Glide still holds it in memory.
     * An unknown package makes the fetcher throw NameNotFoundException, which Glide treats as a
     * failed load.
     */
    public final void load(final String packageName, final ImageView imageView) {
        this
            .requestManager
            .using(fetcherFactory, Drawable.class)
            .from(String.class)
            .as(Bitmap.class)
            .decoder(drawableBitmapTranscoder)
            .load(packageName)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView);
    }

    private static final class PackageIconFetcher implements DataFetcher {
        private final Context context;
        private final String packageName;

        PackageIconFetcher(final Context context, final String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        @Override
        public final Object loadData(final com.bumptech.glide.Priority priority) throws PackageManager.NameNotFoundException {
            return context.getPackageManager().getApplicationIcon(packageName);
        }

        @Override
        public final void cleanup() {
        }

        /**
         * The package name is the fetcher's id, which Glide uses in its cache key, so each package
         * gets its own cached icon.
         */
        @Override
        public final String getId() {
            return packageName;
        }

        /**
         * The icon lookup is a single synchronous PackageManager call, so cancel and cleanup have
         * nothing to stop or release.
         */
        @Override
        public final void cancel() {
        }
    }

    private static final class PackageModelLoader implements ModelLoader<String, Drawable> {
        private final Context context;

        PackageModelLoader(final Context context) {
            this.context = context;
        }

        @Override
        public final DataFetcher getResourceFetcher(final String packageName, final int width, final int height) {
            return new PackageIconFetcher(context, packageName);
        }
    }
}
