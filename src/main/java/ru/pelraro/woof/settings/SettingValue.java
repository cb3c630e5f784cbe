/*
 * Contract for an option: a typed default value and a display title.
 */
package ru.pelraro.woof.settings;

public interface SettingValue<Value> {
    Value getDefaultValue();

    String getTitle();
}
