/*
 * Joins several sections into one RecyclerView adapter; each section has its own source, view
 * factories, binder, identifier and optional decoration. Each section's rows fill a contiguous
 * range starting at its offset. Offsets and counts are computed lazily: sections up to
 * firstStaleIndex are kept current, and later ones are recomputed by ensureOffsets or sectionAt
 * when needed. View types and ids pack the section index as index + local × section count, so a
 * value can be traced back to its section. Per-section observers turn local events into global
 * notifications, and sources are attached and subscribed only while the RecyclerView is in a
 * window.
 */
package ru.pelraro.woof.adapter;

import static java.lang.Math.max;
import static java.lang.Math.min;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.util.LoadResult;

public final class ItemAdapter extends RecyclerView.Adapter {
    /**
     * The holder remembers the section that created it, so binding needs no search by position.
     */
    static final class SectionViewHolder extends RecyclerView.ViewHolder {
        final SourceSection section;

        public SectionViewHolder(View itemView, SourceSection section) {
            super(itemView);
            this.section = section;
        }
    }

    /**
     * Offset is the global position of the section's first row; offset and itemCount are caches,
     * current only while index is at most firstStaleIndex or right after ensureOffsets. Section 0
     * keeps offset 0.
     */
    private static final class SourceSection {
        final AdapterBuilder.BuiltItem<?, ?> sectionSource;
        final int index;
        int offset = 0;
        int itemCount = 0;

        private SourceSection(AdapterBuilder.BuiltItem<?, ?> sectionSource, int index) {
            this.sectionSource = sectionSource;
            this.index = index;
        }
    }
    
    
    
    
    /**
     * Turns one section's local events into adapter notifications by adding the section's offset.
     */
    private final class SourceObserver<Item> implements DataSourceObserver<Item> {
        private final SourceSection section;

        public SourceObserver(SourceSection section) {
            this.section = section;
        }

        @Override
        public void onItemChanged(Item subject) {
            dispatch(subject, null);
        }

        @Override
        public void onItemChangedWithPayload(Item subject, Object payload) {
            dispatch(subject, payload);
        }

        private void dispatch(Item subject, Object payload) {
            // Every row of the section is searched, not only the visible ones: a row just scrolled
            // off stays bound in the RecyclerView's view cache and comes back from it without a bind.
            ensureOffsets(section);
            DataSource<?> source = section.sectionSource.source;
            for (int i = 0; i < source.getItemCount(); i++) {
                // Matches by identity, not equals, and notifies only the first match.
                if (source.getItem(i) == subject) {
                    notifyItemChanged(i + section.offset, payload);
                    break;
                }
            }
        }

        @Override
        public void onItemsChanged(@NonNull Set<? extends Item> subjects) {
            // Only this section's on-screen rows are checked, through the set's contains; rows off
            // screen get no notification here.
            if (range.updateRange(section)) {
                int first = range.firstVisible;
                int last = range.lastIndex;
                //noinspection unchecked
                DataSource<Item> source = (DataSource<Item>) section.sectionSource.source;
                for (; first <= last; first++) {
                    if (subjects.contains(source.getItem(first))) {
                        // Each matching row is notified on its own, with a count of 1.
                        notifyItemRangeChanged(section.offset + first, 1);
                    }
                }
            }
        }

        @Override
        public void onItemInserted(int position, Item subject) {
            // Lowering firstStaleIndex makes every later section, whose offsets this insert
            // shifts, be recomputed on demand. The count is refreshed before notifying, so
            // getItemCount already includes the insert. ensureOffsets does work only when an
            // earlier section is the boundary, and then it recomputes this section's offset.
            firstStaleIndex = min(firstStaleIndex, section.index);
            section.itemCount = section.sectionSource.source.getItemCount();
            ensureOffsets(section);
            notifyItemInserted(section.offset + position);
        }

        @Override
        public void onRangeInserted(int startPosition, @NonNull LoadResult<? extends Item> items) {
            firstStaleIndex = min(firstStaleIndex, section.index);
            section.itemCount = section.sectionSource.source.getItemCount();
            ensureOffsets(section);
            notifyItemRangeInserted(section.offset + startPosition, items.size);
        }

        @Override
        public void onItemRemoved(int position, Item subject) {
            firstStaleIndex = min(firstStaleIndex, section.index);
            section.itemCount = section.sectionSource.source.getItemCount();
            ensureOffsets(section);
            notifyItemRemoved(section.offset + position);
        }

        @Override
        public void onRangeRemoved(int startPosition, @NonNull LoadResult<? extends Item> items) {
            firstStaleIndex = min(firstStaleIndex, section.index);
            section.itemCount = section.sectionSource.source.getItemCount();
            ensureOffsets(section);
            notifyItemRangeRemoved(section.offset + startPosition, items.size);
        }

        @Override
        public void onReset() {
            // Rebinds just the visible slice of the section. The count is not refreshed, so this
            // fits changes that keep the row count.
            if (range.updateRange(section)) {
                notifyItemRangeChanged(section.offset + range.firstVisible, range.lastIndex - range.firstVisible + 1);
            }
        }

        @Override
        public void onInvalidated() {
            // Refreshes the count without recomputing offsets; after the full refresh RecyclerView
            // queries positions again, which goes through sectionAt.
            firstStaleIndex = min(firstStaleIndex, section.index);
            section.itemCount = section.sectionSource.source.getItemCount();
            notifyDataSetChanged();
        }
    }



    /**
     * Scratch range shared by all observers. Its fields hold section-local positions and are
     * meaningful only right after updateRange returns true.
     */
    private final class VisibleRange {
        int firstVisible;
        int lastIndex;

        public boolean updateRange(SourceSection section) {
            if (recyclerView == null || recyclerView.getChildCount() == 0) return false;

            ensureOffsets(section);
            int childrenCount = recyclerView.getChildCount();
            firstVisible = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            lastIndex = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childrenCount - 1));
            // Children can be laid out in reverse adapter order, so the two ends are swapped into
            // ascending order.
            if (lastIndex < firstVisible) {
                int t = firstVisible;
                firstVisible = lastIndex;
                lastIndex = t;
            }

            // Example: with section offset 10 and itemCount 5, children at 8..12 give local -2..2,
            // which is clamped to 0..2. Children at 20..25 give 10..15, past the section, so the
            // result is false.
            lastIndex -= section.offset;
            firstVisible -= section.offset;
            if (lastIndex < 0 || firstVisible >= section.itemCount) return false;
            firstVisible = max(0, firstVisible);
            lastIndex = min(section.itemCount - 1, lastIndex);
            return true;
        }
    }




    final VisibleRange range = new VisibleRange();



    /**
     * Each section's decoration draws over the whole RecyclerView, while item offsets come only
     * from the decoration of the section that owns the view.
     */
    private final RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (SourceSection section : sections) {
                RecyclerView.ItemDecoration d = section.sectionSource.decoration;
                if (d != null) d.onDraw(c, parent, state);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (SourceSection section : sections) {
                RecyclerView.ItemDecoration d = section.sectionSource.decoration;
                if (d != null) d.onDrawOver(c, parent, state);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int position = parent.getChildAdapterPosition(view);
            RecyclerView.ItemDecoration d = sectionAt(position).sectionSource.decoration;
            if (d != null) d.getItemOffsets(outRect, view, parent, state);
        }
    };

    final ArrayList<SourceSection> sections;
    RecyclerView recyclerView;
    private final CompositeSubscription listenerRegistry = new CompositeSubscription();
    private boolean attached = false;
    /**
     * Index of the last section whose offset and itemCount are kept current. Any change in a
     * section lowers it to that section's index, and sectionAt raises it as it scans forward.
     */
    private int firstStaleIndex;

    /**
     * Sections keep list order as their indices. Only section 0's count is read here, since its
     * offset is always 0. Stable ids rely on getItemId's per-section packing.
     */
    public ItemAdapter(List<AdapterBuilder.BuiltItem<?, ?>> items) {
        sections = new ArrayList<>(items.size());
        int i = 0;
        for (AdapterBuilder.BuiltItem<?, ?> item : items) sections.add(new SourceSection(item, i++));

        if (!sections.isEmpty()) {
            sections.get(0).itemCount = sections.get(0).sectionSource.source.getItemCount();
            this.firstStaleIndex = 0;
        }


        setHasStableIds(true);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // When a different RecyclerView takes over, the previous one's listener and source
        // attachment are released first.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnAttachStateChangeListener(attachListener);
            detach();
        }
        this.recyclerView = recyclerView;
        this.recyclerView.addOnAttachStateChangeListener(attachListener);
        recyclerView.addItemDecoration(decoration);
        // If the view is not in a window yet, attachListener attaches later.
        if(this.recyclerView.isAttachedToWindow()) attach();
    }

    /**
     * The attached flag keeps the reference-counted source attach calls paired with detach. After
     * subscribing, the boundary resets to section 0, because counts may have changed while
     * unsubscribed.
     */
    final void attach() {
        if (!attached) {
            for (SourceSection section : sections) {
                section.sectionSource.source.attach();
                listenerRegistry.add(section.sectionSource.source.subscribe(new SourceObserver(section)));
            }
            firstStaleIndex = 0;
            if (!sections.isEmpty()) {
                sections.get(0).itemCount = sections.get(0).sectionSource.source.getItemCount();
            }
            attached = true;
        }
    }

    final void detach() {
        if (attached) {
            for (SourceSection section : sections) {
                section.sectionSource.source.detach();
            }
            listenerRegistry.unregister();
            attached = false;
        }
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeItemDecoration(decoration);
        // Only the tracked RecyclerView releases the sources; the decoration is removed from
        // whichever one is passed.
        if (this.recyclerView == recyclerView) {
            detach();
            this.recyclerView.removeOnAttachStateChangeListener(attachListener);
            this.recyclerView = null;
        }
    }

    private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewAttachedToWindow(View v) {
            attach();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            detach();
        }
    };


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Reverses the packing in getItemViewType. With 3 sections, type 14 gives section 2, local
        // type 4. Type -2 gives Java remainder -2 and quotient 0, which is corrected to section 1,
        // local type -1: the packing of -1 in section 1 (1 + -1 × 3).
        int sectionIndex = viewType % sections.size();
        int sectionVt = viewType / sections.size();

        if (sectionIndex < 0) {
            sectionIndex += sections.size();
            sectionVt--;
        }
        SourceSection section = sections.get(sectionIndex);
        ensureOffsets(section);

        // Fails for any local type the section's identifier returns without a registered factory.
        ViewFactory<?> v = section.sectionSource.factories.get(sectionVt);
        if (v == null) throw new IllegalArgumentException("Unknown view type: " + sectionVt);

        View view = v.createView(parent);
        return new SectionViewHolder(view, section);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder vh = (SectionViewHolder) holder;
        ensureOffsets(vh.section);
        int offset = vh.section.offset;
        final AdapterBuilder.BuiltItem builtItem = vh.section.sectionSource;
        DataSource source = builtItem.source;
        // The binder receives the section's own source and a position local to it.
        builtItem.binder.bindItem(vh.itemView, source, position - offset);
    }

    @Override
    public final int getItemCount() {
        if (sections.isEmpty()) return 0;
        SourceSection section = sections.get(sections.size() - 1);
        ensureOffsets(section);
        // The total is the end of the last section; ensureOffsets first brings the offsets up to
        // it current.
        return section.offset + section.itemCount;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final int getItemViewType(int position) {
        SourceSection section = sectionAt(position);
        int p = position - section.offset;
        AdapterBuilder.BuiltItem item = section.sectionSource;
        int vt = item.identifier.getItemViewType(item.source.getItem(p));
        // Packing the section index into the type lets onCreateViewHolder recover both parts, and
        // keeps local types of different sections distinct.
        int localVt = vt * sections.size();
        return section.index + localVt;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final long getItemId(int position) {
        SourceSection section = sectionAt(position);
        AdapterBuilder.BuiltItem item = section.sectionSource;
        // Ids use the same packing: with 2 sections, id 5 in section 1 becomes 11, so equal local
        // ids in different sections stay distinct while the product does not overflow.
        return section.index
            + item.identifier.getItemId(
                item.source.getItem(position - section.offset)
            ) * sections.size();
    }

    /**
     * Recomputes offsets and counts from just past firstStaleIndex through the given section,
     * reading each count from its source. firstStaleIndex is not moved, so the same sections are
     * recomputed on the next call.
     */
    final void ensureOffsets(SourceSection section) {
        if (section.index > firstStaleIndex) {
            SourceSection base = sections.get(firstStaleIndex);
            int offset = base.offset + base.itemCount;
            for (int i = firstStaleIndex + 1; i <= section.index; i++) offset = computeOffset(i, offset);
        }
    }

    /**
     * Sets section i's offset, refreshes its count and returns where the next section starts.
     */
    private int computeOffset(int i, int offset) {
        final SourceSection a = sections.get(i);
        a.offset = offset;
        a.itemCount = a.sectionSource.source.getItemCount();
        offset += a.itemCount;
        return offset;
    }

    /**
     * Finds the section containing the given adapter position, computing offsets of later sections on demand.
     */
    final SourceSection sectionAt(int position) {
        // Positions before the boundary's end are found by scanning the current sections. Beyond
        // it, sections are computed one by one and the boundary advances to the one found.
        // Example: with counts 3, 4, 2 and boundary 0, position 5 is past 3; section 1 gets offset
        // 3 and ends at 7, so it is returned and becomes the boundary. The position must be below
        // getItemCount.
        SourceSection base = sections.get(firstStaleIndex);
        int regularPartEnd = base.offset + base.itemCount;
        if (regularPartEnd > position) {
            for (int i = 0; i < firstStaleIndex; i++) {
                SourceSection section = sections.get(i);
                if (section.offset + section.itemCount > position) return section;
            }
            return base;
        }
        for (int i = firstStaleIndex + 1; ; i++) {
            int offset = computeOffset(i, regularPartEnd);
            if (offset > position) {
                firstStaleIndex = i;
                return sections.get(i);
            }
            regularPartEnd = offset;
        }
    }
}
