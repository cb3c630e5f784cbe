/*
 * Drives a three-page horizontal pager apart from the hosting view. A container supplies width,
 * context and child management, and feeds drag or animation deltas into shiftBy or setDelta. The
 * offset is clamped to the pages that exist, and each page is translated to sit one width from its
 * neighbour. Once the offset passes two thirds of the width, the data source cursor moves and the
 * page window rotates, so the current page is back in the middle. Visibility changes and rotations
 * call syncChildState, and the container then recomputes each child's lifecycle state through
 * computeLifecycleState.
 */
package ru.pelraro.woof.pager;

import android.content.Context;
import android.view.View;

import java.util.List;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.woof.lifecycle.LifecycleState;

public abstract class PagerEngine {

    /**
     * Null before setConfig and after release; the layout, edge and rebalance paths return early
     * or skip work while it is null.
     */
    PageWindow<?> pages;

    float offset; //смещение дочерних вью относительно текущей
    /**
     * Clamping range for offset, set by updateEdges: minOffset is -width when a next item exists
     * and maxOffset is +width when a previous one exists; otherwise each is 0.
     */
    private float minOffset;
    private float maxOffset;
    private float layoutOffset; //смещение дочерних вью в рамках container-а

    /**
     * Fired at the end of every rebalancePages call, whether or not the pages rotated.
     */
    final public Broadcaster<PageShiftListener> shiftListeners = new ListenerList<>(PageShiftListener.class);

    /**
     * Package-private, so only classes in this package can subclass the engine.
     */
    PagerEngine() {
    }

    /**
     * Order matters. release detaches any earlier source. The listener is wired and onAttach is
     * called before the pages exist. The pages are added as children before binding. requestLayout
     * leads to onLayout, which positions the pages through updateOffset.
     */
    final void setConfig(PagerConfig<?> config) {
        release();

        PageDataSource<?> dataSource = config.dataSource;
        dataSource.dataSetListener = dataSetListener;
        dataSource.onAttach();

        Context context = getContext();
        pages = new PageWindow<>(config, context);

        for (final PageView<?> page : pages.pages) {
            addView(page);
        }

        bindPages(pages);

        requestLayout();
    }

    private PageDataSource<?> getDataSource() {
        return pages.config.dataSource;
    }

    final void release() {
        if (pages != null) {
            // Reverses setConfig: the source stops getting change callbacks before its onDetach
            // hook runs, and each page drops its data before it leaves the container.
            PageDataSource<?> dataSource = getDataSource();
            dataSource.dataSetListener = null;
            dataSource.onDetach();
            for (PageView<?> page : pages.pages) {
                if (page.getBoundData() != null) {
                    ((PageView) page).clearBoundData(page.getBoundData());
                }
                removeView(page);
            }
            pages = null;
        }
    }

    //=== Determining state of children ===

    final LifecycleState computeLifecycleState(View child, LifecycleState parentState) {
        if (pages != null && child == pages.getCurrentPage()) {
            // the current page takes the parent's state as is
            return parentState;
        } else {
            // side pages are only placed once the container has a width
            if (getMeasuredWidth() > 0 && pages != null) {
                for (PageView<?> page : pages.pages) {
                    if (page == child) {
                        // Example: with width 900 and offset 0 the pages sit at -900, 0 and 900.
                        // Both side pages fail the strict visibility test, so they get
                        // LifecycleState.getPreviousState of the parent state.
                        return isPageVisible(page) ? LifecycleState.min(parentState, LifecycleState.SHOWN) :
                                LifecycleState.getPreviousState(parentState);
                    }
                }
            }
            // Reached when the width is still 0, no pages exist, or the child is not one of the
            // three pages.
            return parentState == LifecycleState.DETACHED ? LifecycleState.DETACHED : LifecycleState.ATTACHED;
        }
    }

    /**
     * Implemented by the host to recompute the children's lifecycle states; called on visibility
     * changes and page rotations.
     */
    abstract void syncChildState();

    //=== Layouting stuff ===

    final void updateOffset(int left, int right) {
        if (pages != null) {
            // Moves the whole row one width left. With offset 0, index 0 then sits at -width,
            // index 1 at 0 and index 2 at +width.
            layoutOffset = -(right - left);
            layoutPages();
            // The edges depend on the width, so they are recomputed on every layout.
            updateEdges();
        }
    }

    final boolean shiftBy(float delta) {
        float prevOffset = offset;

        // Example: with minOffset -900, offset -850 and delta -100, offset clamps to -900 and the
        // call returns true. A second -100 leaves offset at -900, a change under 1e-05, so it
        // returns false without rebalancing.
        if (offset + delta >= minOffset && offset + delta <= maxOffset) {
            offset += delta;
        } else if (offset + delta <= minOffset) {
            offset = minOffset;
        } else if (offset + delta >= maxOffset) {
            offset = maxOffset;
        }

        if (Math.abs(prevOffset - offset) < 1e-05) {
            return false;
        } else {
            rebalancePages();
            return true;
        }
    }

    /**
     * Sets the offset absolutely and without clamping; setDelta(0) snaps the pages back to their
     * resting places.
     */
    final void setDelta(float delta) {
        offset = delta;
        rebalancePages();
    }

    private void rebalancePages() {
        layoutPages();

        //Если надо, сдвигаем на правую
        float padding = getMeasuredWidth() * 2 / 3;
        if (offset < padding * -1) {
            PageWindow pages = this.pages;
            if (pages != null) {
                PageDataSource<?> dataSource = pages.config.dataSource;
                if (dataSource.hasNext()) {
                    // The cursor moves first, so hasNext and nextItem below refer to the item
                    // after the new current one.
                    dataSource.advance();

                    PageView<?> oldLeft = pages.getLeftPage();
                    // Rotate left: the old current page becomes left, the old right page becomes
                    // current, and the old left page is reused as the new right page.
                    pages.shiftBuffer.set(0, pages.getCurrentPage());
                    pages.shiftBuffer.set(1, pages.getRightPage());
                    pages.shiftBuffer.set(2, oldLeft);
                    // Fires before the reused page is rebound, so listeners see the new current
                    // page with the data it already held as the right page.
                    dispatchPageBound(pages);
                    if (dataSource.hasNext()) {
                        PageBinder binder = pages.config.pageBinder;
                        // With no further item the reused page is not rebound; updateEdges then
                        // sets minOffset to 0, so it cannot be dragged into view.
                        binder.bind(oldLeft, dataSource.nextItem());
                    }

                    // Makes up for the rotation so nothing jumps on screen. Example: width 900 and
                    // offset -650 become 250, and the new current page stays at 250, where the old
                    // right page was.
                    offset += getMeasuredWidth();
                    layoutPages();
                    updateEdges();
                } else {
                    // Reachable mainly through setDelta, which skips clamping, such as an instant
                    // tap scroll on the last page.
                    onReachedEnd();
                }
            }
        }

        //Если надо, сдвигаем на левую
        else if (offset > padding) {
            PageWindow pages = this.pages;
            if (pages != null) {
                PageDataSource<?> dataSource = pages.config.dataSource;

                if (dataSource.hasPrevious()) {

                    dataSource.retreat();

                    // Mirror of the right shift: the old current page becomes right, the old left
                    // page becomes current, and the old right page is reused on the left.
                    PageView<?> oldRight = pages.getRightPage();
                    pages.shiftBuffer.set(2, pages.getCurrentPage());
                    pages.shiftBuffer.set(1, pages.getLeftPage());
                    pages.shiftBuffer.set(0, oldRight);
                    dispatchPageBound(pages);
                    if (dataSource.hasPrevious()) {
                        PageBinder binder = pages.config.pageBinder;
                        binder.bind(oldRight, dataSource.previousItem());
                    }

                    // Example: width 900 and offset 650 become -250.
                    offset -= getMeasuredWidth();
                    layoutPages();
                    updateEdges();
                } else {
                    onReachedStart();
                }
            }
        }
        shiftListeners.getProxy().onPagesShifted();
    }

    protected void onReachedEnd() {}
    protected void onReachedStart() {}

    /**
     * Strict bounds: a page translated exactly one width away counts as hidden.
     */
    private boolean isPageVisible(PageView<?> page) {
        int screenWidth = getMeasuredWidth();
        float offset = page.getTranslationX();

        //если вью либо слева, либо справа вне экрана, то оно не видно
        return offset > -screenWidth && offset < screenWidth;
    }

    private void layoutPages() {
        int screenWidth = getMeasuredWidth();

        if (this.pages == null) {
            return;
        }
        List<? extends PageView<?>> pages = this.pages.pages;

        boolean change = false;

        //задаем каждой вью смещение
        for (int i = 0; i < pages.size(); i++) {
            final View page = (View) pages.get(i);

            // Visibility is sampled before and after moving each page, so syncChildState runs only
            // when some page crosses a screen edge.
            boolean isVisible = isPageVisible((PageView<?>) page);

            float value = layoutOffset + offset + i * screenWidth;
            page.setTranslationX(value);

            boolean newVisibilityState = isPageVisible((PageView<?>) page);
            if (isVisible != newVisibilityState) {
                change = true;
            }
        }

        if (change) {
            syncChildState();
        }
    }

    final void updateEdges() {
        maxOffset = 0;
        minOffset = 0;

        // Example: width 900 with only a next item gives minOffset -900 and maxOffset 0, so the
        // pages can move left toward the next page but not right.
        if (pages != null && getDataSource().hasCurrent()) {
            if (getDataSource().hasPrevious()) {
                maxOffset = getMeasuredWidth();
            }

            if (getDataSource().hasNext()) {
                minOffset = -getMeasuredWidth();
            }
        }
    }

    /**
     * Used by setConfig and on data changes. It rebinds the three slots from the cursor and leaves
     * a slot's old data in place when the source has no item for it.
     */
    final <T> void bindPages(PageWindow<T> pages) {
        if (pages != null) {
            PageDataSource<T> dataSource = pages.config.dataSource;

            if (dataSource.hasPrevious()) {
                pages.config.pageBinder.bind(pages.getLeftPage(), dataSource.previousItem());
            }

            if (dataSource.hasCurrent()) {
                T oldData = pages.getCurrentPage().getBoundData();

                T newData = dataSource.currentItem();
                pages.config.pageBinder.bind(pages.getCurrentPage(), newData);

                // Reference comparison: rebinding the same object notifies no one, while a fresh
                // window, whose page data is null, notifies for any non-null current item.
                if (oldData != newData) {
                    dispatchPageBound(pages);
                }
            }

            if (dataSource.hasNext()) {
                pages.config.pageBinder.bind(pages.getRightPage(), dataSource.nextItem());
            }
        }
    }

    private <T> void dispatchPageBound(PageWindow<T> pages) {
        // Lifecycle states are synced before listeners hear about the new current page.
        syncChildState();

        PageView<T> page = pages.getCurrentPage();
        pages.config.pageListeners.getProxy().onPageBound(page, page.getBoundData());
    }

    //=== PROVIDED ===

    abstract int getMeasuredWidth();

    abstract Context getContext();

    abstract void addView(View v);

    abstract void removeView(View v);

    abstract void requestLayout();

    /**
     * Invoked through notifyDataSetChanged; bindPages and updateEdges both skip their work when
     * pages is null.
     */
    private final PageDataSource.DataSetListener dataSetListener = new PageDataSource.DataSetListener() {
        @Override
        public final void onDataSetChanged() {
            bindPages(pages);
            updateEdges();
        }
    };
}
