package ru.pelraro.woof.screen.invite;

import ru.pelraro.woof.screen.invite.InviteContactsList.Contact2;

/**
 * Passes row check changes into the screen's selection and reports the new count.
 */
public final class InviteSelectionListener implements InviteContactItemView.OnContactCheckedListener {
    final InviteScreenParts parts;
    final InviteScreenParts.CountListener countListener;

    public InviteSelectionListener(InviteScreenParts parts, InviteScreenParts.CountListener countListener) {
        this.parts = parts;
        this.countListener = countListener;
    }

    @Override
    public final void onContactChecked(Contact2 contact, boolean checked) {
        parts.selection.setChecked(contact, checked);
        // The count is read back from the selection after the change, so checking an already
        // checked contact reports the same total as before.
        countListener.onCountChanged(parts.selection.getCheckedItems().size());
    }
}
