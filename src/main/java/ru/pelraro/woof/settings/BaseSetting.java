/*
 * A persistent CONTROL_GROUP setting that owns child settings and becomes their parent.
 */
package ru.pelraro.woof.settings;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseSetting<T> extends Settings.Setting<Boolean> {
    public final Map<String, Settings.Setting<T>> childrenByKey = new LinkedHashMap<>();

    public BaseSetting(final String id, final String title, final Iterable<? extends Settings.Setting<T>> items) {
        super(id, title, Settings.SettingType.CONTROL_GROUP, true);

        for (final Settings.Setting<T> item : items) {
            // The key is read before the parent link is set, so a parentless child is keyed by its
            // bare id.
            this.childrenByKey.put(item.getPath(), item);
            item.parent = BaseSetting.this;
        }
    }
}
