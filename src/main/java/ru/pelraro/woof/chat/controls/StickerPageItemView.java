/*
 * Square image cell for one sticker: emoji stickers get a local drawable sized to the emoji
 * dimension, and the others are loaded from their image url with Glide. The last bound sticker is
 * kept so a click handler can read it.
 */
package ru.pelraro.woof.chat.controls;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlefen.EmojiSpanHelper;

import life.o.R;

import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.screen.snap.emoji.DeferredDrawable;
import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.util.ConnectionUtils;

public class StickerPageItemView extends ImageView implements ItemBinder {

	private Sticker sticker;
	/**
	 * Read from resources once per view at construction and used for both sides of the emoji
	 * bounds.
	 */
	private int emojiSize = (int) getContext().getResources().getDimension(R.dimen.emoj_size);
	private int stickerSize;

	public StickerPageItemView(Context context) {
		super(context);
		setAdjustViewBounds(true);
	}

	@Override
	public final void accept(Object itemData) {
		Sticker sticker = (Sticker) itemData;
		this.sticker = sticker;
		// For emoji, the image url is used as the key for EmojiSpanHelper's icon lookup rather
		// than being fetched.
		if (sticker.getType() == Sticker.StickerType.TYPE_EMOJI) {
			int iconId = EmojiSpanHelper.iconFor(sticker.getImageUrl());
			DeferredDrawable deferredDrawable = new DeferredDrawable(getContext(), iconId);
			setImageDrawable(deferredDrawable);
			deferredDrawable.setBounds(new Rect(0, 0, emojiSize, emojiSize));
		} else if (ConnectionUtils.isContextAlive(getContext())) {
			Glide.with(getContext())
					.load(sticker.getImageUrl())
					.asBitmap()
					.atMost()
					.override(stickerSize, stickerSize)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(this);
		}
	}

	public void setStickerSize(int stickerSize) {
		this.stickerSize = stickerSize;
	}

	public Sticker getLastSticker() {
		return sticker;
	}
}
