/*
 * Catalogue part of the shop web-service stand-in (see ShopServer): categories, product lists
 * with paging, sort and layered filters, search, and the product page.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static shopserver.Shop.fail;
import static shopserver.Shop.intOf;
import static shopserver.Shop.j;
import static shopserver.Shop.num;
import static shopserver.Shop.o;
import static shopserver.Shop.str;

/** Stateless views of the catalogue held by a Shop. */
class Catalog {
    private final Shop s;

    Catalog(Shop s) {
        this.s = s;
    }

    // ------------------------------------------------------------------ prices and stock

    Shop.Combination combination(Shop.Product p, int id) {
        Shop.Combination def = null;
        for (Shop.Combination c : p.combinations) {
            if (c.id == id) {
                return c;
            }
            if (def == null || c.default_on == 1) {
                def = c;
            }
        }
        return id == 0 ? def : null;
    }

    boolean specialActive(Shop.Product p) {
        return p.special != null && p.special.to_days > 0;
    }

    Date specialEnd(Shop.Product p) {
        return new Date(Shop.DAY * (System.currentTimeMillis() / Shop.DAY + p.special.to_days));
    }

    double regular(Shop.Product p, Shop.Combination c) {
        return p.price + (c == null ? 0 : c.price);
    }

    /** The price a customer pays for one unit, special price included. */
    double price(Shop.Product p, Shop.Combination c) {
        double v = regular(p, c);
        if (specialActive(p)) {
            v = "percentage".equals(p.special.type) ? v * (1 - p.special.reduction) : v - p.special.reduction;
        }
        return Math.round(Math.max(v, 0) * 100) / 100.0;
    }

    int stock(Shop.Product p, Shop.Combination c) {
        return c == null ? p.quantity : c.quantity;
    }

    boolean isNew(Shop.Product p) {
        return p.age_days <= s.settings.get("new_days").getAsInt();
    }

    boolean requiresCustomization(Shop.Product p) {
        for (JsonElement e : p.customization_fields) {
            if (intOf(e.getAsJsonObject(), "required") == 1) {
                return true;
            }
        }
        return false;
    }

    String reductionText(Shop.Ctx c, Shop.Product p) {
        if (!specialActive(p)) {
            return "";
        }
        return "percentage".equals(p.special.type) ? "-" + Math.round(p.special.reduction * 100) + "%"
                : "-" + s.money(c, p.special.reduction);
    }

    /** A product as list rows and sliders show it. */
    JsonObject item(Shop.Ctx c, Shop.Product p) {
        Shop.Combination cb = combination(p, 0);
        int stock = stock(p, cb);
        String button = requiresCustomization(p) ? "customize" : stock > 0 ? "add_to_cart" : "more";
        JsonObject r = o("id_product", p.id, "id_product_attribute", cb == null ? 0 : cb.id, "name", p.name,
                "cover", s.images("p" + p.id + "-0"), "can_display_price", 1,
                "price_display", s.money(c, price(p, cb)),
                "old_price_display", specialActive(p) ? s.money(c, regular(p, cb)) : "",
                "reduction_display", reductionText(c, p),
                "on_sale", specialActive(p) ? 1 : 0, "on_sale_label", s.tr(c, "On sale!"),
                "reduced_price_label", specialActive(p) ? s.tr(c, "Reduced price!") : "",
                "is_new", isNew(p) ? 1 : 0, "new_label", s.tr(c, "New"),
                "online_only", p.online_only, "online_only_label", s.tr(c, "Online only"), "pack_info", "",
                "availability_display", stock > 0 ? s.tr(c, "In stock") : s.tr(c, "Out of stock"),
                "availability_status", stock > 0 ? "in" : "oos",
                "button", button, "button_label", s.tr(c, button.equals("add_to_cart") ? "Add to cart"
                        : button.equals("customize") ? "Customize" : "More"), "button_icon", "\ue80a",
                "quantity_box_value", p.minimal_quantity, "minimal_quantity", p.minimal_quantity,
                "quantity_step", 1, "maximum_quantity", stock, "colors", colors(p), "colors_info", "",
                "specific_price", specialActive(p) ? o("to", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.ROOT).format(specialEnd(p))) : null);
        return r;
    }

    private JsonArray colors(Shop.Product p) {
        JsonArray a = new JsonArray();
        Set<Integer> seen = new LinkedHashSet<>();
        for (Shop.Combination cb : p.combinations) {
            for (int id : cb.attributes) {
                JsonObject at = attribute(id);
                if (at != null && at.has("color") && seen.add(id)) {
                    a.add(o("color", str(at, "color"), "pattern", null));
                }
            }
        }
        return a;
    }

    JsonObject attribute(int id) {
        for (JsonElement g : s.data.getAsJsonArray("attribute_groups")) {
            JsonObject at = Shop.findId(g.getAsJsonObject().getAsJsonArray("attributes"), "id_attribute", id);
            if (at != null) {
                return at;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ categories

    JsonObject category(Shop.Ctx c, JsonObject cat, boolean children) {
        JsonObject r = o("id_category", cat.get("id_category"), "name", cat.get("name"),
                "image", s.img("c" + intOf(cat, "id_category")), "subtitle", cat.get("subtitle"));
        JsonArray subs = new JsonArray();
        if (children && cat.has("categories")) {
            for (JsonElement e : cat.getAsJsonArray("categories")) {
                subs.add(category(c, e.getAsJsonObject(), true));
            }
        }
        r.add("categories", subs);
        return r;
    }

    /** The chain of categories from the top down to id, empty when unknown. */
    List<JsonObject> path(int id) {
        List<JsonObject> path = new ArrayList<>();
        walk(s.data.getAsJsonArray("categories"), id, path);
        return path;
    }

    private boolean walk(JsonArray list, int id, List<JsonObject> path) {
        for (JsonElement e : list) {
            JsonObject cat = e.getAsJsonObject();
            path.add(cat);
            if (intOf(cat, "id_category") == id
                    || cat.has("categories") && walk(cat.getAsJsonArray("categories"), id, path)) {
                return true;
            }
            path.remove(path.size() - 1);
        }
        return false;
    }

    /** Products of a category and of every category below it. */
    boolean inCategory(Shop.Product p, JsonObject cat) {
        if (p.categories.contains(intOf(cat, "id_category"))) {
            return true;
        }
        if (cat.has("categories")) {
            for (JsonElement e : cat.getAsJsonArray("categories")) {
                if (inCategory(p, e.getAsJsonObject())) {
                    return true;
                }
            }
        }
        return false;
    }

    JsonObject getCategories(Shop.Ctx c) {
        JsonArray cats = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("categories")) {
            cats.add(category(c, e.getAsJsonObject(), true));
        }
        return o("hasError", false, "errors", new JsonArray(), "message", "", "categories", cats,
                "layout", s.data.get("category_layout"));
    }

    // ------------------------------------------------------------------ lists

    /** Answers every product-list action: the action picks the products, then filter, sort, page. */
    JsonObject list(Shop.Ctx c, String action) {
        List<Shop.Product> base = new ArrayList<>();
        JsonObject r = o("hasError", false, "errors", new JsonArray(), "no_sort", 0, "name", "", "description", "");
        JsonObject cat = null;
        String query = Shop.field(c.f, "search_query").toLowerCase(Locale.ROOT);
        if (action.equals("search") && query.isEmpty()) {
            throw fail(s.tr(c, "Please enter a search keyword"));
        }
        for (Shop.Product p : s.products.values()) {
            boolean in;
            switch (action) {
                case "get_products_by_category":
                    if (cat == null) {
                        List<JsonObject> path = path(num(c.f, "id_category"));
                        if (path.isEmpty()) {
                            throw fail(s.tr(c, "This category is not available."));
                        }
                        cat = path.get(path.size() - 1);
                    }
                    in = inCategory(p, cat);
                    break;
                case "get_products_by_manufacturer":
                    in = p.id_manufacturer == num(c.f, "id_manufacturer");
                    break;
                case "get_products_by_tag":
                    in = p.tags.contains(Shop.field(c.f, "tag"));
                    break;
                case "get_new_products":
                    in = isNew(p);
                    break;
                case "get_best_sales_products":
                    in = p.sales > 0;
                    break;
                case "get_special_products":
                    in = specialActive(p);
                    break;
                default:
                    in = matches(p, query);
            }
            if (in) {
                base.add(p);
            }
        }
        List<Shop.Product> found = base;
        if (cat != null) {
            JsonObject selected = null;
            String sf = Shop.field(c.f, "selected_filters");
            if (!sf.isEmpty()) {
                selected = JsonParser.parseString(sf).getAsJsonObject();
                found = new ArrayList<>();
                for (Shop.Product p : base) {
                    if (passes(p, selected)) {
                        found.add(p);
                    }
                }
            }
            r.add("filter_block", filters(c, base, selected));
            r.addProperty("name", str(cat, "name"));
            r.addProperty("description", str(cat, "description"));
            JsonArray path = new JsonArray();
            for (JsonObject pc : path(intOf(cat, "id_category"))) {
                path.add(category(c, pc, false));
            }
            r.add("path", path);
            JsonObject subs = s.data.getAsJsonObject("subcategories_layout").deepCopy();
            subs.add("categories", category(c, cat, true).get("categories"));
            r.add("subcategories", subs);
        }
        if (action.equals("get_products_by_manufacturer")) {
            JsonObject m = Shop.findId(s.data.getAsJsonArray("manufacturers"), "id_manufacturer", num(c.f, "id_manufacturer"));
            if (m == null) {
                throw fail(s.tr(c, "This manufacturer is not available."));
            }
            r.addProperty("name", str(m, "name"));
            r.addProperty("description", str(m, "description"));
        }
        sort(found, action, Shop.field(c.f, "order"));
        boolean instant = "1".equals(c.f.get("instant"));
        int size = instant ? s.data.getAsJsonObject("configuration").get("instant_search_limit").getAsInt()
                : s.settings.get("page_size").getAsInt();
        int page = Math.max(1, num(c.f, "p"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            items.add(item(c, found.get(i)));
        }
        JsonObject layout = s.data.getAsJsonObject("list_layout").deepCopy();
        layout.add("products", items);
        r.add("layout", layout);
        r.addProperty("total", found.size());
        r.addProperty("message", found.isEmpty() ? s.tr(c, "There are no products.") : "");
        return r;
    }

    private boolean matches(Shop.Product p, String query) {
        String text = (p.name + " " + p.reference + " " + p.description_short + " " + String.join(" ", p.tags))
                .toLowerCase(Locale.ROOT);
        for (String word : query.split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private void sort(List<Shop.Product> list, String action, String order) {
        Comparator<Shop.Product> cmp;
        // "position" is each list's own order, so a list's pages agree whether it is sent or not
        String key = order.isEmpty() || order.equals("position:asc") ? (action.equals("get_best_sales_products") ? "sales:desc"
                : action.equals("get_new_products") ? "date_add:desc" : "position:asc") : order;
        switch (key.split(":")[0]) {
            case "price":
                cmp = Comparator.comparingDouble(p -> price(p, combination(p, 0)));
                break;
            case "name":
                cmp = Comparator.comparing(p -> p.name.toLowerCase(Locale.ROOT));
                break;
            case "date_add":
                cmp = Comparator.comparingInt(p -> -p.age_days);
                break;
            case "sales":
                cmp = Comparator.comparingInt(p -> p.sales);
                break;
            default:
                cmp = Comparator.comparingInt(p -> p.id);
        }
        list.sort(key.endsWith(":desc") ? cmp.reversed() : cmp);
    }

    // ------------------------------------------------------------------ layered filters

    private Set<Integer> attributesOf(Shop.Product p) {
        Set<Integer> set = new LinkedHashSet<>();
        for (Shop.Combination cb : p.combinations) {
            set.addAll(cb.attributes);
        }
        return set;
    }

    /** Within one filter (one attribute group) any checked value may match; all filters must match. */
    boolean passes(Shop.Product p, JsonObject selected) {
        for (Map.Entry<String, JsonElement> e : selected.entrySet()) {
            JsonObject values = e.getValue().getAsJsonObject();
            if (values.size() == 0) {
                continue;
            }
            if (e.getKey().equals("price")) {
                double v = price(p, combination(p, 0));
                if (v < values.get("0").getAsDouble() || v > values.get("1").getAsDouble() + 0.999) {
                    return false;
                }
                continue;
            }
            boolean any = false;
            Map<String, Boolean> groups = new HashMap<>();
            for (Map.Entry<String, JsonElement> v : values.entrySet()) {
                String value = v.getValue().getAsString();
                int id = Integer.parseInt(value.contains("_") ? value.substring(value.indexOf('_') + 1) : value);
                switch (e.getKey()) {
                    case "id_attribute_group":
                        groups.merge(value.substring(0, value.indexOf('_')), attributesOf(p).contains(id), Boolean::logicalOr);
                        any = !groups.containsValue(false);
                        break;
                    case "manufacturer":
                        any |= p.id_manufacturer == id;
                        break;
                    case "quantity":
                        any |= (p.quantity > 0 ? 1 : 0) == id;
                        break;
                    default:
                        any = true;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private JsonObject filters(Shop.Ctx c, List<Shop.Product> base, JsonObject selected) {
        JsonArray list = new JsonArray();
        for (JsonElement ge : s.data.getAsJsonArray("attribute_groups")) {
            JsonObject g = ge.getAsJsonObject();
            int gid = intOf(g, "id_attribute_group");
            JsonObject f = filter(str(g, "name"), "id_attribute_group", gid, intOf(g, "is_color_group") == 1);
            for (JsonElement ae : g.getAsJsonArray("attributes")) {
                JsonObject a = ae.getAsJsonObject();
                int id = intOf(a, "id_attribute");
                int n = 0;
                for (Shop.Product p : base) {
                    n += attributesOf(p).contains(id) ? 1 : 0;
                }
                if (n > 0) {
                    value(f, String.valueOf(id), str(a, "name"), n, isChecked(selected, "id_attribute_group", gid + "_" + id),
                            id, str(a, "color"));
                }
            }
            if (f.getAsJsonArray("values_order").size() > 0) {
                list.add(f);
            }
        }
        JsonObject mf = filter(s.tr(c, "Manufacturer"), "manufacturer", 0, false);
        for (JsonElement me : s.data.getAsJsonArray("manufacturers")) {
            int id = intOf(me.getAsJsonObject(), "id_manufacturer");
            int n = 0;
            for (Shop.Product p : base) {
                n += p.id_manufacturer == id ? 1 : 0;
            }
            if (n > 0) {
                value(mf, String.valueOf(id), str(me.getAsJsonObject(), "name"), n,
                        isChecked(selected, "manufacturer", String.valueOf(id)), id, null);
            }
        }
        if (mf.getAsJsonArray("values_order").size() > 0) {
            list.add(mf);
        }
        if (!base.isEmpty()) {
            double min = Double.MAX_VALUE;
            double max = 0;
            for (Shop.Product p : base) {
                double v = price(p, combination(p, 0));
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            JsonObject pf = filter(s.tr(c, "Price"), "price", 0, false);
            pf.addProperty("slider", "true");
            pf.addProperty("min", String.valueOf((int) Math.floor(min)));
            pf.addProperty("max", String.valueOf((int) Math.ceil(max)));
            pf.addProperty("unit", c.currency.get("sign").getAsString());
            pf.addProperty("step", 1f);
            JsonObject sel = selected != null && selected.has("price") ? selected.getAsJsonObject("price") : null;
            value(pf, "0", "", 0, "false", sel == null ? (int) Math.floor(min) : (int) sel.get("0").getAsDouble(), null);
            value(pf, "1", "", 0, "false", sel == null ? (int) Math.ceil(max) : (int) sel.get("1").getAsDouble(), null);
            pf.add("values_order", new JsonArray());
            list.add(pf);
        }
        return o("filters", list, "hide_0_values", 1, "show_qties", 1);
    }

    private JsonObject filter(String name, String type, int idKey, boolean color) {
        return o("name", name, "type_lite", type, "id_key", idKey, "filter_type", 0, "slider", "",
                "is_color_group", color ? "true" : "false", "values", new JsonObject(),
                "values_order", new JsonArray(), "min", null, "max", null, "unit", "", "step", 0,
                "list_of_values", new JsonArray());
    }

    private void value(JsonObject f, String key, String name, int nbr, String checked, int value, String color) {
        f.getAsJsonObject("values").add(key, o("name", name, "nbr", nbr, "checked", checked, "value", value,
                "color", color, "pattern", null, "no_filters", ""));
        f.getAsJsonArray("values_order").add(key);
    }

    private String isChecked(JsonObject selected, String type, String value) {
        if (selected != null && selected.has(type)) {
            for (Map.Entry<String, JsonElement> e : selected.getAsJsonObject(type).entrySet()) {
                if (e.getValue().getAsString().equals(value)) {
                    return "true";
                }
            }
        }
        return "false";
    }

    // ------------------------------------------------------------------ product page

    JsonObject getProduct(Shop.Ctx c) {
        Shop.Product p = s.products.get(num(c.f, "id_product"));
        if (p == null) {
            throw fail(s.tr(c, "This product is no longer available."));
        }
        Shop.Combination cb = combination(p, num(c.f, "id_product_attribute"));
        if (cb == null) {
            cb = combination(p, 0);
        }
        JsonObject pr = item(c, p);
        int stock = stock(p, cb);
        pr.addProperty("id_product_attribute", cb == null ? 0 : cb.id);
        pr.addProperty("link", s.base + "/product/" + p.id);
        pr.addProperty("price_display", s.money(c, price(p, cb)));
        pr.addProperty("old_price_display", specialActive(p) ? s.money(c, regular(p, cb)) : "");
        pr.addProperty("availability_display", stock > 0 ? s.tr(c, "In stock") : s.tr(c, "Out of stock"));
        pr.addProperty("availability_status", stock > 0 ? "in" : "oos");
        pr.addProperty("maximum_quantity", stock);
        pr.addProperty("reference", p.reference);
        pr.addProperty("description_short", p.description_short);
        pr.addProperty("description", p.description);
        pr.addProperty("condition", p.condition);
        JsonArray images = new JsonArray();
        for (int i = 0; i < p.images; i++) {
            images.add(s.images("p" + p.id + "-" + i));
        }
        pr.add("images", images);
        JsonArray groups = new JsonArray();
        Set<Integer> used = attributesOf(p);
        for (JsonElement ge : s.data.getAsJsonArray("attribute_groups")) {
            JsonObject g = ge.getAsJsonObject().deepCopy();
            JsonArray attrs = new JsonArray();
            for (JsonElement ae : g.getAsJsonArray("attributes")) {
                if (used.contains(intOf(ae.getAsJsonObject(), "id_attribute"))) {
                    JsonObject a = ae.getAsJsonObject().deepCopy();
                    a.addProperty("texture", (String) null);
                    attrs.add(a);
                }
            }
            if (attrs.size() > 0) {
                g.add("attributes", attrs);
                groups.add(g);
            }
        }
        pr.add("attribute_groups", groups);
        JsonArray combos = new JsonArray();
        for (Shop.Combination x : p.combinations) {
            int st = stock(p, x);
            combos.add(o("id_product_attribute", x.id, "attributes", j(x.attributes),
                    "price_display", s.money(c, price(p, x)),
                    "old_price_display", specialActive(p) ? s.money(c, regular(p, x)) : "",
                    "availability_display", st > 0 ? s.tr(c, "In stock") : s.tr(c, "Out of stock"),
                    "availability_status", st > 0 ? "in" : "oos", "minimal_quantity", p.minimal_quantity,
                    "images", j(x.images)));
        }
        pr.add("combinations", combos);
        pr.add("customization_fields", p.customization_fields);
        pr.add("features", features(p));
        pr.add("attachments", p.attachments);
        pr.add("videos", p.videos);
        pr.add("tags", j(p.tags));
        JsonArray path = new JsonArray();
        for (JsonObject pc : path(p.id_category_default)) {
            path.add(category(c, pc, false));
        }
        pr.add("path", path);
        String key = p.id + "_" + (cb == null ? 0 : cb.id);
        pr.addProperty("is_wished", c.customer != null && c.customer.wish.contains(key) ? 1 : 0);
        pr.addProperty("has_alert", c.customer != null && c.customer.alerts.contains(key) ? 1 : 0);
        JsonObject m = Shop.findId(s.data.getAsJsonArray("manufacturers"), "id_manufacturer", p.id_manufacturer);
        pr.addProperty("manufacturer_name", m == null ? null : str(m, "name"));
        return o("hasError", false, "errors", new JsonArray(), "message", "", "product", pr);
    }

    /** Features come as flat rows in the data; the page wants them grouped. */
    private JsonArray features(Shop.Product p) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : p.features) {
            JsonObject f = e.getAsJsonObject();
            JsonObject g = null;
            for (JsonElement ge : groups) {
                if (str(ge.getAsJsonObject(), "name").equals(str(f, "group"))) {
                    g = ge.getAsJsonObject();
                }
            }
            if (g == null) {
                g = o("name", str(f, "group"), "hide_group_name", 0, "features", new JsonArray());
                groups.add(g);
            }
            String v = str(f, "value");
            int type = "yes".equals(v) ? 1 : "no".equals(v) ? -1 : 0;
            JsonArray values = new JsonArray();
            values.add(o("value_type", type, "value", v));
            g.getAsJsonArray("features").add(o("name", str(f, "name"), "values", values));
        }
        return groups;
    }
}
