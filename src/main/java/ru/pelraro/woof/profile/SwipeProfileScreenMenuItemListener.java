/*
 * Sends a menu dialog click to its action: the clicked item's id is a SwipeMenuAction, whose
 * perform runs against the screen given at construction, together with the clicked row.
 */
package ru.pelraro.woof.profile;

import ru.pelraro.woof.widget.dialog.MenuDialog;
import ru.pelraro.woof.widget.dialog.MenuItem;

final class SwipeProfileScreenMenuItemListener implements MenuDialog.MenuItemListener<SwipeProfileScreen.SwipeMenuAction> {
    final SwipeProfileScreen screen;

    SwipeProfileScreenMenuItemListener(final SwipeProfileScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onItemClick(final MenuItem<SwipeProfileScreen.SwipeMenuAction> menuItem) {
        menuItem.getItemId().perform(this.screen, menuItem);
    }
}
