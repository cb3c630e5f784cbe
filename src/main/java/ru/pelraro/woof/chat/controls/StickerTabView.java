/*
 * Shows one sticker pack as an image tab. accept remembers the item and loads its icon either from
 * a URL through Glide or from a drawable resource. It then tints the background when the item is
 * selected.
 */
package ru.pelraro.woof.chat.controls;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import life.o.R;

import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.util.ConnectionUtils;

/**
 * Tab view in sticker panel
 */
public class StickerTabView extends ImageView implements ItemBinder<StickerPackItem> {
	private StickerPackItem currentItem;

	public StickerTabView(Context context) {
		super(context, null, 0);
		setScaleType(ScaleType.CENTER);
		int padding = getResources().getDimensionPixelOffset(R.dimen.sticker_pack_icon_padding);
		setPadding(padding, padding, padding, padding);
	}

	public StickerPackItem getCurrentPack() {
		return currentItem;
	}

    @Override
    public final void accept(StickerPackItem item) {
        this.currentItem = item;
        // URL icons are capped at iconSize square and cached in every disk mode; if the context is
        // no longer alive, nothing loads and the old image stays.
        if (item.pack.hasIconUrl()) {
            int iconSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_icon_size);
            if (ConnectionUtils.isContextAlive(getContext())) {
                Glide.with(getContext())
                    .load(item.pack.iconUrl)
                    .asBitmap()
                    .override(iconSize, iconSize)
                    .atMost()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(this);
            }
        } else {
            // Clearing first stops an earlier URL load for this view from later replacing the
            // resource icon.
            Glide.clear(this);
            setImageResource(item.pack.iconRes);
        }
        if (currentItem.selected) {
            // Selected tabs get color -16777216 with its alpha set to 25 of 255; other tabs are
            // reset to transparent.
            setBackgroundColor(android.support.v4.graphics.ColorUtils.setAlphaComponent(-16777216, 25));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
