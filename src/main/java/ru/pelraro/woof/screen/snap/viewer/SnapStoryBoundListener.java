/*
 * On each page bind, releases the previously current frame and records the new page as
 * SnapStoryView's current frame. If the story is shown, it also marks that snap viewed.
 */
package ru.pelraro.woof.screen.snap.viewer;

import ru.pelraro.woof.pager.PageBoundListener;
import ru.pelraro.woof.pager.PageView;

final class SnapStoryBoundListener implements PageBoundListener {
    final private SnapStoryView $owner;

    SnapStoryBoundListener(final SnapStoryView $owner) {
        this.$owner = $owner;
    }

    @Override
    public final void onPageBound(final PageView page, final Object o) {
        if ($owner.currentFrame != null) {
            $owner.currentFrame.release();
        }
        $owner.currentFrame = (BaseSnapFrame) page;
        if ($owner.shown) {
            $owner.markSnapViewed();
        }
    }
}
