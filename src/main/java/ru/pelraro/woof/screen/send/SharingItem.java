/*
 * An app entry with package name, name, usage count and priority that sorts the most-used first,
 * with ties going to the higher priority.
 */
package ru.pelraro.woof.screen.send;

import ru.pelraro.woof.util.Gsonable;

public class SharingItem implements Comparable, Gsonable {
    public String package_name;
    public String name;
    public int usage_count;
    public int priority;

    /**
     * Transient fields are skipped by Java serialization and, by default, by Gson.
     */
    public transient boolean visible;

    public transient String key;

    public int version;

    @Override
    public int compareTo(final Object another) {
        return compareUsage((SharingItem) another);
    }

    public SharingItem() {
    }

    public SharingItem(final String packageName, final String name) {
        this.name = name;
        package_name = packageName;
    }

    public final int compareUsage(final SharingItem another) {
        // Descending order: if this item has usage 3 and the other 5, the result is 2, so this
        // item sorts after. Equal counts fall back to priority in the same way.
        final int compared = another.usage_count - usage_count;
        return compared == 0 ? another.priority - priority : compared;
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", name, package_name);
    }
}
