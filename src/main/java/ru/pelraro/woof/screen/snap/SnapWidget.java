/*
 * Builds the adapters for the snap row. createAdapter makes the inner horizontal adapter, with a
 * stub cell type and a snap cell type, clicks routed to a SnapSectionListener, stable ids from
 * SnapItem and spacing that depends on the edges. addRecentSection adds to an outer AdapterBuilder
 * a factory that wraps that inner adapter in a fixed-height horizontal RecyclerView, optionally
 * gated by a Condition. The padding fields and section lists are filled from outside, as in
 * SnapSections_, before use.
 */
package ru.pelraro.woof.screen.snap;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import life.o.R;

import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.AdapterFactory;
import ru.pelraro.woof.adapter.AdapterUtils;
import ru.pelraro.woof.adapter.ClickBinder;
import ru.pelraro.woof.adapter.Condition;
import ru.pelraro.woof.adapter.DataSource;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.adapter.ViewFactory;

public class SnapWidget {

    int bottomPadding;

    int topPadding;

    int rightPadding;

    int borderPadding;

    public BuddySnapList recentSection;

    public PromoSnapList promoSection;

    public SelfSnapList selfSection;

    public final RecyclerView.Adapter<?> createAdapter(DataSource<SnapItem> source, final SnapSectionListener listener) {
        AdapterBuilder.ItemBuilder builder = new AdapterBuilder().builder()
            .addDecoratedFactory(0, new ViewFactory() {
                @Override
                public final View createView(ViewGroup parent) {
                    return SnapStubItemView_.create(parent.getContext());
                }
            }, new ClickBinder() {

                @Override
                protected final void onItemClick(View view) {
                    // Stub cells carry no item, so the listener only learns that the stub was
                    // tapped.
                    listener.onStubClick();
                }
            })
            .addDecoratedFactory(1, new ViewFactory() {
                @Override
                public final View createView(ViewGroup parent) {
                    return SnapRecentItemView_.create(parent.getContext());
                }
            }, new ClickBinder() {

                @Override
                protected final void onItemClick(View view) {
                    // The cast holds because factory 1 only creates SnapRecentItemView instances.
                    SnapRecentItemView snapItemView = (SnapRecentItemView) view;
                    listener.onSnapClick(snapItemView.getCurrentSnap());
                }
            })
            .setBinder(new ItemDecorator());
        builder.source = source;
        builder.identifier = new ItemIdProvider() {

            @Override
            public final long getItemId(Object object) {
                // Ids come from SnapItem's global counter, so each item keeps one id across
                // rebinds and the shared StubSnap keeps one as well.
                return ((SnapItem) object).id;
            }

            // 0 is the stub view, 1 is a snap view
            @Override
            public final int getItemViewType(Object object) {
                // Example: an item whose snap has serverId 0 uses the stub cell; any other value,
                // including Long.MAX_VALUE, uses the snap cell.
                return ((SnapItem) object).snap.serverId == 0L ? 0 : 1;
            }
        };
        builder.decoration = new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                int position = recyclerView.getChildAdapterPosition(view);
                // Top and bottom padding apply at every position.
                outRect.top = topPadding;
                outRect.bottom = bottomPadding;
                // Example with three items: position 0 gets a left borderPadding, position 1 gets
                // a left rightPadding, and position 2 gets a left rightPadding plus a right
                // borderPadding. A single item gets only the left border, because the last-item
                // check sits in the else branch.
                if (position == 0) {
                    outRect.left = borderPadding;
                } else {
                    if (position == recyclerView.getAdapter().getItemCount() - 1) {
                        outRect.right = borderPadding;
                    }
                    outRect.left = rightPadding;
                }
            }
        };
        return builder.attach().build();
    }

    public final void addRecentSection(AdapterBuilder builder, final RecyclerView.Adapter<?> adapter, final int viewId) {
        // A null condition means the empty source is used unwrapped.
        addRecentSection(builder, adapter, viewId, null);
    }

    /** The same row, shown only while the condition holds (null: always). */
    public final void addRecentSection(AdapterBuilder builder, final RecyclerView.Adapter<?> adapter, final int viewId, Condition condition) {
        // The row has no per-item data of its own, hence the no-op binder; the empty source is
        // wrapped with the condition only when one is given.
        builder.builder()
            .addFactory(0, new ViewFactory() {
                @Override
                public final View createView(ViewGroup parent) {
                    RecyclerView recyclerView = new RecyclerView(parent.getContext());
                    // The height comes from a dimension, which is what lets setHasFixedSize below
                    // hold.
                    int recyclerHeight = parent.getResources().getDimensionPixelSize(R.dimen.recent_snap_section_height);
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, recyclerHeight);
                    recyclerView.setLayoutParams(layoutParams);
                    // Gives the nested list the caller's viewId so it can be found by that id.
                    recyclerView.setId(viewId);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);
                    // Asks the horizontal layout manager to prefetch five inner items when the row
                    // comes into view inside the outer list.
                    linearLayoutManager.setInitialPrefetchItemCount(5);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setHasFixedSize(true);
                    // The same adapter instance is set on every RecyclerView this factory creates.
                    recyclerView.setAdapter(adapter);
                    return recyclerView;
                }
            })
            .setBinder(AdapterUtils.noopBinder())
            .setSource(condition == null ? AdapterUtils.emptySource() : AdapterFactory.wrapWithCondition(AdapterUtils.emptySource(), condition))
            .attach();
    }

    /**
     * Callbacks for taps on the row: onStubClick for the placeholder cell and onSnapClick with the
     * item bound to the tapped cell.
     */
    public interface SnapSectionListener {

        void onStubClick();

        void onSnapClick(SnapItem item);
    }
}
