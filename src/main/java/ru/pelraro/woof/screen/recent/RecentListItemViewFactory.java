/*
 * Creates one recent-item view per call through RecentItemView_.create, using the parent's context
 * and passing false as the second argument.
 */
package ru.pelraro.woof.screen.recent;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.controller.recents.RecentItemView_;

public final class RecentListItemViewFactory implements ViewFactory {
    final RecentListController owner;

    public RecentListItemViewFactory(RecentListController owner) {
        this.owner = owner;
    }

    @Override
    public final View createView(ViewGroup parent) {
        return RecentItemView_.create(parent.getContext(), false);
    }
}
