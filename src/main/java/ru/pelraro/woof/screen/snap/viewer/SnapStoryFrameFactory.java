/*
 * Creates the pages of a story pager: in edit mode an editable frame that sends delete callbacks
 * to the owner's listener, otherwise a view-only frame. Every frame gets the owner's
 * content-finished listener, which moves the tap container to the next page.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;

import ru.pelraro.woof.pager.PageFactory;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.screen.snap.SnapItem;

final class SnapStoryFrameFactory implements PageFactory<SnapItem> {
    private final SnapStoryView $owner;

    SnapStoryFrameFactory(final SnapStoryView $owner) {
        this.$owner = $owner;
    }

    public final PageView<SnapItem> createPage(final Context context) {
        BaseSnapFrame frame;
        if ($owner.editMode) {
            frame = SnapEditFrame_.build(context, $owner.editListener);
        } else {
            frame = SnapViewFrame_.create(context);
        }
        frame.setOnContentPlayFinishedListener($owner.contentListener);
        return frame;
    }
}
