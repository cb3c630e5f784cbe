/*
 * Handles a choice in the foreign-profile menu: it cancels the choice dialog and then runs the
 * chosen enum action against the wrapped profile dialog.
 */
package ru.pelraro.woof.profile;

import ru.pelraro.woof.widget.dialog.ChoiceDialog;
import ru.pelraro.woof.widget.dialog.MenuChoiceItem;

final class ForeignProfileChoiceListener implements ChoiceDialog.ChoiceListener<ForeignProfileDialog.ForeignProfileAction> {

    final ForeignProfileDialog dialog;

    ForeignProfileChoiceListener(ForeignProfileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onChoice(ChoiceDialog<ForeignProfileDialog.ForeignProfileAction> foreignProfileActionChoiceDialog, MenuChoiceItem<ForeignProfileDialog.ForeignProfileAction> action) {
        foreignProfileActionChoiceDialog.cancel();
        action.getItemId().performAction(dialog);
    }
}
