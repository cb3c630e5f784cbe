/*
 * Models the debug settings screen. Every setting has an id, a title, a type, a persistence flag
 * and an optional parent, and the parent chain makes up a slash-separated path. Check boxes supply
 * a Boolean default, text fields default to an empty string and buttons have no value. The class
 * also holds the concrete settings as static fields, among them LOGS, a group with one check box
 * per AppFeature constant. It builds package-scoped permission and action names from a package
 * name.
 */
package ru.pelraro.woof.settings;

public final class Settings {
    /**
     * For "com.example" this gives "com.example.permission.SEND_SETTINGS"; the name is used
     * unchanged, so a null one yields "null.permission.SEND_SETTINGS".
     */
    public static String permissionFor(final String packageName) {
        return packageName + ".permission.SEND_SETTINGS";
    }

    /**
     * Same pattern as permissionFor, with ".action.DEBUG_ACTION" appended.
     */
    public static String actionFor(final String packageName) {
        return packageName + ".action.DEBUG_ACTION";
    }

    /**
     * CONTROL_GROUP is the type used by BaseSetting groups such as LOGS; the other three match the
     * leaf setting classes.
     */
    public enum SettingType {
        CHECK_BOX,
        BUTTON,
        TEXT,
        CONTROL_GROUP
    }

    public abstract static class Setting<Value> {
        private final String title;
        public final String id;
        public final SettingType type;
        /**
         * True for check boxes, text fields and groups, false for buttons.
         */
        public final boolean persistent;
        /**
         * Assigned by BaseSetting's constructor when this setting joins a group; null for
         * top-level settings.
         */
        Setting<?> parent;

        /**
         * Walks up through parents recursively: the AppFeature check box AVATARS inside LOGS gives
         * "LOGS/AVATARS", while LOGS itself gives "LOGS".
         */
        public final String getPath() {
            final StringBuilder path = new StringBuilder();
            if (this.parent != null) {
                path.append(this.parent.getPath()).append('/');
            }

            path.append(this.id);

            return path.toString();
        }

        protected Setting(final String id, final String title, final SettingType type, final boolean persistent) {
            this.id = id;
            this.title = title;
            this.type = type;
            this.persistent = persistent;
        }

        public abstract Value getDefaultValue();
    }

    /**
     * The constructor is package-visible, so concrete check boxes are anonymous subclasses
     * declared in this package, and each fixes its own default.
     */
    public abstract static class CheckBoxSetting extends Setting {
        @Override
        public Object getDefaultValue() {
            return getDefaultBoolean();
        }

        CheckBoxSetting(final String id, final String title) {
            super(id, title, SettingType.CHECK_BOX, true);
        }

        public abstract Boolean getDefaultBoolean();
    }

    public static final class ButtonSetting extends Setting {
        @Override
        public final Object getDefaultValue() {
            // Buttons carry no value, so callers must check the BUTTON type or the persistent flag
            // before asking for a default.
            throw new UnsupportedOperationException();
        }

        protected ButtonSetting(final String id, final String title) {
            super(id, title, SettingType.BUTTON, false);
        }
    }

    public static final class TextSetting extends Setting {
        @Override
        public final Object getDefaultValue() {
            return "";
        }

        protected TextSetting(final String id, final String title) {
            super(id, title, SettingType.TEXT, true);
        }
    }

    public static final BooleanSetting LOGS;

    static {
        // Builds LOGS by hand: the options come from AppFeature.values(), the default is off, and
        // each mandatory field is checked before construction.
        final BooleanSetting.BooleanSettingBuilder builder = new BooleanSetting.BooleanSettingBuilder();
        builder.id = "LOGS";
        builder.title = "Debug logs";
        // Calling values() loads AppFeature, whose constructors in turn load LoggerConfig, so its
        // static setup runs before LOGS exists.
        final AppFeature[] items = AppFeature.values();
        // An enum with no constants would leave the group without options, and that is rejected
        // here; AppFeature has fifteen constants, so this check passes.
        if (items.length == 0) {
            throw new IllegalArgumentException("Empty items is nonsense");
        } else {
            builder.options = items;
        }
        builder.defaultValue = false;
        // A plain boolean cannot tell an unset false from a chosen one, so this flag records that
        // the default was assigned, for the check below.
        builder.defaultSet = true;
        if (builder.id == null) {
            throw new NullPointerException("Missing mandatory id");
        }
        if (builder.title == null) {
            throw new NullPointerException("Missing mandatory title");
        }
        if (builder.options == null) {
            throw new NullPointerException("Missing mandatory items");
        }
        if (!builder.defaultSet) {
            throw new IllegalStateException("Mandatory default value was not set");
        }
        // The constructor turns each AppFeature constant into a check box child, so LOGS ends up
        // with fifteen children keyed by constant name.
        LOGS = new BooleanSetting(builder, (byte) 0);
    }

    public static CheckBoxSetting showDebugSettings = new CheckBoxSetting("SHOW_DEBUG_SETTINGS", "") {
        @Override
        public final Boolean getDefaultBoolean() {
            return false;
        }
    };
    public static final CheckBoxSetting syncSystemContacts = new CheckBoxSetting("SYNC_SYSTEM_CONTACTS", "Sync system contacts") {
        @Override
        public final Boolean getDefaultBoolean() {
            return true;
        }
    };
    public static final CheckBoxSetting showQuickResponsePopup = new CheckBoxSetting("SHOW_QUICK_RESPONSE_POPUP", "Show quick response pop-up") {
        @Override
        public final Boolean getDefaultBoolean() {
            return true;
        }
    };
    /**
     * Button settings are non-persistent and throw if asked for a default.
     */
    public static ButtonSetting breakAuthToken = new ButtonSetting("BREAK_TOKEN", "Break auth token");
    public static ButtonSetting copySessionKey = new ButtonSetting("COPY_SESSION_KEY", "Copy sessionKey to clipboard");
    public static ButtonSetting copyToken = new ButtonSetting("COPY_TOKEN", "Copy token to clipboard");
    public static ButtonSetting resetLibverify = new ButtonSetting("RESET_LIBVERIFY", "Reset libverify instance");
    public static final CheckBoxSetting allowLiveChats = new CheckBoxSetting("ALLOW_LIVE_CHATS", "Allow live chats") {
        @Override
        public final Boolean getDefaultBoolean() {
            return true;
        }
    };
    public static final CheckBoxSetting forceLiveChats = new CheckBoxSetting("FORCE_LIVE_CHATS", "Force displaying live chats") {
        @Override
        public final Boolean getDefaultBoolean() {
            return false;
        }
    };
    public static CheckBoxSetting allowLiveChatCreation = new CheckBoxSetting("ALLOW_LIVE_CHAT_CREATION", "Show 'Create LiveChat' button") {
        @Override
        public final Boolean getDefaultBoolean() {
            return false;
        }
    };
    /**
     * Text setting: persistent, with an empty string as its default.
     */
    public static final TextSetting liveChatsCountry = new TextSetting("LIVE_CHATS_COUNTRY", "Live Chats country code");
    public static final CheckBoxSetting useTestBackgroundListUrl = new CheckBoxSetting("USE_TEST_BACKGROUND_LIST_URL", "Use test background list URL") {
        @Override
        public final Boolean getDefaultBoolean() {
            return false;
        }
    };
    public static final CheckBoxSetting allowDumpBuildFootprint = new CheckBoxSetting("ALLOW_DUMP_BUILD_FOOTPRINT", "Allow dump build footprint") {
        @Override
        public final Boolean getDefaultBoolean() {
            return false;
        }
    };
    public static CheckBoxSetting blockFetchRequests = new CheckBoxSetting("BLOCK_FETCH_REQUESTS", "Block fetch requests") {
        @Override
        public final Boolean getDefaultBoolean() {
            return false;
        }
    };
    public static CheckBoxSetting blockTelepush = new CheckBoxSetting("BLOCK_TELEPUSH", "Block telepush") {
        @Override
        public final Boolean getDefaultBoolean() {
            return false;
        }
    };
    public static CheckBoxSetting dumpOnOom = new CheckBoxSetting("DUMP_ON_OOM", "Write dump on OOM") {
        @Override
        public final Boolean getDefaultBoolean() {
            return false;
        }
    };
    public static CheckBoxSetting chatCommands = new CheckBoxSetting("CHAT_COMMANDS", "Allow special commands in chat") {
        @Override
        public final Boolean getDefaultBoolean() {
            return false;
        }
    };
    public static CheckBoxSetting useTestMasks = new CheckBoxSetting("USE_TEST_MASKS", "Use test masks") {
        @Override
        public final Boolean getDefaultBoolean() {
            return false;
        }
    };
    public static CheckBoxSetting enableAppsee = new CheckBoxSetting("ENABLE_APPSEE", "Enable Apsee") {
        @Override
        public final Boolean getDefaultBoolean() {
            return false;
        }
    };
    public static CheckBoxSetting showUins = new CheckBoxSetting("SHOW_UINS", "Show UINs") {
        @Override
        public final Boolean getDefaultBoolean() {
            return false;
        }
    };
    public static CheckBoxSetting saveVideoSource = new CheckBoxSetting("SAVE_VIDEO_SOURCE", "Save video source") {
        @Override
        public final Boolean getDefaultBoolean() {
            return false;
        }
    };
}
