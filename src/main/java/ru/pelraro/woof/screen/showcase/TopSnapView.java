/*
 * Shows the first few snaps from snapSource in a fixed row of item views. init() wraps snapSource
 * in a FixedSizeAdapter anchored at the first item and sized to the number of item views.
 * Attaching loads the adapter, subscribes to its change events and refreshes; detaching
 * unregisters and detaches the adapter. refreshSnaps fills the views in order and hides any view
 * with no item.
 */
package ru.pelraro.woof.screen.showcase;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.adapter.FixedSizeAdapter;
import ru.pelraro.woof.adapter.ItemAdapter;
import ru.pelraro.woof.adapter.ItemListener;
import ru.pelraro.woof.screen.snap.ShowcaseSnapItemView;
import ru.pelraro.woof.screen.snap.Snap;
import ru.pelraro.woof.screen.snap.SnapSource;
import ru.pelraro.woof.util.ListenerStubs;

public class TopSnapView extends LinearLayout {
    SnapSource snapSource;

    /**
     * Must be filled before init() runs, because its size fixes the adapter size.
     */
    List<ShowcaseSnapItemView> snaps;

    ItemAdapter<Snap> adapter;
    private final Subscription subscriptions = new Subscription();

    /**
     * Read at click time by each bound view, so a later setSnapClick also applies to views that
     * are already bound.
     */
    private Showcase.Listener clickListener = ListenerStubs.create(Showcase.Listener.class);

    public TopSnapView(final Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        adapter.load();
        subscriptions.add(adapter.addListener(new ItemListener<Snap>() {
            @Override
            public void onDataSetChanged() {
                // Both change kinds trigger a full refresh of every view.
                refreshSnaps();
            }

            @Override
            public void onItemRangeChanged() {
                refreshSnaps();
            }
        }));
        // Refreshes at once, so data that is already available shows without waiting for an event.
        refreshSnaps();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscriptions.unregister();
        adapter.detach();
    }

    final void init() {
        setOrientation(HORIZONTAL);

        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        adapter = new FixedSizeAdapter<>(snapSource, FixedSizeAdapter.Anchor.FIRST, snaps.size());
    }

    /**
     * Binds items to views by position. With 2 items and 3 views, views 0 and 1 are shown and
     * bound and view 2 is set INVISIBLE, so it keeps its space in the row.
     */
    private void refreshSnaps() {
        int i = 0;
        for (; i < adapter.getItemCount() && i < snaps.size(); i++) {
            final ShowcaseSnapItemView view = snaps.get(i);
            view.setVisibility(VISIBLE);
            final Snap snap = adapter.getItem(i);
            view.setSnap(snap);
            // A new listener on each refresh captures that position's current snap.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    clickListener.onClick(snap);
                }
            });
        }
        for (; i < snaps.size(); i++) {
            snaps.get(i).setVisibility(INVISIBLE);
        }
    }

    public void setSnapClick(final Showcase.Listener clickListener) {
        this.clickListener = clickListener;
    }
}
