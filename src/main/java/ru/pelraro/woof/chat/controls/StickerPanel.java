/*
 * Sticker picker with a horizontal strip of pack tabs above a swipe pager of pack pages, kept in
 * step with each other. Tab taps select the pack in packStore and in the strip, and swipes move
 * the strip to packStore's current pack. Pages are StickerPage_ instances that share listener, so
 * a sticker tap on any page reaches the caller along with its pack. Both init methods read packs
 * from stickerStore and need the views and stores already set.
 */
package ru.pelraro.woof.chat.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.pager.PagerConfig;
import ru.pelraro.woof.pager.SwipePageContainerView;
import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.stickers.StickerManager;
import ru.pelraro.woof.stickers.StickerPack;
import ru.pelraro.woof.stickers.ui.StickerPackPager;

@SuppressLint("ViewConstructor")
public class StickerPanel extends FrameLayout {
    RecyclerView tabList;
    SwipePageContainerView pager;

    StickerManager stickerStore;
    StickerPackPager packStore;
    PackTabsAdapter pageListener;
    /**
     * Side length in pixels of each tab view in the strip.
     */
    int tabSize;

    /**
     * Shared with every page the pager creates.
     */
    StickerSelectionListener listener;

    public interface StickerSelectionListener {
        void onStickerSelected(StickerPack pack, Sticker sticker);
    }

    public StickerPanel(Context context, StickerSelectionListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * One square StickerTabView per pack; a tap selects that pack in the pager and the strip.
     */
    final void initTabs() {
        tabList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabList.setAdapter(new AdapterBuilder()
                .<View, StickerPackItem>builder()
                .setSource(pageListener)
                .addDecoratedFactory(0, new StickerPanelTabViewFactory(this), new StickerPanelTabClickBinder(this))
                .setBinder(new ItemDecorator())
                .attach()
                .build());
        // The strip's items come from the same stickerStore packs as the pager's pages.
        pageListener.setItems(stickerStore.getStickerPacks());
    }

    /**
     * One StickerPage per pack; after a swipe the strip follows the current pack.
     */
    final void initPager() {
        packStore.setPacks(stickerStore.getStickerPacks());
        pager.setConfig(new PagerConfig<>(packStore, new StickerPanelPageFactory(this)));
        // After each page shift, the strip is updated to the pack the pager now shows.
        pager.pager.shiftListeners.subscribe(new StickerPanelPageShiftListener(this));
        // On first setup, the strip highlights the current pack only if packStore has one.
        if (packStore.hasCurrent()) {
            pageListener.selectItem(new StickerPackItem(packStore.getCurrentPack()));
        }
    }
}
