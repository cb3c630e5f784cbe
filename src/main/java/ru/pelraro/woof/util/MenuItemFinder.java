package ru.pelraro.woof.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MenuItemFinder {

    /**
     * Returns null for an empty menu. Otherwise returns the item with the largest mm; when several
     * tie, Collections.max keeps the first one.
     */
    public static android.support.v7.a.b_2.c findMaxItem(android.support.v7.a.b_2 menu) {
        List<android.support.v7.a.b_2.c> items = Collections.unmodifiableList(menu.mu);
        if (items.isEmpty()) {
            return null;
        }
        return Collections.max(items, new Comparator<android.support.v7.a.b_2.c>() {
            @Override
            public int compare(android.support.v7.a.b_2.c lhs, android.support.v7.a.b_2.c rhs) {
                int lhsItem = lhs.mm;
                int rhsItem = rhs.mm;

                // Same ordering as Integer.compare, without risking subtraction overflow.
                return lhsItem < rhsItem ? -1 : (lhsItem == rhsItem ? 0 : 1);
            }
        });
    }
}
