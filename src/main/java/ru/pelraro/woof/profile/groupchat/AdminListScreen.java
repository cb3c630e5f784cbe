/*
 * Admin list screen that fills the base search screen's hooks with a MembersListController. The
 * controller loads the contact's admins, filters them by the search query and reports taps back to
 * openMember.
 */
package ru.pelraro.woof.profile.groupchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import life.o.R;

import ru.pelraro.woof.dao.UiContact;

@SuppressLint("ViewConstructor")
public class AdminListScreen extends AbstractMembersListWithSearchScreen {

    MembersListController controller;
    /**
     * The group chat whose admins are listed; it is handed to the controller in setUpController().
     */
    private final UiContact contact;

    public AdminListScreen(Context context, UiContact contact) {
        super(context);
        this.contact = contact;
    }

    @Override
    protected final int getTitleResId() {
        return R.string.admins;
    }

    @Override
    protected final void onSearchQueryChanged(String query) {
        controller.filter(query);
    }

    @Override
    protected final void setUpController() {
        // setUp must run before getAdapter(), which returns the adapter built here; the base
        // init() calls them in that order.
        controller.setUp(contact, new MembersListController.MemberSelectListener() {
            @Override
            public final void onMemberSelected(GroupMember member) {
                openMember(member);
            }
        });
    }

    @Override
    protected final RecyclerView.Adapter<?> createAdapter() {
        return controller.getAdapter();
    }
}
