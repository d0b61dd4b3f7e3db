/*
 * Cart, checkout and order part of the shop web-service stand-in (see ShopServer).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static shopserver.Shop.fail;
import static shopserver.Shop.field;
import static shopserver.Shop.intOf;
import static shopserver.Shop.num;
import static shopserver.Shop.o;
import static shopserver.Shop.str;

/** Works on the caller's cart; totals are always computed from the lines, never stored. */
class Checkout {
    private final Shop s;
    private final Catalog cat;

    Checkout(Shop s, Catalog cat) {
        this.s = s;
        this.cat = cat;
    }

    // ------------------------------------------------------------------ totals

    double unit(Shop.Line l) {
        Shop.Product p = s.products.get(l.id_product);
        return l.price != null ? l.price : cat.price(p, cat.combination(p, l.id_product_attribute));
    }

    double productsTotal(Shop.Cart cart) {
        double t = 0;
        for (Shop.Line l : cart.lines) {
            t += unit(l) * l.qty;
        }
        return t;
    }

    boolean isVirtual(Shop.Cart cart) {
        for (Shop.Line l : cart.lines) {
            if (s.products.get(l.id_product).is_virtual == 0) {
                return false;
            }
        }
        return true;
    }

    JsonObject carrier(String key) {
        for (JsonElement e : s.data.getAsJsonArray("carriers")) {
            if (str(e.getAsJsonObject(), "id_carrier").equals(key)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The delivery time the customer chose, as step 4 showed it; null when none was chosen. */
    String deliveryTimeText(Shop.Cart cart) {
        JsonObject cr = cart.carrierKey == null ? null : carrier(cart.carrierKey);
        if (cr != null && cart.deliveryTime != null) {
            for (JsonElement t : cr.getAsJsonArray("delivery_times")) {
                JsonObject tt = t.getAsJsonObject();
                if (str(tt, "value").equals(cart.deliveryTime)) {
                    return str(tt, "day") + " " + str(tt, "time");
                }
            }
        }
        return cart.deliveryTime;
    }

    boolean freeShippingRule(Shop.Cart cart) {
        for (String code : cart.rules) {
            if (intOf(s.cartRules.get(code), "free_shipping") == 1) {
                return true;
            }
        }
        return false;
    }

    double shipping(Shop.Cart cart) {
        JsonObject cr = cart.carrierKey == null ? null : carrier(cart.carrierKey);
        if (cr == null || isVirtual(cart) || freeShippingRule(cart)
                || productsTotal(cart) >= cr.get("free_above").getAsDouble()) {
            return 0;
        }
        return cr.get("price").getAsDouble();
    }

    double discount(Shop.Cart cart) {
        double products = productsTotal(cart);
        double d = 0;
        for (String code : cart.rules) {
            JsonObject r = s.cartRules.get(code);
            d += r.get("reduction_percent").getAsDouble() / 100 * products + r.get("reduction_amount").getAsDouble();
        }
        return Math.min(d, products);
    }

    double wrapping(Shop.Cart cart) {
        return cart.gift == 1 ? s.settings.get("gift_price").getAsDouble() : 0;
    }

    double total(Shop.Cart cart) {
        return Math.round((productsTotal(cart) - discount(cart) + shipping(cart) + wrapping(cart)) * 100) / 100.0;
    }

    // ------------------------------------------------------------------ cart reply

    /** GetCartData: step 1 and step 45 fields of the caller's cart. */
    JsonObject cartData(Shop.Ctx c) {
        Shop.Cart cart = c.cart == null ? new Shop.Cart() : c.cart;
        JsonObject d = o("hasError", false, "errors", new JsonArray(), "message", "",
                "keyuppsavedcarts_can_add", c.customer != null && !cart.lines.isEmpty() ? 1 : 0,
                "keyuppsavedcarts_add_text", s.tr(c, "Save cart"), "keyuppsavedcarts_add_prompt", s.tr(c, "Name of the cart"),
                "title_1", s.tr(c, "Shopping cart"), "cart_advance_1", s.tr(c, "Proceed to checkout"),
                "static_top_1", "", "static_bottom_1", "", "ps_catalog_mode", 0, "empty_cart_allowed", 1,
                "empty_cart_icon", "\ue80e", "voucher_allowed", 1, "voucher_position", 1,
                "show_option_allow_separate_package", 0, "allow_separated_package", 0,
                "allow_separated_package_label", "", "restriction", s.restriction, "totals_single_row", 0, "totals_position", 0,
                "hide_qty", 0, "use_delete_text", 0, "cover_clickable", 1, "colored_reference", 0,
                "colored_isbn", 0, "colored_ean13", 0, "colored_upc", 0, "gifts", new JsonArray(),
                "title_45", s.tr(c, "Order summary"), "cart_advance_45", s.tr(c, "Choose payment"),
                "static_top_45", "", "static_bottom_45", "", "delivery_time", deliveryTimeText(cart),
                "remove_invoice_address", 0);
        JsonArray warnings = new JsonArray();
        if (cart.lines.isEmpty()) {
            warnings.add(s.tr(c, "Your shopping cart is empty."));
        }
        for (Shop.Line l : cart.lines) {
            Shop.Product p = s.products.get(l.id_product);
            if (l.price == null && cat.stock(p, cat.combination(p, l.id_product_attribute)) < l.qty) {
                warnings.add(p.name + ": " + s.tr(c, "There are not enough products in stock."));
            }
        }
        d.add("warnings", warnings);
        d.addProperty("hasWarning", warnings.size() > 0);
        JsonArray rows = new JsonArray();
        for (Shop.Line l : cart.lines) {
            rows.add(cartProduct(c, l));
        }
        d.add("products", rows);
        JsonArray discounts = new JsonArray();
        for (String code : cart.rules) {
            JsonObject r = s.cartRules.get(code);
            discounts.add(o("id_cart_rule", r.get("id_cart_rule"), "name", r.get("name"), "code", code,
                    "price_display", "-" + s.money(c, ruleValue(cart, r)), "deletable", 1));
        }
        d.add("discounts", discounts);
        JsonArray highlighted = new JsonArray();
        for (JsonObject r : s.cartRules.values()) {
            if (intOf(r, "highlight") == 1 && !cart.rules.contains(str(r, "code").toUpperCase(Locale.ROOT))) {
                highlighted.add(o("id_cart_rule", r.get("id_cart_rule"), "name", r.get("name"), "code", r.get("code"),
                        "price_display", "", "deletable", 0));
            }
        }
        d.add("highlighted_vouchers", highlighted);
        int points = (int) Math.floor(productsTotal(cart) / s.settings.get("amount_per_point").getAsDouble());
        d.addProperty("loyalty", points > 0 ? s.tr(c, "Points for this cart:") + " " + points : "");
        totals(c, d, cart);
        JsonObject cr = cart.carrierKey == null ? null : carrier(cart.carrierKey);
        d.add("carrier", cr == null ? null : carrierRow(c, cart, cr));
        Shop.Address del = s.addresses.get(cart.id_address_delivery);
        Shop.Address inv = s.addresses.get(cart.id_address_invoice);
        d.addProperty("delivery_title", s.tr(c, "Delivery address"));
        d.addProperty("delivery_display", del == null ? "" : Account.display(s, del));
        d.addProperty("invoice_title", s.tr(c, "Invoice address"));
        d.addProperty("invoice_display", inv == null ? "" : Account.display(s, inv));
        return d;
    }

    private double ruleValue(Shop.Cart cart, JsonObject r) {
        return r.get("reduction_percent").getAsDouble() / 100 * productsTotal(cart) + r.get("reduction_amount").getAsDouble();
    }

    void totals(Shop.Ctx c, JsonObject d, Shop.Cart cart) {
        d.addProperty("total_products_label", s.tr(c, "Total products"));
        d.addProperty("total_products_display", s.money(c, productsTotal(cart)));
        d.addProperty("total_discounts_label", s.tr(c, "Total vouchers"));
        d.addProperty("total_discounts_display", cart.rules.isEmpty() ? "" : "-" + s.money(c, discount(cart)));
        d.addProperty("total_wrapping_label", s.tr(c, "Gift wrapping"));
        d.addProperty("total_wrapping_display", cart.gift == 1 ? s.money(c, wrapping(cart)) : "");
        d.addProperty("total_shipping_label", s.tr(c, "Total shipping"));
        d.addProperty("total_shipping_display", cart.carrierKey == null ? ""
                : shipping(cart) == 0 ? s.tr(c, "Free shipping!") : s.money(c, shipping(cart)));
        d.addProperty("total_profit_label", s.tr(c, "Your savings"));
        d.addProperty("total_profit_display", "");
        d.addProperty("sub_total_label", s.tr(c, "Subtotal"));
        d.addProperty("sub_total_display", "");
        d.addProperty("total_tax_label", s.tr(c, "Tax"));
        d.addProperty("total_tax_display", "");
        d.addProperty("total_price_label", s.tr(c, "Total"));
        d.addProperty("total_price_display", s.money(c, total(cart)));
    }

    JsonObject cartProduct(Shop.Ctx c, Shop.Line l) {
        Shop.Product p = s.products.get(l.id_product);
        Shop.Combination cb = cat.combination(p, l.id_product_attribute);
        int stock = cat.stock(p, cb);
        JsonArray texts = new JsonArray();
        JsonArray pictures = new JsonArray();
        for (JsonElement e : p.customization_fields) {
            JsonObject cf = e.getAsJsonObject();
            String id = String.valueOf(intOf(cf, "id_customization_field"));
            if (l.texts.containsKey(id)) {
                texts.add(o("name", str(cf, "name"), "value", l.texts.get(id), "url", null));
            }
            if (l.files.containsKey(id)) {
                pictures.add(o("name", str(cf, "name"), "value", l.files.get(id), "url", s.img("u" + l.id_customization + "-" + id)));
            }
        }
        return o("id_product", p.id, "id_product_attribute", l.id_product_attribute, "id_address_delivery", 0,
                "id_customization", l.id_customization, "quantity", l.qty, "minimal_quantity", p.minimal_quantity,
                "quantity_reducible", l.qty > p.minimal_quantity ? 1 : 0, "deletable", 1, "name", p.name,
                "reference", p.reference, "isbn", "", "ean13", "", "upc", "", "attributes", attributesText(cb),
                "cover", s.images("p" + p.id + "-0"),
                "availability_display", stock >= l.qty ? s.tr(c, "In stock") : s.tr(c, "Out of stock"),
                "availability_status", stock >= l.qty ? "in" : "oos",
                "price_display", s.money(c, unit(l)), "price_display_is_special", cat.specialActive(p) ? 1 : 0,
                "old_price_display", cat.specialActive(p) ? s.money(c, cat.regular(p, cb)) : "",
                "reduction_display", cat.reductionText(c, p), "total_display", s.money(c, unit(l) * l.qty),
                "picture", pictures, "text", texts);
    }

    String attributesText(Shop.Combination cb) {
        if (cb == null) {
            return "";
        }
        List<String> names = new ArrayList<>();
        for (int id : cb.attributes) {
            names.add(str(cat.attribute(id), "name"));
        }
        return String.join(", ", names);
    }

    // ------------------------------------------------------------------ cart actions

    /** Both add paths: the product page/list (AddToCartResponse) and the cart's steppers (mod=update). */
    JsonObject addToCart(Shop.Ctx c) {
        Map<String, String> f = c.f;
        Shop.Product p = s.products.get(num(f, "id_product"));
        if (p == null) {
            throw fail(s.tr(c, "This product is no longer available."));
        }
        Shop.Combination cb = cat.combination(p, num(f, "id_product_attribute"));
        if (cb == null && !p.combinations.isEmpty()) {
            throw fail(s.tr(c, "This combination does not exist."));
        }
        int ipa = cb == null ? 0 : cb.id;
        boolean update = "update".equals(f.get("mod"));
        Shop.Cart cart = s.cart(c);
        Shop.Line line = null;
        int idCustomization = num(f, "id_customization");
        for (Shop.Line l : cart.lines) {
            if (l.id_product == p.id && l.id_product_attribute == ipa && l.id_customization == idCustomization) {
                line = l;
            }
        }
        Shop.Line made = null;
        if (!update) {
            made = new Shop.Line();
            for (JsonElement e : p.customization_fields) {
                JsonObject cf = e.getAsJsonObject();
                String id = String.valueOf(intOf(cf, "id_customization_field"));
                String text = field(f, "textField" + id);
                if (!text.isEmpty()) {
                    made.texts.put(id, text);
                }
                if (c.files != null && c.files.containsKey("file" + id)) {
                    made.files.put(id, f.get("file" + id));
                }
                if (intOf(cf, "required") == 1 && !made.texts.containsKey(id) && !made.files.containsKey(id)) {
                    throw fail(s.tr(c, "Please fill in all the required fields.") + " (" + str(cf, "name") + ")");
                }
            }
            if (!made.texts.isEmpty() || !made.files.isEmpty()) {
                made.id_customization = s.newId();
                line = null;
            }
        }
        int current = line == null ? 0 : line.qty;
        int qty = Math.max(1, num(f, "qty"));
        String op = field(f, "op");
        int wanted = op.equals("down") ? current - qty : op.equals("direct") ? num(f, "qty") : current + qty;
        if (update && line == null) {
            throw fail(s.tr(c, "This product is not in your cart."));
        }
        if (wanted < p.minimal_quantity && !(update && wanted <= 0)) {
            throw fail(s.tr(c, "The minimum purchase order quantity for the product is") + " " + p.minimal_quantity);
        }
        if (wanted > cat.stock(p, cb) && (line == null || line.price == null)) {
            throw fail(s.tr(c, "There are not enough products in stock."));
        }
        if (line == null) {
            line = made != null ? made : new Shop.Line();
            line.id_product = p.id;
            line.id_product_attribute = ipa;
            cart.lines.add(line);
        }
        line.qty = wanted;
        if (line.qty <= 0) {
            cart.lines.remove(line);
        }
        if (update) {
            return cartData(c);
        }
        String home = s.data.getAsJsonObject("configuration").getAsJsonObject("image_types").get("home").getAsString();
        JsonObject cover = new JsonObject();
        cover.add(home, s.images("p" + p.id + "-0").get(home));
        return o("hasError", false, "errors", new JsonArray(), "action", s.settings.get("add_to_cart_action").getAsInt(),
                "message", s.tr(c, "Product successfully added to your shopping cart"),
                "primary_title", p.name, "primary_display", attributesText(cb) + " x" + wanted,
                "secondary_title", s.tr(c, "Total products"), "secondary_display", s.money(c, productsTotal(cart)),
                "cover", cover);
    }

    JsonObject deleteFromCart(Shop.Ctx c) {
        if (c.cart != null) {
            c.cart.lines.removeIf(l -> l.id_product == num(c.f, "id_product")
                    && l.id_product_attribute == num(c.f, "id_product_attribute")
                    && l.id_customization == num(c.f, "id_customization"));
            dropUnusableRules(c.cart);
        }
        return cartData(c);
    }

    JsonObject emptyCart(Shop.Ctx c) {
        if (c.cart != null) {
            c.cart.lines.clear();
            c.cart.rules.clear();
        }
        return cartData(c);
    }

    private void dropUnusableRules(Shop.Cart cart) {
        cart.rules.removeIf(code -> productsTotal(cart) < s.cartRules.get(code).get("minimum_amount").getAsDouble());
    }

    JsonObject addDiscount(Shop.Ctx c) {
        String code = field(c.f, "discount_name").toUpperCase(Locale.ROOT);
        if (code.isEmpty()) {
            throw fail(s.tr(c, "You must enter a voucher code."));
        }
        JsonObject r = s.cartRules.get(code);
        if (r == null || intOf(r, "quantity") <= 0) {
            throw fail(s.tr(c, "This voucher does not exist."));
        }
        int owner = intOf(r, "id_customer");
        if (owner != 0 && (c.customer == null || c.customer.id != owner)) {
            throw fail(s.tr(c, "You cannot use this voucher."));
        }
        Shop.Cart cart = c.cart;
        if (cart == null || cart.lines.isEmpty()) {
            throw fail(s.tr(c, "Your shopping cart is empty."));
        }
        if (cart.rules.contains(code)) {
            throw fail(s.tr(c, "This voucher is already in your cart."));
        }
        if (productsTotal(cart) < r.get("minimum_amount").getAsDouble()) {
            throw fail(s.tr(c, "The minimum amount to benefit from this promo code is") + " "
                    + s.money(c, r.get("minimum_amount").getAsDouble()));
        }
        cart.rules.add(code);
        return cartData(c);
    }

    JsonObject deleteDiscount(Shop.Ctx c) {
        if (c.cart != null) {
            int id = num(c.f, "deleteDiscount");
            c.cart.rules.removeIf(code -> intOf(s.cartRules.get(code), "id_cart_rule") == id);
        }
        return cartData(c);
    }

    // ------------------------------------------------------------------ checkout steps

    private Shop.Cart checkoutCart(Shop.Ctx c) {
        if (c.customer == null) {
            throw fail(s.tr(c, "You must be logged in to continue."));
        }
        if (c.cart == null || c.cart.lines.isEmpty()) {
            throw fail(s.tr(c, "Your shopping cart is empty."));
        }
        return c.cart;
    }

    /** Step 3. A data error here means "log in first" to the app. */
    JsonObject getAddresses(Shop.Ctx c) {
        Shop.Cart cart = checkoutCart(c);
        List<Shop.Address> list = s.addressesOf(c.customer);
        if (!list.isEmpty() && s.addresses.get(cart.id_address_delivery) == null) {
            cart.id_address_delivery = list.get(0).id_address;
            cart.id_address_invoice = list.get(0).id_address;
        }
        JsonObject d = Account.addressBook(s, c);
        JsonArray rows = d.getAsJsonArray("addresses");
        for (JsonElement e : rows) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("selected_for_delivery", intOf(a, "id_address") == cart.id_address_delivery ? 1 : 0);
            a.addProperty("selected_for_invoice", intOf(a, "id_address") == cart.id_address_invoice ? 1 : 0);
        }
        JsonArray titles = new JsonArray();
        titles.add(s.tr(c, "Delivery address"));
        titles.add(s.tr(c, "Invoice address"));
        d.add("address_titles", titles);
        d.addProperty("id_address_delivery_label", s.tr(c, "Choose a delivery address:"));
        d.addProperty("id_address_invoice_label", s.tr(c, "Choose a billing address:"));
        d.addProperty("old_message", cart.message);
        d.addProperty("cart_advance_3", s.tr(c, "Proceed to shipping"));
        d.addProperty("static_top_3", "");
        d.addProperty("static_bottom_3", "");
        d.addProperty("title_3", s.tr(c, "Addresses"));
        d.addProperty("virtual_cart", isVirtual(cart) ? 1 : 0);
        d.addProperty("remove_invoice_address", 0);
        d.addProperty("keyuppsavedcarts_can_add", 1);
        d.addProperty("keyuppsavedcarts_add_text", s.tr(c, "Save cart"));
        d.addProperty("keyuppsavedcarts_add_prompt", s.tr(c, "Name of the cart"));
        return d;
    }

    /**
     * Step 3 → 4; a virtual cart needs no carrier and goes straight to payment (flag 2), and
     * without a shipping step the summary follows (flag 1).
     */
    JsonObject setAddresses(Shop.Ctx c) {
        Shop.Cart cart = checkoutCart(c);
        Shop.Address del = own(c, num(c.f, "id_address_delivery"));
        Shop.Address inv = "1".equals(c.f.get("same")) ? del : own(c, num(c.f, "id_address_invoice"));
        cart.id_address_delivery = del.id_address;
        cart.id_address_invoice = inv.id_address;
        cart.message = field(c.f, "message");
        if (isVirtual(cart)) {
            cart.carrierKey = null;
            c.flag = 2;
            return paymentMethods(c);
        }
        if (s.skipShippingStep && !carriersFor(del).isEmpty()) {
            cart.carrierKey = str(carriersFor(del).get(0), "id_carrier");
            c.flag = 1;
            return cartData(c);
        }
        JsonObject d = o("hasError", false, "errors", new JsonArray(), "message", "",
                "keyuppsavedcarts_can_add", 1, "keyuppsavedcarts_add_text", s.tr(c, "Save cart"),
                "keyuppsavedcarts_add_prompt", s.tr(c, "Name of the cart"), "virtual_cart", 0,
                "edit_address", 0, "display_choose_carrier_heading", 1, "can_display_cgv", 1,
                "cgv_display", s.tr(c, "I agree to the terms of service."), "cgv_warning",
                s.tr(c, "You must agree to the terms of service before continuing."),
                "recyclable_pack_allowed", 1, "recyclable", cart.recyclable, "gift_allowed", 1, "gift", cart.gift,
                "gift_price_display", s.money(c, s.settings.get("gift_price").getAsDouble()),
                "gift_message", cart.giftMessage, "cart_advance_4", s.tr(c, "Proceed to summary"),
                "static_top_4", "", "static_bottom_4", "", "title_4", s.tr(c, "Shipping"));
        JsonArray carriers = new JsonArray();
        JsonObject options = new JsonObject();
        JsonObject required = new JsonObject();
        JsonObject approximate = new JsonObject();
        for (JsonObject cr : carriersFor(del)) {
            carriers.add(carrierRow(c, cart, cr));
            JsonArray opts = new JsonArray();
            for (JsonElement t : cr.getAsJsonArray("delivery_times")) {
                JsonObject tt = t.getAsJsonObject();
                opts.add(o("value", str(tt, "value"), "date_start", str(tt, "value"), "date_end", str(tt, "value"),
                        "time_display", str(tt, "time"), "date_display", str(tt, "day"), "description", str(tt, "time"),
                        "selected", str(tt, "value").equals(cart.deliveryTime) ? 1 : 0, "disabled", 0));
            }
            if (opts.size() > 0) {
                options.add(str(cr, "id_carrier"), opts);
                required.addProperty(str(cr, "id_carrier"), intOf(cr, "delivery_time_required"));
                approximate.addProperty(str(cr, "id_carrier"), str(cr, "delay"));
            }
        }
        if (carriers.size() == 0) {
            throw fail(s.tr(c, "No carriers available."));
        }
        d.add("carriers", carriers);
        d.add("delivery_time", o("hasError", false, "errors", new JsonArray(), "message", "", "options", options,
                "required", required, "approximate", approximate, "use_compact_layout", 0, "display_heading", 1,
                "fg", "#333333", "bg", "#ffffff", "disabled_fg", "#999999", "disabled_bg", "#eeeeee",
                "required_fg", "#ffffff", "required_bg", "#d9534f", "approximate_fg", "#333333",
                "approximate_bg", "#f5f5f5", "warning", s.tr(c, "Please choose a delivery time.")));
        return d;
    }

    private Shop.Address own(Shop.Ctx c, int id) {
        Shop.Address a = s.addresses.get(id);
        if (a == null || a.deleted || a.id_customer != c.customer.id) {
            throw fail(s.tr(c, "Please choose an address."));
        }
        return a;
    }

    List<JsonObject> carriersFor(Shop.Address a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("carriers")) {
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("countries")) {
                if (id.getAsInt() == a.id_country) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }

    JsonObject carrierRow(Shop.Ctx c, Shop.Cart cart, JsonObject cr) {
        String key = str(cr, "id_carrier");
        String old = cart.carrierKey;
        cart.carrierKey = key;
        double price = shipping(cart);
        double total = total(cart);
        cart.carrierKey = old;
        boolean needLocation = intOf(cr, "need_location") == 1;
        return o("id_carrier", cr.get("id_carrier"), "key", key, "name", str(cr, "name"),
                "details", str(cr, "delay") + (needLocation && cart.location != null ? " — " + cart.location : ""),
                "is_selected", key.equals(cart.carrierKey) ? 1 : 0,
                "shipping_display", price == 0 ? s.tr(c, "Free") : s.money(c, price),
                "total_shipping_display", s.money(c, total), "img", s.img("carrier" + key),
                "need_location", needLocation ? 1 : 0, "pick_location_text", s.tr(c, "Pick your location"),
                "error", needLocation && cart.location == null ? s.tr(c, "Please pick your location on the map.") : "");
    }

    JsonObject setLocation(Shop.Ctx c) {
        Shop.Cart cart = checkoutCart(c);
        JsonObject cr = carrier(field(c.f, "id_carrier"));
        if (cr == null) {
            throw fail(s.tr(c, "This carrier is not available."));
        }
        String lat = field(c.f, "lat");
        String lng = field(c.f, "lng");
        if (lat.isEmpty() || lng.isEmpty()) {
            throw fail(s.tr(c, "Please pick your location on the map."));
        }
        cart.location = lat + "," + lng;
        JsonArray carriers = new JsonArray();
        carriers.add(carrierRow(c, cart, cr));
        return o("hasError", false, "errors", new JsonArray(), "message", "", "carriers", carriers);
    }

    /** Step 4 → 45: keeps the chosen carrier, delivery time and gift options on the cart. */
    JsonObject cartSummary(Shop.Ctx c) {
        Shop.Cart cart = checkoutCart(c);
        if (!isVirtual(cart)) {
            Shop.Address del = s.addresses.get(cart.id_address_delivery);
            JsonObject cr = carrier(field(c.f, "delivery_option").replace(",", ""));
            if (del == null || cr == null || !carriersFor(del).contains(cr)) {
                throw fail(s.tr(c, "Please choose a carrier."));
            }
            if (intOf(cr, "need_location") == 1 && cart.location == null) {
                throw fail(s.tr(c, "Please pick your location on the map."));
            }
            String time = field(c.f, "selected_delivery_time_value");
            if (time.isEmpty() && intOf(cr, "delivery_time_required") == 1) {
                throw fail(s.tr(c, "Please choose a delivery time."));
            }
            cart.carrierKey = str(cr, "id_carrier");
            cart.deliveryTime = time.isEmpty() ? null : time;
        }
        cart.recyclable = num(c.f, "recyclable");
        cart.gift = num(c.f, "gift");
        cart.giftMessage = field(c.f, "gift_message");
        if (s.skipSummaryStep) {
            c.flag = 2;
            return paymentMethods(c);
        }
        return cartData(c);
    }

    JsonObject paymentMethods(Shop.Ctx c) {
        Shop.Cart cart = checkoutCart(c);
        boolean free = total(cart) == 0;
        JsonArray list = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("payments")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if ((intOf(p, "free") == 1) == free) {
                p.addProperty("img", s.img("pay-" + str(p, "module")));
                list.add(p);
            }
        }
        return o("hasError", false, "errors", new JsonArray(), "message", "",
                "title_5", s.tr(c, "Choose your payment method"),
                "payment_top", s.tr(c, "Total") + ": " + s.money(c, total(cart)),
                "static_top_5", "", "static_bottom_5", "", "payment_type", 1, "payments", list);
    }

    // ------------------------------------------------------------------ orders

    JsonObject checkFreeOrder(Shop.Ctx c) {
        Shop.Cart cart = checkoutCart(c);
        if (total(cart) != 0) {
            throw fail(s.tr(c, "This order is not free."));
        }
        Shop.Order o = placeOrder(c, cart, "free", s.tr(c, "Free order"), "payment_accepted");
        return o("hasError", false, "errors", new JsonArray(),
                "message", s.tr(c, "Your order has been placed.") + " " + o.reference);
    }

    JsonObject internalPayment(Shop.Ctx c) {
        Shop.Cart cart = checkoutCart(c);
        String module = field(c.f, "module_name");
        JsonObject pay = null;
        for (JsonElement e : s.data.getAsJsonArray("payments")) {
            if (module.equals(str(e.getAsJsonObject(), "module")) && intOf(e.getAsJsonObject(), "is_internal") == 1) {
                pay = e.getAsJsonObject();
            }
        }
        if (pay == null) {
            throw fail(s.tr(c, "This payment method is not available."));
        }
        double total = total(cart);
        if (module.equals("prepayment")) {
            if (c.customer.balance < total) {
                throw fail(s.tr(c, "Your wallet balance is too low."));
            }
            c.customer.balance -= total;
        }
        Shop.Order o = placeOrder(c, cart, module, str(pay, "text"), str(pay, "state"));
        if (module.equals("prepayment")) {
            Modules.activity(s, c, c.customer, s.tr(c, "Order payment"), o.reference, -total, 0);
        }
        return o("hasError", false, "errors", new JsonArray(),
                "message", s.tr(c, "Your order has been placed.") + " " + o.reference);
    }

    /** Turns the cart into an order: stock and sales move, vouchers are used, points are earned. */
    Shop.Order placeOrder(Shop.Ctx c, Shop.Cart cart, String module, String payment, String state) {
        Shop.Order o = new Shop.Order();
        o.id = s.newId();
        o.reference = s.reference();
        o.id_customer = c.customer.id;
        o.id_cart = cart.id;
        o.module = module;
        o.payment = payment;
        o.state = state;
        JsonObject cr = cart.carrierKey == null ? null : carrier(cart.carrierKey);
        o.carrier = cr == null ? "" : str(cr, "name");
        o.deliveryTime = deliveryTimeText(cart);
        o.products = productsTotal(cart);
        o.discount = discount(cart);
        o.shipping = shipping(cart);
        o.wrapping = wrapping(cart);
        o.total = total(cart);
        o.id_address_delivery = cart.id_address_delivery;
        o.id_address_invoice = cart.id_address_invoice;
        for (Shop.Line l : cart.lines) {
            Shop.Line copy = Shop.GSON.fromJson(Shop.GSON.toJson(l), Shop.Line.class);
            copy.price = unit(l);
            o.lines.add(copy);
            Shop.Product p = s.products.get(l.id_product);
            Shop.Combination cb = cat.combination(p, l.id_product_attribute);
            if (l.price == null) {
                if (cb != null) {
                    cb.quantity -= l.qty;
                }
                p.quantity -= l.qty;
            }
            p.sales += l.qty;
            if (p.categories.contains(s.settings.get("wallet_category").getAsInt())) {
                c.customer.balance += unit(l) * l.qty;
                Modules.activity(s, c, c.customer, s.tr(c, "Wallet recharge"), o.reference, unit(l) * l.qty, 0);
            }
        }
        for (String code : cart.rules) {
            JsonObject r = s.cartRules.get(code);
            r.addProperty("quantity", intOf(r, "quantity") - 1);
            o.discounts.add(new String[]{str(r, "name"), "-" + s.money(c, ruleValue(cart, r))});
        }
        if (!cart.message.isEmpty()) {
            o.messages.add(new String[]{c.customer.firstname, Shop.date(o.date), cart.message});
        }
        int points = (int) Math.floor(o.products / s.settings.get("amount_per_point").getAsDouble());
        if (points > 0) {
            c.customer.points += points;
            c.customer.loyalty.add(o("order", o.reference, "date_display", Shop.date(o.date),
                    "points_display", String.valueOf(points), "state", s.tr(c, "Available"), "points", points));
        }
        cart.id_order = o.id;
        s.orders.put(o.id, o);
        c.cart = null;
        return o;
    }

    int orderExistsFlag(Shop.Ctx c) {
        for (Shop.Order o : s.orders.values()) {
            if (o.id_cart == num(c.f, "id_cart") && c.customer != null && o.id_customer == c.customer.id) {
                return 1;
            }
        }
        return 0;
    }

    JsonObject stateOf(Shop.Ctx c, String state) {
        JsonObject st = s.data.getAsJsonObject("order_states").getAsJsonObject(state);
        return o("name", s.tr(c, str(st, "name")), "bg", st.get("bg"), "fg", st.get("fg"));
    }

    JsonObject customerOrders(Shop.Ctx c, boolean unpaidOnly) {
        if (c.customer == null) {
            throw fail(s.tr(c, "You must be logged in to continue."));
        }
        JsonArray list = new JsonArray();
        List<Shop.Order> mine = s.ordersOf(c.customer);
        for (int i = mine.size() - 1; i >= 0; i--) {
            Shop.Order o = mine.get(i);
            boolean unpaid = o.state.equals("awaiting_payment");
            if (unpaidOnly && !unpaid) {
                continue;
            }
            JsonObject st = stateOf(c, o.state);
            list.add(o("id_order", o.id, "reference", o.reference, "date_add_display", Shop.date(o.date),
                    "total_paid_display", s.money(c, o.total), "order_state", st.get("name"),
                    "order_state_color_bg", st.get("bg"), "order_state_color_fg", st.get("fg"),
                    "payment", o.payment, "has_download", downloads(o) ? 1 : 0,
                    "download_display", downloads(o) ? s.tr(c, "Download") : "",
                    "payment_url", unpaid ? s.base + "/pay/" + o.reference : ""));
        }
        return o("hasError", false, "errors", new JsonArray(),
                "message", list.size() == 0 ? s.tr(c, "You have not placed any orders.") : "",
                "orders", list, "reordering_allowed", 1, "payment_type", 1);
    }

    /** A paid order's virtual products can be downloaded. */
    boolean downloads(Shop.Order o) {
        for (Shop.Line l : o.lines) {
            if (s.products.get(l.id_product).is_virtual == 1 && !o.state.equals("awaiting_payment")) {
                return true;
            }
        }
        return false;
    }

    Shop.Order ownOrder(Shop.Ctx c) {
        Shop.Order o = s.orders.get(num(c.f, "id_order"));
        if (c.customer == null || o == null || o.id_customer != c.customer.id) {
            throw fail(s.tr(c, "This order cannot be found."));
        }
        return o;
    }

    JsonObject orderDetail(Shop.Ctx c) {
        Shop.Order o = ownOrder(c);
        JsonObject st = stateOf(c, o.state);
        JsonArray history = new JsonArray();
        history.add(o("date_add_display", Shop.date(o.date), "state", st.get("name"), "state_color_bg", st.get("bg"),
                "state_color_fg", st.get("fg")));
        JsonArray products = new JsonArray();
        for (Shop.Line l : o.lines) {
            Shop.Product p = s.products.get(l.id_product);
            JsonObject row = cartProduct(c, l);
            JsonArray custom = new JsonArray();
            if (l.id_customization != 0) {
                custom.add(o("picture", row.get("picture"), "text", row.get("text"), "quantity", l.qty));
            }
            products.add(o("id_product", p.id, "id_product_attribute", l.id_product_attribute,
                    "name", p.name + (row.get("attributes").getAsString().isEmpty() ? "" : " - " + row.get("attributes").getAsString()),
                    "reference", p.reference, "cover", s.images("p" + p.id + "-0"),
                    "download_url", p.is_virtual == 1 && downloads(o) ? s.base + "/download/" + o.reference + "/" + p.id : null,
                    "product_quantity", l.qty, "customization_total_quantity", l.id_customization != 0 ? l.qty : 0,
                    "customization_total_display", "", "total_display", s.money(c, l.price * l.qty),
                    "price_display", s.money(c, l.price), "returned_quantity", 0, "customization", custom));
        }
        JsonArray discounts = new JsonArray();
        for (String[] d : o.discounts) {
            discounts.add(o("name", d[0], "value", d[1]));
        }
        JsonArray shipping = new JsonArray();
        if (!o.carrier.isEmpty()) {
            shipping.add(o("carrier_name", o.carrier, "date_add_display", Shop.date(o.date), "weight_display", "",
                    "shipping_cost_display", s.money(c, o.shipping), "tracking_number", o.tracking,
                    "tracking_url", o.tracking.isEmpty() ? "" : s.base + "/track/" + o.tracking));
        }
        JsonArray messages = new JsonArray();
        for (String[] m : o.messages) {
            messages.add(o("name", m[0], "date_add_display", m[1], "message", m[2]));
        }
        Shop.Address del = s.addresses.get(o.id_address_delivery);
        Shop.Address inv = s.addresses.get(o.id_address_invoice);
        boolean unpaid = o.state.equals("awaiting_payment");
        JsonArray payments = new JsonArray();
        if (unpaid) {
            payments.add(o("text", o.payment, "img", s.img("pay-" + o.module), "url", s.base + "/pay/" + o.reference,
                    "free", 0, "is_internal", 0, "module", o.module, "description", "", "button", ""));
        }
        return o("hasError", false, "errors", new JsonArray(), "message", "", "id_order", o.id,
                "reference", o.reference, "date_add_display", Shop.date(o.date), "has_invoice", unpaid ? 0 : 1,
                "invoice_url", unpaid ? "" : s.base + "/invoice/" + o.reference,
                "carrier", o.carrier, "delivery_time", o.deliveryTime, "payment", o.payment, "recyclable", "",
                "gift_display", o.wrapping > 0 ? s.tr(c, "Gift wrapping") : "",
                "followup_text", o.state.equals("shipped") ? s.tr(c, "Return products") : "",
                "followup_url", o.state.equals("shipped") ? s.base + "/order-follow/" + o.reference : "",
                "history_title", s.tr(c, "Follow your order's status step-by-step"), "history", history,
                "address_delivery_title", s.tr(c, "Delivery address"),
                "address_delivery_display", del == null ? "" : Account.display(s, del),
                "address_invoice_title", s.tr(c, "Invoice address"),
                "address_invoice_display", inv == null ? "" : Account.display(s, inv),
                "checkout_data", o("message", unpaid ? s.tr(c, "This order is awaiting payment.") : "",
                        "payment_type", 1, "payments", payments),
                "products", products, "discounts", discounts, "carriers", shipping, "messages", messages,
                "total_products_no_tax_label", "", "total_products_no_tax_display", "",
                "total_products_label", s.tr(c, "Total products"), "total_products_display", s.money(c, o.products),
                "total_discounts_label", s.tr(c, "Total vouchers"),
                "total_discounts_display", o.discount > 0 ? "-" + s.money(c, o.discount) : "",
                "total_wrapping_label", s.tr(c, "Gift wrapping"),
                "total_wrapping_display", o.wrapping > 0 ? s.money(c, o.wrapping) : "",
                "total_shipping_label", s.tr(c, "Total shipping"), "total_shipping_display", s.money(c, o.shipping),
                "total_price_label", s.tr(c, "Total"), "total_price_display", s.money(c, o.total),
                "reordering_allowed", 1, "name_clickable", 1, "cover_clickable", 1, "has_return", 0);
    }

    /** A new cart with the order's lines, at today's prices and within today's stock. */
    JsonObject reorder(Shop.Ctx c) {
        Shop.Order o = ownOrder(c);
        fill(c, o.lines);
        return cartData(c);
    }

    void fill(Shop.Ctx c, List<Shop.Line> lines) {
        c.cart = null;
        Shop.Cart cart = s.cart(c);
        for (Shop.Line l : lines) {
            Shop.Product p = s.products.get(l.id_product);
            if (p != null && cat.stock(p, cat.combination(p, l.id_product_attribute)) >= l.qty) {
                Shop.Line copy = Shop.GSON.fromJson(Shop.GSON.toJson(l), Shop.Line.class);
                copy.price = null;
                cart.lines.add(copy);
            }
        }
        if (cart.lines.isEmpty()) {
            throw fail(s.tr(c, "None of these products can be ordered now."));
        }
    }

    JsonObject addMessage(Shop.Ctx c) {
        Shop.Order o = ownOrder(c);
        String text = field(c.f, "message");
        if (text.isEmpty()) {
            throw fail(s.tr(c, "The message cannot be blank."));
        }
        Shop.Product p = s.products.get(num(c.f, "id_product"));
        String[] m = {c.customer.firstname + " " + c.customer.lastname, Shop.date(new Date()),
                p == null ? text : p.name + ": " + text};
        o.messages.add(m);
        return o("hasError", false, "errors", new JsonArray(), "message", s.tr(c, "Message successfully sent"),
                "added_message", o("name", m[0], "date_add_display", m[1], "message", m[2]));
    }
}
