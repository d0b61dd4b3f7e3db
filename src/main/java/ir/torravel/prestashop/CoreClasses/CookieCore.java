/*
 * Keeps a single Cookie object obtained from G up to date with session context from server
 * responses, and clears its login data on logout. Every change is made on the object returned by
 * G.getCookie and ends with write, which passes the object back to G.setCookie. Edits to a Cookie
 * reach G only when write is called.
 */
package ir.torravel.prestashop.CoreClasses;

import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CustomerCore;

import java.util.ArrayList;
import java.util.HashMap;

public class CookieCore {
    /**
     * Copies shop, language, currency, cart, customer and guest context from data. email, password
     * and user_preferences are left untouched.
     */
    public static void update(ResponseCore data) {
        Cookie cookie = G.getCookie();
        cookie.id_shop = data.context_id_shop;
        cookie.id_lang = data.context_id_lang;
        cookie.lang_iso_code = data.context_lang_iso_code;
        cookie.id_currency = data.context_id_currency;
        cookie.id_cart = data.context_id_cart;
        cookie.nb_products = data.context_nb_products;
        cookie.id_customer = data.context_id_customer;
        cookie.id_guest = data.context_id_guest;
        cookie.customer = data.customer;
        cookie.context_customer_display = data.context_customer_display;
        cookie.context_customer_identity = data.context_customer_identity;
        cookie.write();
    }

    /**
     * Clears the login data, the customer and the cart, guest and customer ids, then saves. Shop, language,
     * currency and user_preferences are kept.
     */
    public static void logout() {
        Cookie cookie = G.getCookie();
        cookie.email = null;
        cookie.password = null;
        cookie.context_customer_display = null;
        cookie.context_customer_identity = null;
        cookie.customer = null;
        cookie.id_cart = 0;
        cookie.nb_products = 0;
        cookie.id_guest = 0;
        cookie.id_customer = 0;
        cookie.write();
    }

    /**
     * id_shop has package access only, while the other fields are public.
     */
    public static class Cookie {
        int id_shop = 0;
        public int id_lang = 0;
        public int id_currency = 0;
        public int id_cart = 0;
        public int nb_products = 0;
        public int id_customer = 0;
        public int id_guest = 0;
        public String lang_iso_code = null;
        public String email = null;
        public String password = null;
        public String context_customer_display = null;
        public String context_customer_identity = null;
        public CustomerCore.Customer customer = null;
        /**
         * Created for each Cookie, so a new Cookie starts with default preferences.
         */
        public UserPreferences user_preferences = new UserPreferences();

        public void write() {
            G.setCookie(this);
        }
    }

    public static class UserPreferences {
        public boolean first_use_passed = false;
        public boolean same = false;
        public boolean checkedTOS = false;
        public int id_address_delivery = 0;
        public int id_address_invoice = 0;
        public int product_list_view_type = 0;
        /**
         * Stored as a long and zero until set.
         */
        public long last_review = 0L;
        /**
         * recent_search_items and subscribed_notification_topics have no initializer and start as
         * null.
         */
        public HashMap<String, Integer> recent_search_items;
        public String sort_option = null;
        public String last_search = null;
        ArrayList<String> subscribed_notification_topics;

    }
}
