/*
 * A group setting whose children are check boxes built from an enum's constants, with its own
 * boolean default taken from a builder.
 */
package ru.pelraro.woof.settings;

import java.util.ArrayList;
import java.util.List;

public final class BooleanSetting extends BaseSetting {
    public final boolean defaultValue;

    /**
     * The byte is ignored; this package-visible path lets Settings construct the group after
     * checking the builder's fields.
     */
    BooleanSetting(final BooleanSettingBuilder builder, final byte marker) {
        this(builder);
    }

    @Override
    public final Object getDefaultValue() {
        return defaultValue;
    }

    private BooleanSetting(final BooleanSettingBuilder<?> builder) {
        super(builder.id, builder.title, builder.buildOptions());

        defaultValue = builder.defaultValue;
    }

    /**
     *
     * @param <T> class of options
     */
    public static final class BooleanSettingBuilder<T extends Enum<T> & SettingValue<Boolean>> {
        String id;
        String title;
        T[] options;
        boolean defaultValue;
        boolean defaultSet;

        /**
         * Each constant becomes a check box with its name as id, its title as title, and its own
         * default; options must be non-null for the loop.
         */
        final List<Settings.CheckBoxSetting> buildOptions() {
            final List<Settings.CheckBoxSetting> options = new ArrayList<>();

            for (final T option : this.options) {
                options.add(new Settings.CheckBoxSetting(option.name(), option.getTitle()) {
                    @Override
                    public final Boolean getDefaultBoolean() {
                        return option.getDefaultValue();
                    }
                });
            }

            return options;
        }
    }
}
