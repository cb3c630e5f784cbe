/*
 * View factory that gives the list a fresh, already inflated FollowChatItemView for each new row,
 * built with the parent's context.
 */
package ru.pelraro.woof.screen.showcase;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;

public final class FollowChatViewFactory implements ViewFactory {
    final ShowcaseBlocks showcase;

    public FollowChatViewFactory(ShowcaseBlocks showcase) {
        this.showcase = showcase;
    }

    @Override
    public View createView(ViewGroup parent) {
        return FollowChatItemView_.build(parent.getContext());
    }
}
