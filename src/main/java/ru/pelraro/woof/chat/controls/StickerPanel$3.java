package ru.pelraro.woof.chat.controls;

import android.content.Context;

import ru.pelraro.woof.pager.PageFactory;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.stickers.StickerPack;

/**
 * Each page gets the panel's listener, so sticker picks reach the panel's owner.
 */
final class StickerPanel$3 implements PageFactory<StickerPack> {
    final StickerPanel panel;

    StickerPanel$3(StickerPanel panel) {
        this.panel = panel;
    }

    @Override
    public final PageView<StickerPack> createPage(Context context) {
        return StickerPage_.create(context, panel.listener);
    }
}
