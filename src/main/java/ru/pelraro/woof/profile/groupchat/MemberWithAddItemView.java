/*
 * Member row with an add button. Binding shows the button only when contactLookup finds no contact
 * for the member's sn. Taps on the button go to the listener passed in at construction.
 */
package ru.pelraro.woof.profile.groupchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.util.ViewUtils;

@SuppressLint("ViewConstructor")
public class MemberWithAddItemView extends MemberItemView {

    ChatSessionController contactLookup;

    View addButton;
    /**
     * Set once, in the constructor. The subclass forwards add-button taps to it together with the
     * bound member.
     */
    final OnAddClickListener addListener;

    public MemberWithAddItemView(Context context, OnAddClickListener addListener) {
        super(context);
        this.addListener = addListener;
    }

    @Override
    public final void accept(Object item) {
        bindMember((GroupMember) item);
    }

    @Override
    public final void bindMember(GroupMember item) {
        super.bindMember(item);
        // The add button is shown only for members not yet in the contact list
        ViewUtils.setVisible(addButton, contactLookup.findContact(item.sn) == null);
    }

    interface OnAddClickListener {
        void onAddClick(GroupMember item);
    }
}
