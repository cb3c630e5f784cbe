/*
 * Wires up the chat member list. setUp gives the presenter the chat contact and wraps the
 * presenter in an AsyncList that filters on the short-task thread. It then builds a RecyclerView
 * adapter with one row type, whose views, taps and ids come from MemberViewFactory,
 * MemberClickBinder and MemberIdProvider. filterMembers swaps the list's predicate. setUp must run
 * before getAdapter or filterMembers.
 */
package ru.pelraro.woof.profile.groupchat;

import android.support.v7.widget.RecyclerView;

import com.google.common.base.Predicate;

import java.util.Locale;

import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.AsyncList;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.dao.UiContact;

@SuppressWarnings("WeakerAccess")
class MemberListScreenBase {
    ThreadPool threadPool;

    AsyncList<GroupMember> memberAdapter;

    RecyclerView.Adapter<?> adapter;

    MemberListPresenter presenter;

    /**
     * Builds the member list of the chat: rows with an add button over the presenter's members,
     * filtered on a background thread, with taps and adds going to the listener.
     */
    void setUp(UiContact contact, final MemberClickListener listener) {
        // Set before the adapter is built, because the presenter subscribes members for this
        // contact when it is attached.
        presenter.contact = contact;
        memberAdapter = new AsyncList<GroupMember>(presenter, threadPool.getShortTaskThread());
        AdapterBuilder builder = new AdapterBuilder();
        AdapterBuilder.ItemBuilder rows = builder.builder()
                .addDecoratedFactory(0, new MemberViewFactory(this, listener), new MemberClickBinder(this, listener))
                .setBinder(new ItemDecorator());
        rows.source = memberAdapter;
        rows.identifier = new MemberIdProvider(this);
        // The rows need source and identifier assigned before attach.
        rows.attach();
        adapter = builder.build();
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public void filterMembers(final String query_str) {
        // Trims and lowercases the query once, so "  Ann " becomes "ann"; an empty query matches
        // every member, because contains("") is true.
        final String query = query_str.trim().toLowerCase(Locale.getDefault());
        memberAdapter.setFilter(new Predicate<Object>() {
            @Override
            public final boolean apply(Object o) {
                final GroupMember member = (GroupMember) o;
                if (member == null) {
                    return false;
                }
                // Matches the name case-insensitively and the screen name as it is, so "ann"
                // matches the name "Anna" or any sn containing "ann".
                return member.getName().toLowerCase(Locale.getDefault()).contains(query) ||
                        member.sn.contains(query);
            }
        });
    }

    /**
     * Row taps go to onMemberClick, and add-button taps go to the inherited OnAddClickListener
     * method.
     */
    interface MemberClickListener extends MemberWithAddItemView.OnAddClickListener {
        void onMemberClick(GroupMember member);
    }
}
