/*
 * One page of the editor's swipe list, holding either a filter or a badge, with mode telling which
 * one. Each constructor sets one of the two and leaves the other null.
 */
package ru.pelraro.woof.editor.swipe;

import ru.pelraro.woof.editor.badges.Badge;
import ru.pelraro.woof.editor.filters.Filter;

public final class SwipeItem {
    public Filter filter;
    public Badge badge;
    public int mode;

    public SwipeItem(Filter filter) {
        this.filter = filter;
        this.mode = SwipeType.FILTER_MODE;
    }

    public SwipeItem(Badge badge) {
        this.badge = badge;
        this.mode = SwipeType.BADGE_MODE;
    }

    public static final class SwipeType {

        protected SwipeType() {
        }

        public static final int BADGE_MODE = 1;
        public static final int FILTER_MODE = 2;

        /**
         * getAllModes returns a copy, so callers cannot change this shared array.
         */
        private static final int[] modes = new int[]{BADGE_MODE, FILTER_MODE};

        public static int[] getAllModes() {
            return modes.clone();
        }
    }
}
