/*
 * After the default binding, sets the frame's progress indicator from the adapter list's size and
 * the item's position in it.
 */
package ru.pelraro.woof.screen.snap.viewer;

import ru.pelraro.woof.pager.DefaultPageBinder;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.screen.snap.SnapItem;

final class SnapStoryPageBinder extends DefaultPageBinder {
    private final SnapStoryView $owner;

    SnapStoryPageBinder(final SnapStoryView $owner) {
        this.$owner = $owner;
    }

    @Override
    public final void bind(final PageView page, final Object o) {
        final SnapItem snapItem = (SnapItem) o;
        super.bind(page, snapItem);
        final BaseSnapFrame frame = (BaseSnapFrame) page;
        final SnapItemPager adapter = $owner.adapter;
        final int size = adapter.items.size();
        // Example: the third of five items gives setSnapProgress(5, 2); a null or absent item
        // gives an index of -1.
        final int n = (snapItem == null) ? -1 : adapter.items.indexOf(snapItem);
        frame.snapPage.setSnapProgress(size, n);
    }
}
