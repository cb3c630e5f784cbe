/*
 * Creates each tab in the panel's strip as a StickerTabView sized tabSize by tabSize. tabSize is
 * read from the panel when the view is made, so it must already be set.
 */
package ru.pelraro.woof.chat.controls;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;

final class StickerPanelTabViewFactory implements ViewFactory {
    final StickerPanel panel;

    StickerPanelTabViewFactory(StickerPanel panel) {
        this.panel = panel;
    }

    @Override
    public final View createView(ViewGroup parent) {
        StickerTabView itemView = new StickerTabView(parent.getContext());
        itemView.setLayoutParams(new ViewGroup.LayoutParams(panel.tabSize, panel.tabSize));
        return itemView;
    }
}
