/*
 * Describes one badge as data fields, read from the badge lists inside BadgesResponse and used by
 * the badge collection and the selector. A badge holds a list of categories. getCategory reports
 * only the first one, or null when the list is empty, as it is for EMPTY. Position and Padding are
 * created on first access, so their getters never return null. Category ties each kind of badge to
 * a drawable icon resource.
 */
package ru.pelraro.woof.editor.badges;

import java.util.Collections;
import java.util.List;

import life.o.R;

import ru.pelraro.woof.editor.badges.rules.Rule;
import ru.pelraro.woof.util.Gsonable;

public class Badge implements Gsonable {
    /**
     * Shared placeholder with no categories, so getCategory returns null. The selector shows it
     * when it has no data, and the injected adapter puts it first in its list.
     */
    public static Badge EMPTY = new Badge();
    public static Badge PERMISSION = new Badge(Category.geo);

    /**
     * Defaults to an immutable empty list, for which getCategory returns null.
     */
    private List<Category> categories = Collections.emptyList();

    public String id;
    public String img;
    public String baseImageUrl;

    private Position position;
    private Padding padding;
    Rule rule;

    protected Badge() {

    }

    protected Badge(final Category category) {
        this.categories = Collections.singletonList(category);
    }

    public final Category getCategory() {
        return categories.isEmpty() ? null : categories.get(0);
    }

    public final Position getPosition() {
        if (position == null) {
            position = new Position();
        }

        return position;
    }

    public final Padding getPadding() {
        if (padding == null) {
            padding = new Padding();
        }

        return padding;
    }

    @Override
    public String toString() {
        return "Badge{" +
                "img='" + img + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    public enum Category {
        geo {
            @Override
            public final int getIconResId() {
                return R.drawable.ic_geobadge;
            }
        },
        time {
            @Override
            public final int getIconResId() {
                return R.drawable.ic_goodnight;
            }
        },
        general {
            @Override
            public final int getIconResId() {
                return R.drawable.ic_battery;
            }
        },
        frame {
            @Override
            public final int getIconResId() {
                return R.drawable.ic_frame;
            }
        },
        weather {
            @Override
            public final int getIconResId() {
                return R.drawable.ic_weather;
            }
        };

        public abstract int getIconResId();
    }

    public static final class Position implements Gsonable {
        public float x;
        public float y;
    }

    public static final class Padding implements Gsonable {
        public float left;
        public float right;
        public float top;
        public float bottom;
    }

}
