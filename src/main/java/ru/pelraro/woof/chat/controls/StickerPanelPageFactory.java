/*
 * Makes each pager page as a StickerPage_ that reports sticker taps to the panel's listener, which
 * is read when the page is created.
 */
package ru.pelraro.woof.chat.controls;

import android.content.Context;

import ru.pelraro.woof.pager.PageFactory;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.stickers.StickerPack;

final class StickerPanelPageFactory implements PageFactory<StickerPack> {
    final StickerPanel panel;

    StickerPanelPageFactory(StickerPanel panel) {
        this.panel = panel;
    }

    @Override
    public final PageView<StickerPack> createPage(Context context) {
        return StickerPage_.create(context, panel.listener);
    }
}
