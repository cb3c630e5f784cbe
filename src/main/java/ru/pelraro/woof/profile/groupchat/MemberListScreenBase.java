package ru.pelraro.woof.profile.groupchat;

import android.support.v7.widget.RecyclerView;

import com.google.common.base.Predicate;

import java.util.Locale;

import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.woof.adapter.AsyncList;

@SuppressWarnings("WeakerAccess")
class MemberListScreenBase {
    ThreadPool threadPool;

    AsyncList<GroupMember> memberAdapter;

    RecyclerView.Adapter<?> adapter;

    MemberListPresenter presenter;

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    /**
     * query_str must not be null. Example: "  Bob " becomes "bob". The name is lowercased before
     * matching, but sn is compared exactly as stored. An empty query matches every non-null
     * member.
     */
    public void filterMembers(final String query_str) {
        final String query = query_str.trim().toLowerCase(Locale.getDefault());
        memberAdapter.setFilter(new Predicate<Object>() {
            @Override
            public final boolean apply(Object o) {
                final GroupMember member = (GroupMember) o;
                if (member == null) {
                    return false;
                }
                return member.getName().toLowerCase(Locale.getDefault()).contains(query) ||
                        member.sn.contains(query);
            }
        });
    }

    /**
     * One listener handles both taps on a row and its add button.
     */
    interface MemberClickListener extends MemberWithAddItemView.OnAddClickListener {
        void onMemberClick(GroupMember member);
    }
}
