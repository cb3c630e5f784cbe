/*
 * Relays a story checkbox change to the listener, passing the story on select and nothing on
 * deselect. It then stores the checked flag in the presenter's selectionState.
 */
package ru.pelraro.woof.screen.send;

import ru.pelraro.woof.screen.snap.SnapItem;

public final class SnapTargetSelectionCallback implements BaseSendTargetView.SendTargetParams {
    final SendPresenter outer;
    final SendPresenter.ShareTargetsListener listener;

    public SnapTargetSelectionCallback(SendPresenter outer, SendPresenter.ShareTargetsListener listener) {
        this.outer = outer;
        this.listener = listener;
    }

    @Override
    public final void onChecked(Object target, boolean checked) {
        SnapItem story = (SnapItem) target;
        if (checked) {
            listener.onSnapSelected(story);
        } else {
            listener.onSnapDeselected();

        }
        // Only the checked flag changes here; selectionState.selectedItem is left as it was.
        outer.selectionState.checked = checked;
    }
}
