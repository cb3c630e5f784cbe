/*
 * Gives indexed access to stickers; a higher index is treated as higher in the stack.
 */
package ru.pelraro.woof.editor.sticker;

public interface StickerContainer {
	Sticker2 getSticker(int index);

	int getStickerCount();
}
