/*
 * View factory for chat rows. Each call builds an inflated LiveChatHomeItemView with the parent's
 * context and this factory's listener, which receives add-button taps.
 */
package ru.pelraro.woof.screen.showcase;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;

public final class LiveChatViewFactory implements ViewFactory {
    final ShowcaseBlocks showcase;
    final ShowcaseBlocks.ShowcaseListener listener;

    public LiveChatViewFactory(ShowcaseBlocks showcase, ShowcaseBlocks.ShowcaseListener listener) {
        this.showcase = showcase;
        this.listener = listener;
    }

    @Override
    public View createView(ViewGroup parent) {
        return LiveChatHomeItemView_.build(parent.getContext(), listener);
    }
}
