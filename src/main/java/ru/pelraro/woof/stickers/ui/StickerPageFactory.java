/*
 * Each createPage call builds a new StickerPackPage and hands it the listener held in
 * clickListener at that moment; the page swaps a null listener for the default.
 */
package ru.pelraro.woof.stickers.ui;

import android.content.Context;

import ru.pelraro.woof.pager.PageFactory;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.stickers.StickerPack;

class StickerPageFactory implements PageFactory<StickerPack> {

    OnStickerClickListener clickListener;

    @Override
    public PageView<StickerPack> createPage(Context context) {
        final StickerPackPage pack = StickerPackPage_.create(context);
        pack.setOnStickerClickListener(clickListener);
        return pack;
    }
}
