package ru.pelraro.woof.util;

import android.support.v7.graphics.Palette;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MenuItemFinder {

    /**
     * Returns null for an empty menu. Otherwise returns the swatch with the largest population; when several
     * tie, Collections.max keeps the first one.
     */
    public static Palette.Swatch findMaxItem(Palette menu) {
        List<Palette.Swatch> items = Collections.unmodifiableList(menu.getSwatches());
        if (items.isEmpty()) {
            return null;
        }
        return Collections.max(items, new Comparator<Palette.Swatch>() {
            @Override
            public int compare(Palette.Swatch lhs, Palette.Swatch rhs) {
                int lhsItem = lhs.getPopulation();
                int rhsItem = rhs.getPopulation();

                // Same ordering as Integer.compare, without risking subtraction overflow.
                return lhsItem < rhsItem ? -1 : (lhsItem == rhsItem ? 0 : 1);
            }
        });
    }
}
