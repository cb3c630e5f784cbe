/*
 * Relays a recent chat's checkbox change to the listener as a select or a deselect. It then
 * records the same checked state for that recent in the presenter's recentsSource.
 */
package ru.pelraro.woof.screen.send;

import ru.pelraro.woof.controller.recents.UiRecent;

public final class RecentTargetSelectionCallback implements BaseSendTargetView.SendTargetParams {
    final SendPresenter outer;
    final SendPresenter.ShareTargetsListener listener;

    public RecentTargetSelectionCallback(SendPresenter outer, SendPresenter.ShareTargetsListener listener) {
        this.outer = outer;
        this.listener = listener;
    }

    @Override
    public final void onChecked(Object target, boolean checked) {
        UiRecent recent = (UiRecent) target;
        if (checked) {
            listener.onRecentSelected(recent);
        } else {
            listener.onRecentDeselected(recent);
        }
        // The listener is told before the source is updated.
        outer.recentsSource.setChecked(recent, checked);
    }
}
