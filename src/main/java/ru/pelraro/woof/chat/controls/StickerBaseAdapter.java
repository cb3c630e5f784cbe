/*
 * Exposes stickers as list items keyed by each sticker's own id, all with view type 0; listPool is
 * filled in by InjectedStickerAdapter.
 */
package ru.pelraro.woof.chat.controls;

import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.adapter.IdentifiedDataSource;
import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.util.ContactsHelper;

public class StickerBaseAdapter extends BaseListScreen<Sticker> implements IdentifiedDataSource<Sticker> {

	ContactsHelper listPool;

	@Override
	public final long getItemId(Sticker item) {
		return item.getId();
	}

	@Override
	public final int getItemViewType(Sticker item) {
		return 0;
	}

}
