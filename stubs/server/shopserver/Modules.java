/*
 * Shop-module part of the shop web-service stand-in (see ShopServer): wish list, stock alerts,
 * product comments, loyalty points, wallet, referral, saved carts and vouchers.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.List;
import java.util.Map;

import static shopserver.Shop.fail;
import static shopserver.Shop.field;
import static shopserver.Shop.intOf;
import static shopserver.Shop.num;
import static shopserver.Shop.o;
import static shopserver.Shop.str;

/** Module actions; each keeps its state on the customer or on the shop. */
class Modules {
    private final Shop s;
    private final Catalog cat;
    private final Checkout co;

    Modules(Shop s, Catalog cat, Checkout co) {
        this.s = s;
        this.cat = cat;
        this.co = co;
    }

    private Shop.Customer me(Shop.Ctx c) {
        if (c.customer == null) {
            throw fail(s.tr(c, "You must be logged in to continue."));
        }
        return c.customer;
    }

    private static JsonObject ok(String message) {
        return o("hasError", false, "errors", new JsonArray(), "message", message);
    }

    // ------------------------------------------------------------------ wish list and alerts

    private String productKey(Shop.Ctx c) {
        Shop.Product p = s.products.get(num(c.f, "id_product"));
        if (p == null) {
            throw fail(s.tr(c, "This product is no longer available."));
        }
        Shop.Combination cb = cat.combination(p, num(c.f, "id_product_attribute"));
        return p.id + "_" + (cb == null ? 0 : cb.id);
    }

    private JsonObject productRows(Shop.Ctx c, List<String> keys, String empty) {
        JsonArray rows = new JsonArray();
        for (String k : keys) {
            Shop.Line l = new Shop.Line();
            l.id_product = Integer.parseInt(k.split("_")[0]);
            l.id_product_attribute = Integer.parseInt(k.split("_")[1]);
            l.qty = 1;
            rows.add(co.cartProduct(c, l));
        }
        JsonObject d = ok("");
        d.add("products", rows);
        d.addProperty("empty_message", rows.size() == 0 ? empty : "");
        return d;
    }

    JsonObject wish(Shop.Ctx c, String action) {
        Shop.Customer cu = me(c);
        if (action.equals("get_wish_products")) {
            return productRows(c, cu.wish, s.tr(c, "Your wishlist is empty."));
        }
        String key = productKey(c);
        if (action.equals("add_wish_product")) {
            if (!cu.wish.contains(key)) {
                cu.wish.add(key);
            }
            return ok(s.tr(c, "The product was added to your wishlist."));
        }
        if (!cu.wish.remove(key)) {
            throw fail(s.tr(c, "This product is not in your wishlist."));
        }
        return ok(s.tr(c, "The product was removed from your wishlist."));
    }

    /** Alerts are for products out of stock; a guest leaves an e-mail instead of an account. */
    JsonObject alert(Shop.Ctx c, String action) {
        if (action.equals("get_alerts")) {
            return productRows(c, me(c).alerts, s.tr(c, "You have no product alerts."));
        }
        String key = productKey(c);
        if (action.equals("add_alert")) {
            Shop.Product p = s.products.get(num(c.f, "id_product"));
            if (cat.stock(p, cat.combination(p, Integer.parseInt(key.split("_")[1]))) > 0) {
                throw fail(s.tr(c, "This product is in stock."));
            }
            if (c.customer == null) {
                String email = field(c.f, "email");
                if (!Account.isEmail(email)) {
                    throw fail(s.tr(c, "Invalid e-mail address."));
                }
                s.guestAlerts.put(key, email);
            } else if (!c.customer.alerts.contains(key)) {
                c.customer.alerts.add(key);
            }
            return ok(s.tr(c, "You will be notified when this product is available."));
        }
        if (!me(c).alerts.remove(key)) {
            throw fail(s.tr(c, "There is no alert for this product."));
        }
        return ok(s.tr(c, "The alert has been removed."));
    }

    // ------------------------------------------------------------------ comments

    private String voter(Shop.Ctx c) {
        return c.customer != null ? "c" + c.customer.id : "g" + c.guest.id;
    }

    private JsonObject comment(Shop.Ctx c, Shop.Comment k) {
        int level = 0;
        for (Shop.Comment p = k; p.id_parent > 0; p = byId(p.id_parent)) {
            level++;
        }
        return o("id_product_comment", k.id, "id_parent", k.id_parent, "level", level, "title", k.title,
                "grade", k.grade, "name", k.name, "date_add_display", Shop.date(k.date), "content", k.content,
                "reply", s.tr(c, "Reply"), "can_vote", k.voters.contains(voter(c)) ? 0 : 1,
                "vote_up_display", String.valueOf(k.up), "vote_down_display", String.valueOf(k.down),
                "can_report", k.reporters.contains(voter(c)) ? 0 : 1, "can_reply", 1);
    }

    private Shop.Comment byId(int id) {
        for (Shop.Comment k : s.comments) {
            if (k.id == id) {
                return k;
            }
        }
        return null;
    }

    private float average(int idProduct) {
        float sum = 0;
        int n = 0;
        for (Shop.Comment k : s.comments) {
            if (k.id_product == idProduct && k.id_parent == 0) {
                sum += k.grade;
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    /** Newest first; replies follow their parent. */
    JsonObject getComments(Shop.Ctx c) {
        int idProduct = num(c.f, "id_product");
        if (!s.products.containsKey(idProduct)) {
            throw fail(s.tr(c, "This product is no longer available."));
        }
        JsonArray list = new JsonArray();
        for (int i = s.comments.size() - 1; i >= 0; i--) {
            Shop.Comment k = s.comments.get(i);
            if (k.id_product == idProduct && k.id_parent == 0) {
                addThread(c, list, k);
            }
        }
        JsonObject d = ok("");
        JsonObject st = s.data.getAsJsonObject("comment_settings");
        for (Map.Entry<String, JsonElement> e : st.entrySet()) {
            d.add(e.getKey(), e.getValue());
        }
        d.addProperty("id_product", idProduct);
        d.add("comments", list);
        d.addProperty("info", list.size() + " " + s.tr(c, "comments"));
        d.addProperty("averageTotal", average(idProduct));
        d.addProperty("logged", c.customer == null ? 0 : 1);
        d.addProperty("empty_message", s.tr(c, "No customer reviews for the moment."));
        d.add("criterions", s.data.get("criterions"));
        d.add("translations", s.data.getAsJsonObject("comment_translations"));
        return d;
    }

    private void addThread(Shop.Ctx c, JsonArray list, Shop.Comment k) {
        list.add(comment(c, k));
        for (Shop.Comment r : s.comments) {
            if (r.id_parent == k.id) {
                addThread(c, list, r);
            }
        }
    }

    JsonObject addComment(Shop.Ctx c) {
        int idProduct = num(c.f, "id_product");
        if (!s.products.containsKey(idProduct)) {
            throw fail(s.tr(c, "This product is no longer available."));
        }
        Shop.Comment k = new Shop.Comment();
        k.id = s.newId();
        k.id_product = idProduct;
        k.id_parent = num(c.f, "id_product_comment");
        if (k.id_parent > 0 && byId(k.id_parent) == null) {
            throw fail(s.tr(c, "This comment cannot be found."));
        }
        k.content = field(c.f, "content");
        if (k.content.isEmpty()) {
            throw fail(s.tr(c, "Comment content is required."));
        }
        if (c.customer != null) {
            k.name = c.customer.firstname + " " + c.customer.lastname.charAt(0) + ".";
            k.id_customer = c.customer.id;
        } else {
            k.name = field(c.f, "customer_name");
            if (k.name.isEmpty()) {
                throw fail(s.tr(c, "Customer name is required."));
            }
        }
        if (k.id_parent == 0) {
            k.title = field(c.f, "title");
            if (k.title.isEmpty() && s.data.getAsJsonObject("comment_settings").get("need_title").getAsInt() == 1) {
                throw fail(s.tr(c, "Title is required."));
            }
            String criterion = field(c.f, "criterion");
            float sum = 0;
            int n = 0;
            if (!criterion.isEmpty()) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(criterion).getAsJsonObject().entrySet()) {
                    sum += e.getValue().getAsFloat();
                    n++;
                }
            }
            if (n == 0) {
                throw fail(s.tr(c, "Please give a grade."));
            }
            k.grade = sum / n;
        }
        k.date = new Date();
        s.comments.add(k);
        return o("hasError", false, "errors", new JsonArray(), "can_add_comment", 1, "add_warning", "",
                "moderation_active", 0, "info", "", "averageTotal", average(idProduct), "comment", comment(c, k),
                "message", s.tr(c, "Your comment has been added."));
    }

    JsonObject vote(Shop.Ctx c) {
        Shop.Comment k = byId(num(c.f, "id_product_comment"));
        if (k == null) {
            throw fail(s.tr(c, "This comment cannot be found."));
        }
        if (!k.voters.add(voter(c))) {
            throw fail(s.tr(c, "You have already voted for this comment."));
        }
        if ("1".equals(c.f.get("value"))) {
            k.up++;
        } else {
            k.down++;
        }
        return o("hasError", false, "errors", new JsonArray(), "id_product_comment", k.id, "can_vote", 0,
                "vote_up_display", String.valueOf(k.up), "vote_down_display", String.valueOf(k.down),
                "message", s.tr(c, "Your vote has been recorded."));
    }

    JsonObject report(Shop.Ctx c) {
        Shop.Comment k = byId(num(c.f, "id_product_comment"));
        if (k == null) {
            throw fail(s.tr(c, "This comment cannot be found."));
        }
        if (!k.reporters.add(voter(c))) {
            throw fail(s.tr(c, "You have already reported this comment."));
        }
        return o("hasError", false, "errors", new JsonArray(), "id_product_comment", k.id,
                "message", s.tr(c, "Your report has been submitted."));
    }

    // ------------------------------------------------------------------ vouchers and loyalty

    JsonObject customerRules(Shop.Ctx c) {
        Shop.Customer cu = me(c);
        JsonArray list = new JsonArray();
        for (JsonObject r : s.cartRules.values()) {
            int owner = intOf(r, "id_customer");
            if ((owner == 0 && intOf(r, "highlight") == 1 || owner == cu.id) && intOf(r, "quantity") > 0) {
                list.add(o("code", r.get("code"), "name", r.get("name"), "quantity_display", String.valueOf(intOf(r, "quantity")),
                        "discount_value", r.get("reduction_percent").getAsDouble() > 0
                                ? r.get("reduction_percent").getAsInt() + "%" : s.money(c, r.get("reduction_amount").getAsDouble()),
                        "discount_minimum", s.money(c, r.get("minimum_amount").getAsDouble()),
                        "date_to_display", "", "gift_product_id", 0, "gift_product_id_attribute", 0, "gift_product_name", ""));
            }
        }
        JsonObject d = ok(list.size() == 0 ? s.tr(c, "You do not have any vouchers.") : "");
        d.add("cart_rules", list);
        return d;
    }

    JsonObject loyalty(Shop.Ctx c, boolean transform) {
        Shop.Customer cu = me(c);
        double value = s.settings.get("point_value").getAsDouble();
        int min = s.settings.get("min_points").getAsInt();
        if (transform) {
            if (cu.points < min) {
                throw fail(s.tr(c, "You do not have enough points."));
            }
            String code = "FID" + s.newCode(6);
            JsonObject r = o("id_cart_rule", s.newId(), "code", code, "name", s.tr(c, "Loyalty reward"),
                    "reduction_percent", 0, "reduction_amount", cu.points * value, "minimum_amount", 0,
                    "free_shipping", 0, "quantity", 1, "highlight", 0, "id_customer", cu.id);
            s.cartRules.put(code, r);
            cu.vouchers.add(o("date_add_display", Shop.date(new Date()), "value", s.money(c, cu.points * value),
                    "code", code, "date_from_display", Shop.date(new Date()), "date_to_display", "",
                    "state", s.tr(c, "Ready to use"), "details", cu.points + " " + s.tr(c, "points")));
            for (JsonObject o : cu.loyalty) {
                o.addProperty("state", s.tr(c, "Already converted"));
            }
            cu.points = 0;
        }
        JsonArray orders = new JsonArray();
        for (JsonObject o : cu.loyalty) {
            orders.add(o);
        }
        JsonArray vouchers = new JsonArray();
        for (JsonObject v : cu.vouchers) {
            vouchers.add(v);
        }
        JsonObject d = ok(s.tr(c, "Each point is worth") + " " + s.money(c, value));
        d.addProperty("categories", s.tr(c, "All categories"));
        d.addProperty("minimal_loyalty_text", s.tr(c, "Minimum points to convert:") + " " + min);
        d.addProperty("total_points", String.valueOf(cu.points));
        d.addProperty("transformation_allowed", cu.points >= min ? 1 : 0);
        d.addProperty("transformation_text", s.tr(c, "Transform my points into a voucher of") + " " + s.money(c, cu.points * value));
        d.addProperty("transformation_question", s.tr(c, "Are you sure you want to transform your points into vouchers?"));
        d.addProperty("empty_message", s.tr(c, "No reward points yet."));
        d.addProperty("no_discounts_text", vouchers.size() == 0 ? s.tr(c, "No vouchers yet.") : "");
        d.add("orders", orders);
        d.add("discounts", vouchers);
        return d;
    }

    // ------------------------------------------------------------------ wallet

    static void activity(Shop s, Shop.Ctx c, Shop.Customer cu, String operation, String reference, double amount, int partial) {
        cu.activities.add(0, o("id_prepayment_last_activities", s.newId(), "id_partial", partial > 0 ? s.newId() : 0,
                "is_partial", partial, "operation", operation, "reference", reference,
                "date_add_display", Shop.date(new Date()), "price_display", s.money(c, Math.abs(amount)),
                "credits_display", (amount < 0 ? "-" : "+") + s.money(c, Math.abs(amount)),
                "status", s.tr(c, partial > 0 ? "Awaiting payment" : "Done"), "pay", s.tr(c, "Pay"), "amount", amount));
    }

    JsonObject wallet(Shop.Ctx c) {
        Shop.Customer cu = me(c);
        JsonArray list = new JsonArray();
        for (JsonObject a : cu.activities) {
            list.add(a);
        }
        JsonObject d = ok("");
        d.addProperty("balance", s.money(c, cu.balance));
        d.addProperty("empty_message", s.tr(c, "No activity yet."));
        int idCategory = s.settings.get("wallet_category").getAsInt();
        d.addProperty("id_category", idCategory);
        d.addProperty("name_category", str(cat.path(idCategory).get(cat.path(idCategory).size() - 1), "name"));
        d.add("activities", list);
        return d;
    }

    private JsonObject partial(Shop.Ctx c, String key) {
        for (JsonObject a : me(c).activities) {
            if (intOf(a, key) == num(c.f, key) && intOf(a, "is_partial") == 1) {
                return a;
            }
        }
        throw fail(s.tr(c, "This payment cannot be found."));
    }

    /** The unpaid part becomes a cart holding the wallet top-up product at that amount. */
    JsonObject payPartial(Shop.Ctx c) {
        JsonObject a = partial(c, "id_partial");
        c.cart = null;
        Shop.Cart cart = s.cart(c);
        Shop.Line l = new Shop.Line();
        l.id_product = s.settings.get("wallet_product").getAsInt();
        l.qty = 1;
        l.price = Math.abs(a.get("amount").getAsDouble());
        cart.lines.add(l);
        return co.cartData(c);
    }

    /** The wallet credit the partial payment took goes back to the balance. */
    JsonObject cancelPartial(Shop.Ctx c) {
        JsonObject a = partial(c, "id_prepayment_last_activities");
        c.customer.activities.remove(a);
        c.customer.balance += Math.abs(a.get("amount").getAsDouble());
        return o("hasError", false, "errors", new JsonArray(), "message", s.tr(c, "The payment has been cancelled."),
                "id_prepayment_last_activities", a.get("id_prepayment_last_activities"),
                "balance", s.money(c, c.customer.balance));
    }

    // ------------------------------------------------------------------ referral

    /** A new customer invited by someone, or naming a sponsor, becomes that sponsor's friend. */
    static void linkReferral(Shop s, Shop.Customer cu, Shop.Customer sponsor) {
        for (Shop.Customer other : s.customers.values()) {
            for (JsonObject inv : other.invitations) {
                String id = str(inv, "identity");
                if (id.equalsIgnoreCase(String.valueOf(cu.email)) || id.equals(cu.mobile)) {
                    sponsor = sponsor == null ? other : sponsor;
                    inv.addProperty("accepted", 1);
                }
            }
        }
        cu.id_sponsor = sponsor == null ? 0 : sponsor.id;
    }

    private JsonObject friend(Shop.Ctx c, JsonObject inv) {
        return o("id_referralbyphone", inv.get("id_referralbyphone"), "name", str(inv, "name"),
                "identity_label", s.tr(c, "E-mail or mobile"), "identity", str(inv, "identity"),
                "date_label", s.tr(c, "Invited on"), "date_display", str(inv, "date_display"),
                "orders_count", 0, "sponsored_friend_count", 0);
    }

    JsonObject referral(Shop.Ctx c) {
        Shop.Customer cu = me(c);
        JsonObject d = ok("");
        JsonObject st = s.data.getAsJsonObject("referral");
        for (Map.Entry<String, JsonElement> e : st.entrySet()) {
            d.add(e.getKey(), e.getValue());
        }
        JsonArray invitations = new JsonArray();
        for (int i = cu.invitations.size() - 1; i >= 0; i--) {
            if (intOf(cu.invitations.get(i), "accepted") == 0) {
                invitations.add(friend(c, cu.invitations.get(i)));
            }
        }
        JsonArray friends = new JsonArray();
        for (Shop.Customer f : s.customers.values()) {
            if (f.id_sponsor == cu.id) {
                friends.add(o("id_referralbyphone", f.id, "name", f.firstname + " " + f.lastname,
                        "identity_label", s.tr(c, "E-mail or mobile"), "identity", f.email != null ? f.email : f.mobile,
                        "date_label", "", "date_display", "", "orders_count", s.ordersOf(f).size(),
                        "sponsored_friend_count", 0));
            }
        }
        d.addProperty("sponsor_info", s.tr(c, "Your sponsor code:") + " " + (cu.mobile != null ? cu.mobile : cu.email));
        d.addProperty("sponsored_customers", String.valueOf(friends.size()));
        d.add("invitations", invitations);
        d.add("friends", friends);
        d.addProperty("invitations_direction", "desc");
        d.addProperty("empty_message", s.tr(c, "You have not invited anybody yet."));
        d.addProperty("invitation_warning", "");
        d.addProperty("friends_warning", friends.size() == 0 ? s.tr(c, "None of your friends has registered yet.") : "");
        return d;
    }

    JsonObject invite(Shop.Ctx c) {
        Shop.Customer cu = me(c);
        String first = Shop.require(c, "firstname", s.tr(c, "First name"));
        String last = Shop.require(c, "lastname", s.tr(c, "Last name"));
        String identity = field(c.f, "email_or_mobile");
        if (!Account.isEmail(identity) && !Account.isMobile(identity)) {
            throw fail(s.tr(c, "Please enter a valid e-mail address or mobile number."));
        }
        if (s.customerByIdentity(identity) != null) {
            throw fail(s.tr(c, "This person is already a customer."));
        }
        for (JsonObject inv : cu.invitations) {
            if (str(inv, "identity").equalsIgnoreCase(identity)) {
                throw fail(s.tr(c, "You have already invited this person."));
            }
        }
        JsonObject inv = o("id_referralbyphone", s.newId(), "name", first + " " + last, "identity", identity,
                "date_display", Shop.date(new Date()), "accepted", 0);
        cu.invitations.add(inv);
        return o("hasError", false, "errors", new JsonArray(), "invitation", friend(c, inv),
                "message", s.tr(c, "Your invitation has been sent."));
    }

    JsonObject resend(Shop.Ctx c) {
        for (JsonObject inv : me(c).invitations) {
            if (intOf(inv, "id_referralbyphone") == num(c.f, "id_referralbyphone") && intOf(inv, "accepted") == 0) {
                inv.addProperty("date_display", Shop.date(new Date()));
                return o("hasError", false, "errors", new JsonArray(), "id_referralbyphone", inv.get("id_referralbyphone"),
                        "date_display", inv.get("date_display"), "message", s.tr(c, "Your invitation has been sent."));
            }
        }
        throw fail(s.tr(c, "This invitation cannot be found."));
    }

    // ------------------------------------------------------------------ saved carts

    private JsonObject savedRow(Shop.Ctx c, Shop.SavedCart sc) {
        double total = 0;
        for (Shop.Line l : sc.lines) {
            total += co.unit(l) * l.qty;
        }
        return o("id_keyuppsavedcarts", sc.id, "id_cart", sc.id, "name", sc.name, "total_display", s.money(c, total),
                "date_add_display", Shop.date(sc.date), "url", s.base + "/savedcart/" + sc.id);
    }

    private Shop.SavedCart saved(Shop.Ctx c) {
        for (Shop.SavedCart sc : me(c).savedCarts) {
            if (sc.id == num(c.f, "id_keyuppsavedcarts")) {
                return sc;
            }
        }
        throw fail(s.tr(c, "This saved cart cannot be found."));
    }

    JsonObject saveCart(Shop.Ctx c) {
        Shop.Customer cu = me(c);
        String name = field(c.f, "name");
        if (name.isEmpty()) {
            throw fail(s.tr(c, "Please enter a name for the cart."));
        }
        if (c.cart == null || c.cart.lines.isEmpty()) {
            throw fail(s.tr(c, "Your shopping cart is empty."));
        }
        Shop.SavedCart sc = new Shop.SavedCart();
        sc.id = s.newId();
        sc.name = name;
        for (Shop.Line l : c.cart.lines) {
            sc.lines.add(Shop.GSON.fromJson(Shop.GSON.toJson(l), Shop.Line.class));
        }
        cu.savedCarts.add(sc);
        return ok(s.tr(c, "Your cart has been saved."));
    }

    JsonObject savedCarts(Shop.Ctx c) {
        JsonArray list = new JsonArray();
        for (Shop.SavedCart sc : me(c).savedCarts) {
            list.add(savedRow(c, sc));
        }
        JsonObject d = ok("");
        d.add("carts", list);
        d.addProperty("empty_message", s.tr(c, "You have no saved carts."));
        d.addProperty("load_warning", s.tr(c, "Loading this cart replaces your current cart. Continue?"));
        return d;
    }

    JsonObject savedCartDetail(Shop.Ctx c) {
        Shop.SavedCart sc = saved(c);
        JsonArray items = new JsonArray();
        for (Shop.Line l : sc.lines) {
            items.add(cat.item(c, s.products.get(l.id_product)));
        }
        JsonObject layout = s.data.getAsJsonObject("list_layout").deepCopy();
        layout.addProperty("name", sc.name);
        layout.add("products", items);
        JsonObject d = ok("");
        d.addProperty("title", sc.name);
        d.add("cart", savedRow(c, sc));
        d.addProperty("load_warning", s.tr(c, "Loading this cart replaces your current cart. Continue?"));
        d.add("layout", layout);
        return d;
    }

    JsonObject loadSavedCart(Shop.Ctx c) {
        co.fill(c, saved(c).lines);
        return co.cartData(c);
    }

    JsonObject deleteSavedCart(Shop.Ctx c) {
        Shop.SavedCart sc = saved(c);
        c.customer.savedCarts.remove(sc);
        return o("hasError", false, "errors", new JsonArray(), "message", s.tr(c, "The saved cart has been deleted."),
                "id_keyuppsavedcarts", sc.id);
    }
}
