/*
 * Pages through a list of badges for a swipe pager, with position as the index of the current
 * badge. The has-checks tell whether an item read is in range, while advance and retreat only move
 * the index.
 */
package ru.pelraro.woof.editor.badges;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.editor.swipe.SwipeItem;
import ru.pelraro.woof.pager.PageDataSource;

public class BadgeSelector extends PageDataSource {

    public int position = 0;
    public List<Badge> data = new ArrayList<>();
    BadgeCollection badgeStore;
    public Subscription subscription;

    @Override
    public final Object nextItem() {
        // Reads position + 1, so the list throws an index error unless hasNext is true.
        return new SwipeItem(data.get(position + 1));
    }

    @Override
    public final Object previousItem() {
        return new SwipeItem(data.get(position - 1));
    }

    @Override
    public final Object currentItem() {
        return getCurrentItem();
    }

    @Override
    public final boolean hasPrevious() {
        return data.size() != 0 && position > 0;
    }

    @Override
    public final boolean hasNext() {
        // For an empty list this is 0 < -1, which is false.
        return position < data.size() - 1;
    }

    @Override
    public final boolean hasCurrent() {
        return data.size() > 0;
    }

    @Override
    public final void retreat() {
        position--;
    }

    @Override
    public final void advance() {
        position++;
    }

    public final SwipeItem getCurrentItem() {
        // An empty list yields the shared EMPTY badge instead of an index error.
        Badge badge = data.size() == 0 ? Badge.EMPTY : data.get(position);
        return new SwipeItem(badge);
    }

}
