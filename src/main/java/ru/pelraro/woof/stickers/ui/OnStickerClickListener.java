/*
 * Callback for a tapped sticker and the tap position; StickerPackPage passes raw screen
 * coordinates taken from the press.
 */
package ru.pelraro.woof.stickers.ui;

import ru.pelraro.woof.stickers.Sticker;

public interface OnStickerClickListener {

    void onStickerClick(Sticker sticker, int clickedPositionX, int clickedPositionY);
}
