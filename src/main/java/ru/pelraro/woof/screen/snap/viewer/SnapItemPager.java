/*
 * Pages through a list of SnapItems by index, starting at 0, with the has-methods reporting
 * whether a neighbour or any item exists.
 */
package ru.pelraro.woof.screen.snap.viewer;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.woof.pager.PageDataSource;
import ru.pelraro.woof.screen.snap.SnapItem;

public class SnapItemPager extends PageDataSource {

    final List<SnapItem> items = new ArrayList<>();
    int currentIndex;

    @Override
    public Object nextItem() {
        return items.get(currentIndex + 1);
    }

    @Override
    public Object previousItem() {
        return items.get(currentIndex - 1);
    }

    @Override
    public Object currentItem() {
        return items.get(currentIndex);
    }

    @Override
    public boolean hasPrevious() {
        return currentIndex > 0;
    }

    @Override
    public boolean hasNext() {
        return currentIndex < items.size() - 1;
    }

    @Override
    public boolean hasCurrent() {
        return items.size() > 0;
    }

    @Override
    public void retreat() {
        // Moves without a bounds check, so callers test hasPrevious first; advance likewise needs
        // hasNext, or the next read throws from the list.
        --currentIndex;
    }

    @Override
    public void advance() {
        ++currentIndex;
    }
}
