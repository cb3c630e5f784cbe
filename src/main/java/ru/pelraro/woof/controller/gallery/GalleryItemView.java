/*
 * Grid cell that shows one GalleryItem as a 256×256 centre-cropped Glide thumbnail, and keeps the
 * bound item for getCurrentItem.
 */
package ru.pelraro.woof.controller.gallery;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.lifecycle.SimplestLayout;
import ru.pelraro.woof.util.ConnectionUtils;

public class GalleryItemView extends SimplestLayout implements ItemBinder {

    /**
     * Assigned by the generated subclass after inflation, so accept needs a view built through
     * create.
     */
    ImageView imageView;

    private GalleryItem currentItem;

    public GalleryItemView(Context context) {
        super(context);
    }

    @Override
    public final void accept(Object o) {
        GalleryItem item = (GalleryItem) o;
        this.currentItem = item;

        // Glide is started only while the context is alive, but the current item is recorded
        // either way.
        if (ConnectionUtils.isContextAlive(getContext())) {
            Glide.with(getContext())
                    .load(item.uri)
                    .centerCrop()
                    .override(256, 256)
                    .into(imageView);
        }
    }

    public GalleryItem getCurrentItem() {
        return currentItem;
    }
}
