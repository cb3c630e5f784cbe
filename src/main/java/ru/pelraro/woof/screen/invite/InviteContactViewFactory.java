/*
 * Creates invite rows for the adapter, passing each one the shared check listener.
 */
package ru.pelraro.woof.screen.invite;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;

public final class InviteContactViewFactory implements ViewFactory {
    final InviteScreenParts parts;
    final InviteContactItemView.OnContactCheckedListener listener;

    public InviteContactViewFactory(InviteScreenParts parts, InviteContactItemView.OnContactCheckedListener listener) {
        this.parts = parts;
        this.listener = listener;
    }

    @Override
    public final View createView(ViewGroup parent) {
        // Uses the parent's context, so each row matches the list's theme.
        return InviteContactItemView_.create(parent.getContext(), listener);
    }
}
