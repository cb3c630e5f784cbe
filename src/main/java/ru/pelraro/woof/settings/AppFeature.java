/*
 * Enumerates the app's feature areas as on/off options. Each has a display title, a default and
 * its own logger named after the constant, and Settings uses them as the options of the debug log
 * group LOGS. Seven constants override getDefaultBoolean to return true; the rest inherit false.
 * Building the constants calls LoggerConfig.getInstance(), so loading this enum also runs
 * LoggerConfig's static setup first.
 */
package ru.pelraro.woof.settings;

import org.slf4j.Logger;

/**
 * Currently is used for simple application features identification
 */
public enum AppFeature implements SettingValue {
    AVATARS("Avatars"),
    FILE_SHARING("File sharing") {
        @Override
        public final Boolean getDefaultBoolean() {
            return true;
        }
    },
    UPLOAD("Uploader"),
    EDITOR("Editor"),
    STICKER_PIPE("Sticker pipe"),
    WIM("WIM") {
        @Override
        public final Boolean getDefaultBoolean() {
            return true;
        }
    },
    CAMERA("Camera"),
    MISC("Miscellaneous") {
        @Override
        public final Boolean getDefaultBoolean() {
            return true;
        }
    },
    MESSAGE_SENDER("Message sender") {
        @Override
        public final Boolean getDefaultBoolean() {
            return true;
        }
    },
    STATISTICS("Statistics"),
    PUSH("Pushes") {
        @Override
        public final Boolean getDefaultBoolean() {
            return true;
        }
    },
    NOTIFICATION("Notifications"),
    REGISTRATION("Registration") {
        @Override
        public final Boolean getDefaultBoolean() {
            return true;
        }
    },
    SNAP("Snap") {
        @Override
        public final Boolean getDefaultBoolean() {
            return true;
        }
    },
    NAVIGATION("Navigation");

    public final Logger logger;
    private final String title;

    /**
     * Default for constants without their own body; it is boxed so that getDefaultValue can
     * satisfy SettingValue.
     */
    public Boolean getDefaultBoolean() {
        return false;
    }

    @Override
    public Object getDefaultValue() {
        return this.getDefaultBoolean();
    }

    AppFeature(final String title) {
        this.title = title;

        // The logger name is the constant's name, e.g. "FILE_SHARING", not its title.
        this.logger = LoggerConfig.getInstance().configurator.getContextSelector().getLoggerContext().getLogger(AppFeature.this.name());
    }

    @Override
    public final String getTitle() {
        return this.title;
    }
}
