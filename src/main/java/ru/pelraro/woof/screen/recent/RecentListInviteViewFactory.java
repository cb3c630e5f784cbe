/*
 * Creates invite row views through RecentSharingInviteItemView_.create, which inflates the row
 * layout and binds its title and icon before returning. The parent only supplies the context; the
 * view is not attached to it here.
 */
package ru.pelraro.woof.screen.recent;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;

public final class RecentListInviteViewFactory implements ViewFactory {
    final RecentListController owner;

    public RecentListInviteViewFactory(RecentListController owner) {
        this.owner = owner;
    }

    @Override
    public final View createView(ViewGroup parent) {
        return RecentSharingInviteItemView_.create(parent.getContext());
    }
}
