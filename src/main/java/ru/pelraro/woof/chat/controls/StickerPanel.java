package ru.pelraro.woof.chat.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import ru.pelraro.woof.pager.SwipePageContainerView;
import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.stickers.StickerManager;
import ru.pelraro.woof.stickers.StickerPack;
import ru.pelraro.woof.stickers.ui.StickerPackPager;

/**
 * Sticker panel with a tab strip and a pager of packs. The listener is passed to every page it
 * creates.
 */
@SuppressLint("ViewConstructor")
public class StickerPanel extends FrameLayout {
    RecyclerView tabList;
    SwipePageContainerView pager;

    StickerManager stickerStore;
    StickerPackPager packStore;
    PackTabsAdapter pageListener;
    /**
     * Side length of each square tab.
     */
    int tabSize;

    StickerSelectionListener listener;

    public interface StickerSelectionListener {
        void onStickerSelected(StickerPack pack, Sticker sticker);
    }

    public StickerPanel(Context context, StickerSelectionListener listener) {
        super(context);
        this.listener = listener;
    }
}
