/*
 * Immutable status bar settings made through a nested builder: an optional color resource and a
 * light-status-bar flag, which StatusBarController's appliers read directly in the same package.
 * Two shared presets are built once in the static initializer.
 */
package ru.pelraro.woof.util.statusbar;

import life.o.R;

public final class StatusBarConfig {

    public static final StatusBarConfig DEFAULT;
    public static final StatusBarConfig SEARCH_BAR;

    static {
        Builder defaultBuilder = new Builder();
        // The builder has no setter for lightStatusBar, so this preset sets the package-visible
        // field directly; SEARCH_BAR leaves it false.
        defaultBuilder.lightStatusBar = true;
        DEFAULT = defaultBuilder.build();
        SEARCH_BAR = new Builder()
                .setColor(R.color.search_status_bar_color)
                .build();
    }

    /**
     * Null means the status bar color is left as it is; otherwise it holds a color resource id,
     * not a packed color value.
     */
    final Integer color;
    final boolean lightStatusBar;

    private StatusBarConfig(Builder builder) {
        this.color = builder.color;
        this.lightStatusBar = builder.lightStatusBar;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        Integer color;
        boolean lightStatusBar;

        public final Builder setColor(int colorRes) {
            this.color = colorRes;
            return this;
        }

        public final StatusBarConfig build() {
            return new StatusBarConfig(this);
        }
    }
}
