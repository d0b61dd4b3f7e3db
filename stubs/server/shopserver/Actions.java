/*
 * Action dispatch of the shop web-service stand-in (see ShopServer), plus the start-up replies
 * (shop info, home page, version) built from the data file.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;

import static shopserver.Shop.o;

/** Maps each action name the app sends to its handler; the reply's data comes back. */
class Actions {
    private Actions() {
    }

    static JsonElement run(Shop s, String action, Shop.Ctx c) {
        Catalog cat = new Catalog(s);
        Checkout co = new Checkout(s, cat);
        Account acc = new Account(s);
        Modules mod = new Modules(s, cat, co);
        switch (action) {
            case "get_shop_info":
                return shopInfo(s, c, true);
            case "get_home_page":
                return shopInfo(s, c, false);
            case "get_version_info":
                return version(s, c);
            case "add_device":
                s.devices.add(new LinkedHashMap<>(c.f));
                return o("hasError", false, "errors", new JsonArray(), "message", "");
            case "log_json_decode_error":
                s.clientLogs.add(new LinkedHashMap<>(c.f));
                return o("hasError", false, "errors", new JsonArray(), "message", "");
            case "send_verification_code":
                return acc.sendCode(c);
            case "verify_code":
                return acc.verifyCode(c);
            case "authentication":
                return acc.authentication(c);
            case "register_customer":
                return acc.register(c);
            case "update_customer":
                return acc.updateCustomer(c);
            case "update_password":
                return acc.updatePassword(c);
            case "get_customer_addresses":
                return Account.addressBook(s, c);
            case "register_address":
                return acc.registerAddress(c);
            case "delete_address":
                return acc.deleteAddress(c);
            case "get_contact":
                return acc.getContact(c);
            case "add_contact":
                return acc.addContact(c);
            case "get_categories":
                return cat.getCategories(c);
            case "get_products_by_category":
            case "get_products_by_manufacturer":
            case "get_products_by_tag":
            case "get_new_products":
            case "get_best_sales_products":
            case "get_special_products":
            case "search":
                return cat.list(c, action);
            case "get_product":
                return cat.getProduct(c);
            case "add_to_cart":
                return co.addToCart(c);
            case "get_cart":
                return co.cartData(c);
            case "delete_from_cart":
                return co.deleteFromCart(c);
            case "empty_cart":
                return co.emptyCart(c);
            case "add_discount":
                return co.addDiscount(c);
            case "delete_discount":
                return co.deleteDiscount(c);
            case "get_addresses":
                return co.getAddresses(c);
            case "set_addresses":
                return co.setAddresses(c);
            case "set_location":
                return co.setLocation(c);
            case "get_cart_summary":
                return co.cartSummary(c);
            case "get_payment_methods":
                return co.paymentMethods(c);
            case "check_free_order":
                return co.checkFreeOrder(c);
            case "internal_payment":
                return co.internalPayment(c);
            case "check_order_exists":
                return new com.google.gson.JsonPrimitive(co.orderExistsFlag(c));
            case "get_customer_orders":
                return co.customerOrders(c, false);
            case "get_iprestapayment_orders":
                return co.customerOrders(c, true);
            case "get_order_detail":
                return co.orderDetail(c);
            case "reorder":
                return co.reorder(c);
            case "add_message_to_order":
                return co.addMessage(c);
            case "get_customer_cart_rules":
                return mod.customerRules(c);
            case "get_wish_products":
            case "add_wish_product":
            case "remove_wish_product":
                return mod.wish(c, action);
            case "get_alerts":
            case "add_alert":
            case "remove_alert":
                return mod.alert(c, action);
            case "get_product_comments":
                return mod.getComments(c);
            case "add_product_comments":
                return mod.addComment(c);
            case "vote_product_comments":
                return mod.vote(c);
            case "report_product_comments":
                return mod.report(c);
            case "get_loyalty":
                return mod.loyalty(c, false);
            case "transform_loyalty":
                return mod.loyalty(c, true);
            case "get_prepayment":
                return mod.wallet(c);
            case "pay_prepayment":
                return mod.payPartial(c);
            case "cancel_prepayment":
                return mod.cancelPartial(c);
            case "get_referralbyphone":
                return mod.referral(c);
            case "add_referralbyphone":
                return mod.invite(c);
            case "resend_referralbyphone":
                return mod.resend(c);
            case "add_keyuppsavedcarts":
                return mod.saveCart(c);
            case "get_keyuppsavedcarts":
                return mod.savedCarts(c);
            case "get_invoice_keyuppsavedcarts":
                return mod.savedCartDetail(c);
            case "load_keyuppsavedcarts":
                return mod.loadSavedCart(c);
            case "delete_keyuppsavedcarts":
                return mod.deleteSavedCart(c);
            case "get_kfasupport_threads":
                return o("hasError", false, "errors", new JsonArray(), "message", "", "threads", new JsonArray());
            default:
                throw new Shop.Fail("Unknown action: " + action, true);
        }
    }

    /** The localization of the caller's language, with every language and currency on offer. */
    static JsonObject localization(Shop s, Shop.Ctx c) {
        JsonArray languages = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("languages")) {
            JsonObject l = e.getAsJsonObject();
            languages.add(o("id_lang", l.get("id_lang"), "iso_code", l.get("iso_code"), "name", l.get("name")));
        }
        JsonArray currencies = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("currencies")) {
            JsonObject cu = e.getAsJsonObject();
            currencies.add(o("id_currency", cu.get("id_currency"), "name", cu.get("name")));
        }
        return o("is_rtl", c.lang.get("is_rtl"), "languages", languages, "currencies", currencies,
                "digits", c.lang.get("digits"), "translations", c.lang.get("translations"));
    }

    /** get_shop_info (full) and get_home_page (home blocks only). */
    static JsonObject shopInfo(Shop s, Shop.Ctx c, boolean full) {
        JsonObject d = o("hasError", false, "errors", new JsonArray(), "message", "");
        if (full) {
            d.add("localization", localization(s, c));
            d.add("configuration", s.data.get("configuration"));
            d.add("choose_locale", s.chooseLocaleOnFirstUse && "1".equals(c.f.get("is_first_use"))
                    ? s.data.get("choose_locale") : null);
            d.add("version_info", s.data.get("version_info"));
            d.add("welcome", s.showWelcome ? s.data.get("welcome") : null);
            d.addProperty("force_login", s.forceLogin && c.customer == null ? 1 : 0);
        }
        d.add("menus", s.data.get("menus"));
        JsonArray layouts = s.data.getAsJsonArray("layouts").deepCopy();
        Catalog cat = new Catalog(s);
        for (JsonElement e : layouts) {
            JsonObject l = e.getAsJsonObject();
            if ("slider".equals(Shop.str(l, "layout_type"))) {
                l.add("products", sliderProducts(s, c, cat, l));
            }
        }
        d.add("layouts", layouts);
        d.add("show_fabs", s.data.get("show_fabs"));
        d.add("fabs", s.data.get("fabs"));
        d.add("ribbon", s.data.get("ribbon"));
        return d;
    }

    /** Product sliders are filled live, so stock, prices and sales show their current state. */
    private static JsonArray sliderProducts(Shop s, Shop.Ctx c, Catalog cat, JsonObject l) {
        String type = Shop.str(l, "product_slider_type");
        String action = "news".equals(type) ? "get_new_products" : "specials".equals(type)
                || "special_offer".equals(type) ? "get_special_products" : "best_sellers".equals(type)
                ? "get_best_sales_products" : "get_products_by_category";
        Shop.Ctx q = new Shop.Ctx();
        q.f = new LinkedHashMap<>();
        q.f.put("id_category", String.valueOf(Shop.intOf(l, "id_category")));
        q.lang = c.lang;
        q.currency = c.currency;
        q.customer = c.customer;
        q.guest = c.guest;
        return cat.list(q, action).getAsJsonObject("layout").getAsJsonArray("products");
    }

    static JsonObject version(Shop s, Shop.Ctx c) {
        JsonObject d = o("hasError", false, "errors", new JsonArray(), "message", "",
                "version_info", s.data.get("version_info"), "welcome", null, "force_login", 0);
        d.add("translations", c.lang.get("translations"));
        return d;
    }
}
