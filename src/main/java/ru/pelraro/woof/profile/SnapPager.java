/*
 * Pages through one conversation's snaps for a pager view. load subscribes to a SnapAccessChecker,
 * and each response replaces the page list, appends the shared end marker unless the list is
 * cyclic, returns to the first page, and notifies the count listener and then the data set
 * observers. Navigation reads the pages around currentIndex; the neighbour getters throw
 * IndexOutOfBoundsException when the index falls outside the list, so hasNext and hasPrevious have
 * to be checked first.
 */
package ru.pelraro.woof.profile;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.controller.snap.SnapAccessChecker;
import ru.pelraro.woof.pager.PageDataSource;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.screen.snap.StubSnap;
import ru.pelraro.woof.screen.snap.viewer.SnapViewerItem;
import ru.pelraro.woof.util.CallbackHolder;

public class SnapPager
    extends PageDataSource
{

    /**
     * One shared marker for every pager; callers detect the end of a non-cyclic list by comparing
     * identity against it.
     */
    static final StubSnap endPage = new StubSnap();

    SnapAccessChecker dataSource;

    ArrayList<SnapItem> pages = new ArrayList<SnapItem>();
    private int currentIndex = 0;
    /**
     * Starts with CallbackHolder's default CountListener rather than null.
     */
    CountListener countListener = CallbackHolder.getDefault(CountListener.class);
    private boolean cyclic = false;

    private Subscription subscription;

    @Override
    public final Object nextItem() {
        return pages.get(currentIndex + 1);
    }

    @Override
    public final Object currentItem() {
        return pages.get(currentIndex);
    }

    @Override
    public final Object previousItem() {
        return pages.get(currentIndex - 1);
    }

    public final void load(String conversationId, boolean cyclic) {
        this.cyclic = cyclic;
        // The subscription is kept so that onDetach can unregister it.
        subscription = dataSource.subscribeViewer(conversationId, new SnapAccessChecker.HistoryCallback() {

            @Override
            public final void accept(SnapViewerItem response) {
                setPages(response.snaps);
            }

        }
        );
    }

    void setPages(List<SnapItem> snaps) {
        pages.clear();
        pages.addAll(snaps);

        if (!cyclic) {
            // Example: three snaps give four pages, with endPage at index 3, so the count listener
            // receives 4.
            pages.add(pages.size(), endPage);
        }

        currentIndex = 0;
        countListener.onCountChanged(pages.size());
        notifyDataSetChanged();
    }

    @Override
    public final void onDetach() {
        if (subscription != null) {
            subscription.unregister();
            subscription = null;
        }
    }

    @Override
    public final boolean hasNext() {
        // in cyclic mode, at the last item the index is moved back before the first one
        if (cyclic && currentIndex == pages.size() - 1) {
            currentIndex = -1;
        }
        // In cyclic mode the answer is true whenever there is more than one page, and the index
        // parked at -1 makes the next advance land on 0. Non-cyclic example with four pages: index
        // 2 has a next page, while index 3, the end marker, does not.
        return cyclic ? pages.size() > 1 : currentIndex < pages.size() - 1;
    }

    @Override
    public final boolean hasPrevious() {
        return currentIndex > 0;
    }

    @Override
    public final boolean hasCurrent() {
        // Stays false until the first response arrives, because the list starts empty.
        return pages.size() > 0;
    }

    @Override
    public final void advance() {
        // No bounds check here; moving past either end makes currentItem throw
        // IndexOutOfBoundsException.
        currentIndex++;
    }

    @Override
    public final void retreat() {
        currentIndex--;
    }

    public interface CountListener {

        void onCountChanged(int count);

    }

}
