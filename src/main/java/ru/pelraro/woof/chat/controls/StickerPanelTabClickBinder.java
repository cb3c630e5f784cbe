/*
 * On a tab tap, selects that tab's pack in the pager's pack store first, then highlights the same
 * item in the tab strip, keeping both in step.
 */
package ru.pelraro.woof.chat.controls;

import android.view.View;

import ru.pelraro.woof.adapter.ClickBinder;

final class StickerPanelTabClickBinder extends ClickBinder<View> {
    final StickerPanel panel;

    StickerPanelTabClickBinder(StickerPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onItemClick(View view) {
        StickerTabView tabView = (StickerTabView)view;
        StickerPackItem pack = tabView.getCurrentPack();
        panel.packStore.selectPack(pack.pack);
        panel.pageListener.selectItem(pack);
    }
}
