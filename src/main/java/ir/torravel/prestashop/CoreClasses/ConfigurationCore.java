/*
 * Declares plain data holders for the app's configuration: loading settings, two sets of color
 * strings, font sizes, registration settings with legal text and links, and a Configuration type
 * that gathers these with many flags, sizes, lists and maps. Only RegistrationSettings has logic.
 * Its checks read two package-private collections, a map from field name to a required flag and a
 * list giving field order. From these they answer whether email or mobile is required, whether
 * both fields are offered and which comes first. The other types hold only fields or constants,
 * which start as null, zero or false unless given an initializer.
 */
package ir.torravel.prestashop.CoreClasses;

import ir.torravel.prestashop.PrestaShopClasses.CustomerCore;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigurationCore {
    /**
     * show_image and show_progress_bar are bytes rather than booleans, so readers compare them
     * with numbers. All other fields are strings that stay null until set.
     */
    public static class Loading {
        public byte show_image;
        public String fg;
        public String bg;
        public byte show_progress_bar;
        public String cancel_bg;
        public String cancel_fg;
        public String progress_bar_color;
        public String cancel_text;
        public String text;
    }

    /**
     * Named color values kept as strings, one field per key. Suffixes such as _bg, _fg, _f and _cf
     * appear only in the names and are not interpreted by this class.
     */
    public static class Colors {
        /**
         * The explicit null matches Java's default for a String field, so fields written with and
         * without it start out the same.
         */
        public String primary = null;
        public String primary_dark = null;
        public String cart_loyalty_symbol_fg;
        public String cart_loyalty_text_fg;
        public String product_loyalty_symbol_fg;
        public String product_loyalty_text_fg;
        public String icon_alert_empty_f;
        public String icon_alert_fill_f;
        public String icon_wish_empty_f;
        public String icon_wish_fill_f;
        public String icon_share_f;
        public String navigation_bar = null;
        public String menu_bg1;
        public String menu_bg2;
        public String menu_fg;
        public String payment_no_f;
        public String payment_yes_f;
        public String header_icons = null;
        public String h_search_in_header_bg = null;
        public String h_search_in_header_fg = null;
        public String progress_bar_bg = null;
        public String progress_bar_fg = null;
        public String subcategories_bg = null;
        public String subcategories_fg = null;
        public String heading_fg = null;
        public String category_filters_bg = null;
        public String category_filters_fg = null;
        public String category_filters_highlight_bg = null;
        public String category_filters_highlight_fg = null;
        public String danger_bg = null;
        public String danger_fg = null;
        public String warning_bg = null;
        public String warning_fg = null;
        public String success_bg = null;
        public String success_fg = null;
        public String prebuy_bg = null;
        public String prebuy_fg = null;
        public String layer_cart_primary_title_bg = null;
        public String layer_cart_primary_title_fg = null;
        public String layer_cart_primary_display_bg = null;
        public String layer_cart_primary_display_fg = null;
        public String layer_cart_secondary_title_bg = null;
        public String layer_cart_secondary_title_fg = null;
        public String layer_cart_secondary_display_bg = null;
        public String layer_cart_secondary_display_fg = null;
        public String layer_cart_return_bg = null;
        public String layer_cart_return_fg = null;
        public String layer_cart_checkout_bg = null;
        public String layer_cart_checkout_fg = null;
        public String path_bg = null;
        public String path_fg = null;
        public String tag_bg = null;
        public String tag_fg = null;
        public String special_offer_bg = null;
        public String special_offer_fg = null;
        public String countdown_digits_bg = null;
        public String countdown_digits_fg = null;
        public String countdown_bg = null;
        public String countdown_fg = null;
        public String on_sale_bg = null;
        public String on_sale_fg = null;
        public String reduced_price_bg = null;
        public String reduced_price_fg = null;
        public String reduction_bg = null;
        public String reduction_fg = null;
        public String new_bg = null;
        public String new_fg = null;
        public String online_only_bg = null;
        public String online_only_fg = null;
        public String name_bg = null;
        public String name_fg = null;
        public String reference_bg = null;
        public String reference_fg = null;
        public String isbn_bg = null;
        public String isbn_fg = null;
        public String ean13_bg = null;
        public String ean13_fg = null;
        public String upc_bg = null;
        public String upc_fg = null;
        public String price_bg = null;
        public String price_fg = null;
        public String old_price_bg = null;
        public String old_price_fg = null;
        public String add_to_cart_bg = null;
        public String add_to_cart_fg = null;
        public String add_to_cart_disabled_bg = null;
        public String add_to_cart_disabled_fg = null;
        public String more_button_bg = null;
        public String more_button_fg = null;
        public String customize_button_bg = null;
        public String customize_button_fg = null;
        public String shop_phone_bg = null;
        public String shop_phone_fg = null;
        public String shop_phone_cf = null;
        public String condition_bg = null;
        public String condition_fg = null;
        public String description_short_fg = null;
        public String description_fg = null;
        public String quantity_bg = null;
        public String quantity_fg = null;
        public String availability_date_bg = null;
        public String availability_date_fg = null;
        public String last_quantities_bg = null;
        public String last_quantities_fg = null;
        public String warning_text_bg = null;
        public String warning_text_fg = null;
        public String default_text_fg = null;
        public String default_button_bg = null;
        public String default_button_fg = null;
        public String default_button_disabled_bg = null;
        public String default_button_disabled_fg = null;
        public String icon_button_bg = null;
        public String icon_button_fg = null;
        public String icon_button_disabled_bg = null;
        public String icon_button_disabled_fg = null;
        public String triple_button_bg = null;
        public String triple_button_fg = null;
        public String triple_button_disabled_bg = null;
        public String triple_button_disabled_fg = null;
        public String advance_button_bg = null;
        public String advance_button_fg = null;
        public String advance_button_disabled_bg = null;
        public String advance_button_disabled_fg = null;
        public String home_window_bg = null;
        public String window_bg = null;
        public String search_button_bg = null;
        public String search_button_fg = null;
        public String feature_separator = null;
        public String feature_group_bg = null;
        public String feature_group_fg = null;
        public String feature_name_bg = null;
        public String feature_name_fg = null;
        public String feature_value_normal_bg = null;
        public String feature_value_normal_fg = null;
        public String feature_value_yes_bg = null;
        public String feature_value_yes_fg = null;
        public String feature_value_no_bg = null;
        public String feature_value_no_fg = null;
        public String cart_customization_bg = null;
        /**
         * Like the other fields, these have no setter or check, so whatever string is assigned is
         * kept as is.
         */
        public String product_slider_name_f = null;
        public String product_list_name_f = null;
    }

    /**
     * A second set of color strings, kept apart from Colors. Its last eight fields share names
     * with fields of Colors, but the two classes hold separate values, so setting danger_bg in one
     * leaves the other unchanged.
     */
    public static class CustomColors {
        public String account_sh;
        public String account_bg;
        public String account_fg;
        public String account_cf;
        public String account_icon_bg;
        public String categories_sh;
        public String categories_bg;
        public String categories_fg;
        public String categories_cf;
        public String advanced_button_cf;
        public String advanced_button_fg;
        /**
         * Several entries come in bg1 and bg2 pairs, such as advanced_button_bg1 and
         * advanced_button_bg2, while their disabled forms have a single bg field.
         */
        public String advanced_button_bg1;
        public String advanced_button_bg2;
        public String advanced_button_disabled_cf;
        public String advanced_button_disabled_fg;
        public String advanced_button_disabled_bg;
        public String product_page_button_cf;
        public String product_page_button_fg;
        public String product_page_button_bg1;
        public String product_page_button_bg2;
        public String product_page_button_disabled_cf;
        public String product_page_button_disabled_fg;
        public String product_page_button_disabled_bg;
        public String product_slider_border;
        public String header_inner_pages_fg;
        public String header_inner_pages_bg1;
        public String header_inner_pages_bg2;
        public String product_page_tag_shadow;
        public String categories_l2_sh;
        public String categories_l2_bg;
        public String categories_l2_fg;
        public String categories_l2_fg2;
        public String cards_border;
        public String product_list_bg;
        public String product_list_cf;
        public String product_list_fg;
        public String product_list_fg2;
        public String product_list_separator;
        public String cart_old_price_fg;
        public String cart_final_price_fg;
        public String cart_discount_fg;
        public String cart_inc_fg;
        public String cart_dec_fg;
        public String cart_delete_fg;
        public String cart_summary_bg;
        public String cart_summary_fg;
        public String cart_summary_border;
        public String cart_vouchers_bg;
        public String cart_vouchers_fg;
        public String cart_vouchers_border;
        public String cart_vouchers_input_border;
        public String footer_fg;
        public String footer_bg;
        public String footer_fg_selected;
        public String footer_bg1_selected;
        public String footer_bg2_selected;
        public String danger_bg = null;
        public String danger_fg = null;
        public String warning_bg = null;
        public String warning_fg = null;
        public String success_bg = null;
        public String success_fg = null;
        public String prebuy_bg = null;
        public String prebuy_fg = null;
    }

    /**
     * Int constants 0, 1 and 2. The byte fields categories_l2_breadcrumb_draw_type and
     * categories_l3_breadcrumb_draw_type in Configuration can hold these values.
     */
    public static class BreadcrumbDrawTypes {
        public static final int Original = 0;
        public static final int WithBackground = 1;
        public static final int WithFilter = 2;
    }

    /**
     * Each size is a byte, so it ranges from -128 to 127 and a value above 127 cannot be stored.
     */
    public static class FontSizes {
        public byte name;
        public byte price;
        public byte old_price;
        public byte reduction;
        public byte description_short;
        public byte description;
    }

    /**
     * Holds registration and recovery texts plus two package-private collections that only the
     * methods below interpret.
     */
    public static class RegistrationSettings {
        public ConfigurationCore.RegistrationSettings.LegalInformation legal_information = null;
        /**
         * Maps a field name, email or mobile, to a flag. A field counts as required only when its
         * entry is the Integer 1.
         */
        HashMap<String, Integer> email_and_mobile_required = null;
        /**
         * Field names in order. The order check below uses the list only when it has exactly two
         * entries.
         */
        ArrayList<String> email_and_mobile_orders = null;
        public String recovery_error = null;
        public String registration_error = null;
        public String email_or_mobile_label = null;

        /**
         * Returns false for a null map or an absent key. Integer.equals(1) autoboxes 1 and
         * compares values, so 1 gives true while 0 or 2 give false. A key present with a null
         * value throws NullPointerException on the equals call.
         */
        private boolean isFieldRequiredForRegistration(String key) {
            return email_and_mobile_required != null
                    && email_and_mobile_required.containsKey(key)
                    && email_and_mobile_required.get(key).equals(1);
        }

        public boolean isEmailRequiredForRegistration() {
            return isFieldRequiredForRegistration("email");
        }

        public boolean isMobileRequiredForRegistration() {
            return isFieldRequiredForRegistration("mobile");
        }

        /**
         * True only when the map has exactly the two keys email and mobile and at least one of
         * them maps to 1. For example, email 1 and mobile 0 gives true, and email 0 and mobile 0
         * gives false. A map holding only email 1 gives false because its size is 1.
         */
        public boolean isDualFieldRegistrationEnabled() {
            return email_and_mobile_required != null
                    && email_and_mobile_required.size() == 2
                    && email_and_mobile_required.containsKey("email")
                    && email_and_mobile_required.containsKey("mobile")
                    && (email_and_mobile_required.get("email") == 1
                    || email_and_mobile_required.get("mobile") == 1);
        }

        /**
         * True when the order list has exactly two entries and the first is email: email then
         * mobile gives true, and mobile then email gives false. A list of one or three entries
         * gives false whatever it holds, and a null first entry makes the equals call throw
         * NullPointerException.
         */
        public boolean isEmailFirstFieldForRegistration() {
            return email_and_mobile_orders != null
                    && email_and_mobile_orders.size() == 2
                    && email_and_mobile_orders.get(0).equals("email");
        }

        /**
         * Legal text with its color strings, a float font size and line height, and a list of
         * links.
         */
        public static class LegalInformation {
            public ArrayList<ConfigurationCore.RegistrationSettings.LegalInformation.Link> links = null;
            public String link_fg = null;
            public String text = null;
            public String text_fg = null;
            public float font_size;
            public float line_height;

            /**
             * One link entry with four string fields, each null until set. The Actions constants
             * below give the values defined for action.
             */
            public static class Link {
                public String content = null;
                public String action = null;
                public String clickable = null;
                public String url = null;
            }

            /**
             * Values for Link.action. The constant names differ from their strings, for example
             * URL_APPLICATION is url_app, so matching must compare against the constant values.
             */
            public static class Actions {
                public static final String CONTENT = "content";
                public static final String URL_APPLICATION = "url_app";
                public static final String URL_BROWSER = "url_browser";
                public static final String NOTHING = "";
            }
        }
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing ConfigurationCore
     * instance. Its static final int fields are allowed because they are compile-time constants.
     */
    public class Configuration {

        /**
         * Both constants are 1, a value the byte flag fields of this class can hold, while those
         * fields start at 0.
         */
        public static final int DYNAMIC_HOME_PAGE_ACTIVE = 1;
        public static final int DRAWER_MENU_ACTIVE = 1;
        public RegistrationSettings registration_settings;
        public String share_link_text;
        public String share_link_subject;
        public String share_image_text;
        public String share_image_subject;
        public Loading loading;
        public int sticker_corner_radius;
        public int product_color_width;
        public byte product_price_direction;
        public CustomColors custom_colors;
        /**
         * custom_app and most flags below are bytes starting at 0 rather than booleans.
         */
        public byte custom_app = 0;
        public Colors colors;
        public ImageCore.Image logo = null;
        /**
         * Maps and lists such as custom_icons, product_sort_options and product_sort_orders start
         * as null, not empty, so readers get null until they are assigned.
         */
        public HashMap<String, ImageCore.Image> custom_icons = null;
        public String guest_text;
        public HashMap<String, String> product_sort_options = null;
        public ArrayList<String> product_sort_orders = null;
        public HashMap<String, String> image_types = null;
        public FontSizes font_sizes;
        /**
         * genders holds CustomerCore.Gender values, and account_options and user_shortcuts hold
         * the AccountOption records declared in AccountOptionCore.
         */
        public ArrayList<CustomerCore.Gender> genders = null;
        public ArrayList<AccountOptionCore.AccountOption> account_options = null;
        public ArrayList<AccountOptionCore.AccountOption> user_shortcuts = null;
        /**
         * This field, customization_field_name_suffix and subscribe_on_first_use have no access
         * modifier, so only classes in this package can read them directly.
         */
        ArrayList<NotificationTopicCore.NotificationTopic> notification_topics = null;
        String customization_field_name_suffix = null;
        public ImageCore.Image account_icon;
        byte subscribe_on_first_use = 0;
        /**
         * search_min_len and instant_search_limit are bytes, so neither can exceed 127.
         */
        public byte search_min_len = 0;
        public byte instant_search_limit = 0;
        public byte use_icon_for_description_switch = 0;
        public byte newsletter = 0;
        public byte optin = 0;
        public byte search_style;
        /**
         * The widths and counts here are plain ints starting at 0, with no unit conversion in this
         * class.
         */
        public int feature_name_width = 0;
        public int category_filters_tabs_width = 0;
        public int shop_phone_width = 0;
        public int cart_customization_image_width = 0;
        public int cart_customization_image_height = 0;
        public int categories_type = 0;
        public int categories_without_image = 0;
        public int subcategories_without_image = 0;
        /**
         * These two bytes have no initializer, so they start at 0, the value of
         * BreadcrumbDrawTypes.Original.
         */
        public byte categories_l2_breadcrumb_draw_type;
        public byte categories_l3_breadcrumb_draw_type;
        public byte catalog_mode = 0;
        public byte display_drawer_menu_header;
        public byte display_cart_in_header = 0;
        public byte display_search_in_header = 0;
        public byte display_account_in_header = 0;
        public byte display_h_search_in_header = 0;
        public String h_search_in_header_text = null;
        public byte drawer_menu_in_product_page = 0;
        public byte drawer_menu_in_product_list = 0;
        public byte login_tab_no_guest = 0;
        public byte login_tab_normal = 0;
        /**
         * review_on_exit is an int with no initializer, so it starts at 0 like the flags around
         * it.
         */
        public int review_on_exit;
        public byte default_view_type = 0;
        /**
         * Starts at 0, so it equals DYNAMIC_HOME_PAGE_ACTIVE only after it is set to 1.
         */
        public byte dynamic_home_page = 0;
    }
}
