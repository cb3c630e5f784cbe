/*
 * Keeps sticker pack tabs as StickerPackItem wrappers, each identified by its pack id and all with
 * view type 0. setItems replaces the list through a pooled LoadResult, and selectItem updates the
 * selected flags.
 */
package ru.pelraro.woof.chat.controls;

import com.google.common.base.Function;

import java.util.List;

import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.adapter.IdentifiedDataSource;
import ru.pelraro.woof.stickers.StickerPack;
import ru.pelraro.woof.util.ContactsHelper;

public class PackTabsAdapter extends BaseListScreen<StickerPackItem> implements IdentifiedDataSource<StickerPackItem> {

	ContactsHelper listPool;

	private final Function<StickerPack, StickerPackItem> packToItem = new Function<StickerPack, StickerPackItem>() {
		@Override
		public StickerPackItem apply(StickerPack input) {
			return new StickerPackItem(input);
		}
	};

	@Override
	public final long getItemId(StickerPackItem item) {
		StickerPackItem pack = item;
		return pack.pack.id;
	}

	@Override
	public final int getItemViewType(StickerPackItem item) {
		return 0;
	}

	/**
	 * recycle sits in finally so the holder goes back to listPool even when addAll or setAll
	 * throws.
	 */
	final void setItems(List<StickerPack> packs) {
		LoadResult<StickerPack> holder = listPool.obtain();
		try {
			holder.addAll(packs);
			setAll(holder.transform(packToItem));
		} finally {
			listPool.recycle(holder);
		}
	}

	/**
	 * Every item is updated and notified with one shared payload object. Items equal to the
	 * argument (compared by pack) are selected and the rest cleared, so an argument not in the
	 * list clears all of them.
	 */
	public final void selectItem(StickerPackItem item) {
		int count = getItemCount();
		final Object payload = new Object();
		for (int i = 0; i < count; i++) {
			StickerPackItem current = getItem(i);
			if (current.equals(item)) {
				current.selected = true;
			} else {
				current.selected = false;
			}
			asObserver().onItemChangedWithPayload(current, payload);
		}
	}

}
