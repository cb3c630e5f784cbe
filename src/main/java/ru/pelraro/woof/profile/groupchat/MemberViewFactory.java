/*
 * Creates member row views: each call makes a MemberWithAddItemView_ in the parent's context with
 * the screen's click listener, so the add button in every row reports to that one listener.
 */
package ru.pelraro.woof.profile.groupchat;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;

final class MemberViewFactory implements ViewFactory {
    final MemberListScreenBase screen;
    final MemberListScreenBase.MemberClickListener clickListener;

    MemberViewFactory(MemberListScreenBase screen, MemberListScreenBase.MemberClickListener clickListener) {
        this.screen = screen;
        this.clickListener = clickListener;
    }

    @Override
    public final View createView(ViewGroup parent) {
        return MemberWithAddItemView_.create(parent.getContext(), clickListener);
    }
}
