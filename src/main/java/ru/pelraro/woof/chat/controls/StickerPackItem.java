/*
 * Wraps a StickerPack with a mutable selected flag. Equality and hash use only the pack, so an
 * item matches its counterpart whatever its selection, and pack must be non-null.
 */
package ru.pelraro.woof.chat.controls;

import ru.pelraro.woof.stickers.StickerPack;

public final class StickerPackItem {
	final StickerPack pack;
	boolean selected;
	public StickerPackItem(StickerPack pack) {
		super();
		this.pack = pack;
	}

	@Override
	public final boolean equals(Object o) {
		if(this == o) return true;
		if(!(o instanceof StickerPackItem)) return false;
		StickerPackItem other = (StickerPackItem) o;
		return pack.equals(other.pack);
	}

	@Override
	public final int hashCode() {
		return pack.hashCode();
	}

}
