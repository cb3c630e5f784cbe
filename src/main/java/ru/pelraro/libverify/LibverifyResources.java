/*
 * Collects named int constants in nested classes grouped by kind: colors, drawables, ids, layouts,
 * menus, settings, themes and strings. Every nested class holds only public static final ints and
 * no methods. Some fields get their value where declared, others are left blank and assigned once
 * in their nested class's static block; the two forms differ in when readers see the value. The
 * same simple name can occur in more than one nested class with a different value, so references
 * must name the nested class.
 */
package ru.pelraro.libverify;

public final class LibverifyResources {

    /**
     * Fields initialized at declaration are constant variables: code that reads them receives the
     * value when that code is compiled, so changing one requires recompiling its readers. Blank
     * fields set in the static block are read at run time, and the first such read initializes
     * this class.
     */
    public static final class ColorResources {
        /**
         * Blank final; its value comes from the static block below, and Java rejects the class
         * unless that block assigns it exactly once.
         */
        public static final int libverify_secondary_icon_color;

        public static final int libverify_settings_color;

        public static final int common_google_signin_btn_tint = 2131427418;

        /**
         * Four names in this class, this one included, also appear in DrawableResources with
         * different values.
         */
        public static final int common_google_signin_btn_text_dark = 2131427416;

        public static final int common_google_signin_btn_text_light = 2131427417;

        public static final int common_google_signin_btn_text_light_default = 2131427343;

        public static final int common_google_signin_btn_text_light_disabled = 2131427344;

        public static final int common_google_signin_btn_text_light_focused = 2131427345;

        public static final int common_google_signin_btn_text_dark_default = 2131427339;

        public static final int common_google_signin_btn_text_dark_disabled = 2131427340;

        public static final int common_google_signin_btn_text_dark_focused = 2131427341;

        public static final int common_google_signin_btn_text_dark_pressed = 2131427342;

        public static final int common_google_signin_btn_text_light_pressed = 2131427346;

        static {
            // Runs once when ColorResources is initialized; each assignment here is the only one
            // its field may receive.
            libverify_secondary_icon_color = 2131427365;
            libverify_settings_color = 2131427366;
        }
    }

    /**
     * Mixes declaration-time constants with two blank finals, libverify_ic_sms_white and
     * sms_background, whose values are set in the static block at the end.
     */
    public static final class DrawableResources {

        public static final int libverify_ic_delete_white = 2130839564;

        public static final int libverify_ic_account_circle_white = 2130839563;

        public static final int libverify_ic_sms_white;

        public static final int common_full_open_on_phone = 2130837560;

        public static final int common_google_signin_btn_icon_dark = 2130837561;

        public static final int common_google_signin_btn_icon_dark_focused = 2130837562;

        public static final int common_google_signin_btn_icon_dark_normal = 2130837563;

        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837564;

        public static final int common_google_signin_btn_icon_disabled = 2130837565;

        public static final int common_google_signin_btn_icon_light = 2130837566;

        public static final int common_google_signin_btn_icon_light_focused = 2130837567;

        public static final int common_google_signin_btn_icon_light_normal = 2130837568;

        public static final int common_google_signin_btn_icon_light_normal_background = 2130837569;

        /**
         * Shares its name with a ColorResources field but holds a separate value; which one
         * applies depends on the nested class named.
         */
        public static final int common_google_signin_btn_text_dark = 2130837570;

        public static final int common_google_signin_btn_text_dark_focused = 2130837571;

        public static final int common_google_signin_btn_text_dark_normal = 2130837572;

        public static final int common_google_signin_btn_text_dark_normal_background = 2130837573;

        public static final int common_google_signin_btn_text_disabled = 2130837574;

        public static final int common_google_signin_btn_text_light = 2130837575;

        public static final int common_google_signin_btn_text_light_focused = 2130837576;

        public static final int common_google_signin_btn_text_light_normal = 2130837577;

        public static final int common_google_signin_btn_text_light_normal_background = 2130837578;

        public static final int googleg_disabled_color_18 = 2130839435;

        public static final int googleg_standard_color_18 = 2130839436;

        public static final int sms_background;

        static {
            // Reading these two fields triggers initialization of DrawableResources, unlike
            // reading the inline constants, which does not.
            libverify_ic_sms_white = 2130839565;
            sms_background = 2130839614;
        }
    }

    /**
     * Ten fields here are blank and set in the static block; the rest are given at declaration.
     */
    public static final class IdResources {
        public static final int textArea;

        public static final int dialogs;

        public static final int text;

        public static final int messages;

        public static final int lastTime;

        public static final int image;

        public static final int lastText;

        public static final int time;

        public static final int name;

        /**
         * Same simple name as a field in LayoutResources with a different value;
         * activity_sms_messages is shared the same way.
         */
        public static final int activity_sms_dialogs = 2131689499;

        public static final int sms_notification = 2131689498;

        public static final int activity_sms_messages = 2131689501;

        public static final int history_clear;

        public static final int none = 2131689483;

        public static final int adjust_height = 2131689481;

        public static final int adjust_width = 2131689482;

        public static final int icon_only = 2131689484;

        public static final int standard = 2131689485;

        public static final int wide = 2131689486;

        public static final int auto = 2131689487;

        public static final int dark = 2131689488;

        public static final int light = 2131689489;

        static {
            // Assigns each of the ten blank fields above exactly once; adding a blank field above
            // needs a matching line here.
            textArea = 2131689818;
            dialogs = 2131689500;
            text = 2131689586;
            messages = 2131689502;
            lastTime = 2131689817;
            image = 2131689604;
            lastText = 2131689816;
            time = 2131689540;
            name = 2131689549;
            history_clear = 2131689864;
        }
    }

    /**
     * Every field here is blank and gets its value in the static block, so none is a constant
     * variable and readers always see the value set at run time.
     */
    public static final class LayoutResources {
        public static final int sms_dialog_item;

        public static final int activity_sms_code_notification;

        /**
         * Shares its name with an IdResources field but holds a different value.
         */
        public static final int activity_sms_dialogs;

        public static final int activity_sms_messages;

        public static final int sms_message_item;

        static {
            // Five assignments for the five blank fields; their order does not matter because none
            // reads another.
            sms_dialog_item = 2130968696;
            activity_sms_code_notification = 2130968578;
            activity_sms_dialogs = 2130968579;
            activity_sms_messages = 2130968580;
            sms_message_item = 2130968697;
        }
    }

    /**
     * Holds one blank final, set in the static block when the class is first used.
     */
    public static final class MenuResources {
        public static final int sms_dialogs_menu;

        static {
            sms_dialogs_menu = 2131886080;
        }
    }

    /**
     * Holds one blank final; StringResources also declares notification_settings with a different
     * value.
     */
    public static final class NotificationSettingsResources {
        public static final int notification_settings;

        static {
            notification_settings = 2131165186;
        }
    }

    /**
     * Only libverify_custom_color_theme is blank and set in the static block; the other five are
     * declaration-time constants.
     */
    public static final class ThemeResources {
        public static final int libverify_font_subhead = 2131361856;

        public static final int libverify_font_body1 = 2131361854;

        public static final int libverify_font_caption = 2131361855;

        public static final int libverify_custom_color_theme;

        public static final int libverify_Theme_Custom_Popup = 2131361851;

        public static final int libverify_Theme_Settings = 2131361852;

        static {
            libverify_custom_color_theme = 2131361853;
        }
    }

    /**
     * The largest group: eighteen blank fields set in the static block, the rest constants given
     * at declaration.
     */
    public static final class StringResources {
        public static final int libverify_application_key;

        public static final int libverify_application_name;

        public static final int common_google_play_services_updating_text = 2131296268;

        public static final int common_google_play_services_wear_update_text = 2131296269;

        public static final int common_open_on_phone = 2131296270;

        public static final int common_signin_button_text = 2131296271;

        public static final int common_signin_button_text_long = 2131296272;

        public static final int report_reuse_text_description = 2131296292;

        public static final int common_google_play_services_enable_button = 2131296256;

        public static final int common_google_play_services_enable_text = 2131296257;

        public static final int common_google_play_services_enable_title = 2131296258;

        public static final int common_google_play_services_install_button = 2131296259;

        public static final int common_google_play_services_install_text = 2131296260;

        public static final int common_google_play_services_install_title = 2131296261;

        public static final int common_google_play_services_notification_ticker = 2131296262;

        public static final int common_google_play_services_unknown_issue = 2131296263;

        public static final int common_google_play_services_unsupported_text = 2131296264;

        public static final int common_google_play_services_update_button = 2131296265;

        public static final int common_google_play_services_update_text = 2131296266;

        public static final int common_google_play_services_update_title = 2131296267;

        public static final int general_error_description;

        public static final int network_error_description;

        public static final int notification_event_cancel;

        public static final int notification_event_close;

        public static final int notification_event_confirm;

        public static final int notification_history_delete;

        public static final int notification_history_shortcut_name;

        public static final int notification_history_text;

        public static final int notification_history_clear = 2131296284;

        public static final int notification_history_text_description = 2131296288;

        public static final int notification_history_delete_sms_confirm;

        public static final int notification_history_delete_confirm;

        public static final int notification_history_delete_all_confirm;

        public static final int block_for_one_day_text = 2131296273;

        public static final int block_for_one_hour_text = 2131296274;

        public static final int block_for_one_minute_text = 2131296275;

        public static final int block_for_text = 2131296276;

        public static final int block_notifications_description = 2131296277;

        public static final int block_notifications_text = 2131296278;

        /**
         * Distinct from NotificationSettingsResources.notification_settings, which has another
         * value.
         */
        public static final int notification_settings;

        public static final int report_reuse_text;

        public static final int report_reuse_text_confirmation;

        public static final int setting_saved_toast_text;

        public static final int title_activity_settings;

        static {
            // Assigns the eighteen blank fields, one line each; a missing or repeated assignment
            // is a compile-time error.
            libverify_application_key = 2131296633;
            libverify_application_name = 2131296634;
            general_error_description = 2131296279;
            network_error_description = 2131296280;
            notification_event_cancel = 2131296281;
            notification_event_close = 2131296282;
            notification_event_confirm = 2131296283;
            notification_history_delete = 2131296285;
            notification_history_shortcut_name = 2131296286;
            notification_history_text = 2131296287;
            notification_history_delete_sms_confirm = 2131296490;
            notification_history_delete_confirm = 2131296489;
            notification_history_delete_all_confirm = 2131296488;
            notification_settings = 2131296289;
            report_reuse_text = 2131296290;
            report_reuse_text_confirmation = 2131296291;
            setting_saved_toast_text = 2131296293;
            title_activity_settings = 2131296294;
        }
    }
}
