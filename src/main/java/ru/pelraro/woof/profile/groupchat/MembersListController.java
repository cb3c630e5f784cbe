/*
 * Builds and feeds the admin list adapter. setUp points the loader at a contact and wraps the
 * loader in an AsyncList that runs on the pool's short-task thread. It then registers one item
 * type of MemberItemView rows with click, id and decorator binding. filter() later replaces the
 * AsyncList's filter with a match on name or sn. setUp must run before getAdapter() or filter(),
 * because both use fields it assigns.
 */
package ru.pelraro.woof.profile.groupchat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Predicate;

import java.util.Locale;

import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.AsyncList;
import ru.pelraro.woof.adapter.ClickBinder;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.dao.UiContact;

class MembersListController {

    AdminListLoader loader;
    ThreadPool threadPool;

    AsyncList<GroupMember> memberList;
    RecyclerView.Adapter<?> adapter;

    void setUp(UiContact contact, final MemberSelectListener listener) {
        loader.contact = contact;
        // The contact is set on loader above, before the list that wraps the loader is created.
        memberList = new AsyncList<GroupMember>(loader, threadPool.getShortTaskThread());
        AdapterBuilder builder = new AdapterBuilder();
        // There is a single view type, 0. Every row is a MemberItemView_, and a tap reports that
        // row's bound member to the listener.
        AdapterBuilder.ItemBuilder typeBuilder = builder.builder().addDecoratedFactory(0, new ViewFactory() {
            @Override
            public final View createView(ViewGroup parent) {
                return MemberItemView_.create(parent.getContext());
            }
        }, new ClickBinder() {
            @Override
            protected final void onItemClick(View view) {
                MemberItemView itemView = (MemberItemView) view;
                listener.onMemberSelected(itemView.member);
            }
        });
        typeBuilder.identifier = new ItemIdProvider() {
            @Override
            public final long getItemId(Object item) {
                // Stable item ids come from the member's getId().
                return ((GroupMember) item).getId();
            }

            @Override
            public final int getItemViewType(Object item) {
                // Always returns 0, the type under which the only factory above was registered.
                return 0;
            }
        };
        AdapterBuilder.ItemBuilder decoratedType = typeBuilder.setBinder(new ItemDecorator());
        decoratedType.source = memberList;
        decoratedType.attach();
        adapter = builder.build();
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public void filter(String query) {
        // query must not be null, since trim() is called on it. For example, "  Ann " becomes
        // "ann", which matches the name "Joanna".
        final String normalizedQuery = query.trim().toLowerCase(Locale.getDefault());
        memberList.setFilter(new Predicate() {
            @Override
            public final boolean apply(Object item) {
                GroupMember member = (GroupMember) item;
                // Null items are excluded. Names are lowercased before matching but sn is compared
                // as it is, so the query "bob" matches a name "Bob" but not an sn "Bob123".
                return member != null
                        && (member.getName().toLowerCase(Locale.getDefault()).contains(normalizedQuery)
                        || member.sn.contains(normalizedQuery));
            }
        });
    }

    interface MemberSelectListener {
        void onMemberSelected(GroupMember item);
    }
}
