/*
 * Full member list screen that fills the base search screen's hooks with a MemberListScreenBase
 * controller. The controller's click listener either passes a member to memberManager or opens it
 * through openMember.
 */
package ru.pelraro.woof.profile.groupchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import life.o.R;

import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.dao.UiContact;

@SuppressLint("ViewConstructor")
public class MemberListScreen extends AbstractMembersListWithSearchScreen {

    ContactsController memberManager;
    MemberListScreenBase controller;
    /**
     * The group chat whose members are shown; it is handed to the controller in setUpController().
     */
    private final UiContact contact;

    public MemberListScreen(Context context, UiContact contact) {
        super(context);
        this.contact = contact;
    }

    @Override
    protected final int getTitleResId() {
        return R.string.members_title;
    }

    @Override
    protected final void onSearchQueryChanged(String query) {
        controller.filterMembers(query);
    }

    @Override
    protected final void setUpController() {
        controller.setUp(contact, new MemberListScreenBase.MemberClickListener() {
            @Override
            public final void onAddClick(GroupMember item) {
                // Taps on the add control reach updateGroupChatContacts with the tapped member.
                // Taps on the row itself go to openMember instead.
                memberManager.updateGroupChatContacts(item);
            }

            @Override
            public final void onMemberClick(GroupMember item) {
                openMember(item);
            }
        });
    }

    @Override
    protected final RecyclerView.Adapter<?> createAdapter() {
        return controller.getAdapter();
    }
}
