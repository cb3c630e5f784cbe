/*
 * After a swipe, marks the pager's current pack as selected in the panel's tab strip by wrapping
 * it in a new StickerPackItem.
 */
package ru.pelraro.woof.chat.controls;

import ru.pelraro.woof.pager.PageShiftListener;
import ru.pelraro.woof.stickers.StickerPack;

final class StickerPanelPageShiftListener implements PageShiftListener {
    final StickerPanel panel;

    StickerPanelPageShiftListener(StickerPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onPagesShifted() {
        StickerPack currentPack = panel.packStore.getCurrentPack();
        panel.pageListener.selectItem(new StickerPackItem(currentPack));
    }
}
