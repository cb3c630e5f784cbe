/*
 * Keeps items in an ArrayList ordered by a long sort key, using binary search to place inserts and
 * find entries. Items with equal keys sit side by side, and lookup and removal tell them apart by
 * item id, scanning outward from the search hit.
 */
package ru.pelraro.libverify.storage.sorted;

import java.util.ArrayList;

final class LongSortedArray<T extends LongSortedArray.SortedItem> {
    final ArrayList<T> items = new ArrayList<T>();

    LongSortedArray() {
    }

    /**
     * Returns the index of some item with this key, not necessarily the first; on a miss, the
     * complement of the insertion point, so an empty list gives ~0 = -1.
     */
    private int binarySearch(long key) {
        int low = 0;
        int high = items.size() - 1;

        while (low <= high) {
            final int mid = (low + high) >>> 1;
            final long midSortKey = items.get(mid).getSortKey();

            if (midSortKey < key) {
                low = mid + 1;
            } else if (midSortKey > key) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }

        return ~low;  // key not found
    }

    final int insert(T item) {
        int idx = binarySearch(item.getSortKey());
        if (idx < 0) {
            idx = ~idx;
            if (idx == items.size()) {
                items.add(item);
                return idx;
            }
        }

        // On an equal key the new item goes at the matched index, ahead of that duplicate.
        items.add(idx, item);
        return idx;
    }

    /**
     * Any negative result means absent: a missing key gives the complemented insertion point, and
     * a present key with no matching id gives -1.
     */
    final int indexOf(T item) {
        int idx = binarySearch(item.getSortKey());
        if (idx >= 0) {
            for (int i = idx; i < items.size(); ++i) {
                final SortedItem sortedItem = items.get(i);
                if (sortedItem.getSortKey() != item.getSortKey()) {
                    break;
                }

                if (sortedItem.getItemId() == item.getItemId()) {
                    return i;
                }
            }

            // The hit may fall mid-run, so equal keys to the left are also checked.
            for (int i = idx - 1; i >= 0; --i) {
                final SortedItem sortedItem = items.get(i);
                if (sortedItem.getSortKey() != item.getSortKey()) {
                    break;
                }
                if (sortedItem.getItemId() == item.getItemId()) {
                    return i;
                }
            }
        } else {
            return idx;
        }

        return -1;
    }

    final void remove(T item) {
        final int idx = indexOf(item);
        if (idx >= 0) {
            items.remove(idx);
        }
    }

    final T get(int i) {
        return items.get(i);
    }

    interface SortedItem {
        long getSortKey();

        long getItemId();
    }

    @Override
    public final String toString() {
        return "LongSortedArray{" +
                "items=" + items +
                '}';
    }
}
