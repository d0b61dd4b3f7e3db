/*
 * In-memory shop behind the web-service stand-in (see ShopServer): catalogue, customers, carts,
 * checkout, orders and the shop modules the app talks to, seeded from shop.json beside it.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * All shop state and the action handlers. One lock (the handle method) serialises requests, so
 * the state needs no finer locking; tests read it through the public fields and getters.
 */
public class Shop {
    /** Nulls are written so every context_* key is present even when it has no value. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final long DAY = 24L * 3600 * 1000;

    final String base;
    final JsonObject data;
    final JsonObject settings;
    private final Random random = new Random();
    private int nextId = 1000;

    public final Map<Integer, Product> products = new LinkedHashMap<>();
    public final Map<Integer, Customer> customers = new LinkedHashMap<>();
    public final Map<Integer, Guest> guests = new LinkedHashMap<>();
    public final Map<Integer, Cart> carts = new LinkedHashMap<>();
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final Map<Integer, Address> addresses = new LinkedHashMap<>();
    public final Map<String, JsonObject> cartRules = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    /** Codes sent to an e-mail or mobile, by identity; a test reads them as the user would. */
    public final Map<String, String> verificationCodes = new HashMap<>();
    /** Identities whose code was checked, allowed to register. */
    public final Set<String> verified = new LinkedHashSet<>();
    /** Stock alerts left by guests, as "id_product_id_product_attribute" to e-mail. */
    public final Map<String, String> guestAlerts = new LinkedHashMap<>();
    /** Contact messages, device registrations and client error logs, as received. */
    public final List<Map<String, String>> contactMessages = new ArrayList<>();
    public final List<Map<String, String>> devices = new ArrayList<>();
    public final List<Map<String, String>> clientLogs = new ArrayList<>();
    /**
     * Tests may shorten the checkout as a shop can: no shipping step (the address's first carrier
     * is taken), no summary step.
     */
    public boolean skipShippingStep;
    public boolean skipSummaryStep;
    /** Tests may switch the first-use locale chooser, welcome screen and forced login on. */
    public boolean chooseLocaleOnFirstUse;
    public boolean forceLogin;
    public boolean showWelcome;
    /** Tests may set the restriction link the cart shows ({action, url, text, customer_centric}). */
    public JsonObject restriction;

    /** Loads shop.json from the system property shopserver.data, else beside this source file. */
    Shop(String base) {
        this.base = base;
        String path = System.getProperty("shopserver.data", "stubs/server/shopserver/shop.json");
        Path file = Paths.get(path);
        if (!Files.exists(file)) {
            file = Paths.get(System.getProperty("user.dir")).resolve(path);
        }
        try {
            String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", base);
            data = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file.toAbsolutePath(), e);
        }
        settings = data.getAsJsonObject("settings");
        chooseLocaleOnFirstUse = settings.get("choose_locale_on_first_use").getAsInt() == 1;
        forceLogin = settings.get("force_login").getAsInt() == 1;
        showWelcome = settings.get("show_welcome").getAsInt() == 1;
        for (JsonElement e : data.getAsJsonArray("products")) {
            Product p = GSON.fromJson(e, Product.class);
            products.put(p.id, p);
        }
        for (JsonElement e : data.getAsJsonArray("cart_rules")) {
            cartRules.put(str(e.getAsJsonObject(), "code").toUpperCase(Locale.ROOT), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("comments")) {
            Comment c = GSON.fromJson(e, Comment.class);
            c.date = new Date(System.currentTimeMillis() - c.days_ago * DAY);
            comments.add(c);
        }
        for (JsonElement e : data.getAsJsonArray("customers")) {
            JsonObject o = e.getAsJsonObject();
            Customer c = GSON.fromJson(o, Customer.class);
            customers.put(c.id, c);
            for (JsonElement a : o.getAsJsonArray("address_list")) {
                Address ad = GSON.fromJson(a, Address.class);
                ad.id_customer = c.id;
                addresses.put(ad.id_address, ad);
            }
        }
    }

    // ------------------------------------------------------------------ state classes

    /** A catalogue product as the data file describes it; stock and sales change with orders. */
    public static class Product {
        public int id;
        public String name;
        public String reference;
        public String description_short;
        public String description;
        public double price;
        public int id_category_default;
        public List<Integer> categories = new ArrayList<>();
        public int id_manufacturer;
        public int quantity;
        public int sales;
        public int age_days;
        public int images = 1;
        public int minimal_quantity = 1;
        public int online_only;
        public int is_virtual;
        public double weight;
        public String condition = "new";
        public List<String> tags = new ArrayList<>();
        public List<Combination> combinations = new ArrayList<>();
        public Special special;
        public JsonArray features = new JsonArray();
        public JsonArray attachments = new JsonArray();
        public JsonArray videos = new JsonArray();
        public JsonArray customization_fields = new JsonArray();
    }

    public static class Combination {
        public int id;
        public List<Integer> attributes = new ArrayList<>();
        public double price;
        public int quantity;
        public int default_on;
        public List<Integer> images = new ArrayList<>();
    }

    /** A special price: a percentage (0.2) or an amount, until to_days from now. */
    public static class Special {
        public String type;
        public double reduction;
        public int to_days;
    }

    public static class Customer {
        public int id;
        public String email;
        public String mobile;
        public String passwd;
        public String firstname;
        public String lastname;
        public int id_gender;
        public int newsletter;
        public int optin;
        public int points;
        public double balance;
        public int id_sponsor;
        public List<String> wish = new ArrayList<>();
        public List<String> alerts = new ArrayList<>();
        public List<JsonObject> loyalty = new ArrayList<>();
        public List<JsonObject> vouchers = new ArrayList<>();
        public List<JsonObject> activities = new ArrayList<>();
        public List<JsonObject> invitations = new ArrayList<>();
        public List<SavedCart> savedCarts = new ArrayList<>();
    }

    public static class Guest {
        public int id;
        public int id_customer;
    }

    public static class Address {
        public int id_address;
        public int id_customer;
        public int id_country;
        public int id_state;
        public String alias;
        public String firstname;
        public String lastname;
        public String address1;
        public String postcode;
        public String city;
        public String phone;
        public String phone_mobile;
        public String other;
        public String dni;
        public boolean deleted;
    }

    /** One cart line; customizations get their own line with a non-zero id_customization. */
    public static class Line {
        public int id_product;
        public int id_product_attribute;
        public int id_customization;
        public int qty;
        public Double price;
        public Map<String, String> texts = new LinkedHashMap<>();
        public Map<String, String> files = new LinkedHashMap<>();
    }

    public static class Cart {
        public int id;
        public int id_guest;
        public int id_customer;
        public List<Line> lines = new ArrayList<>();
        public List<String> rules = new ArrayList<>();
        public int id_address_delivery;
        public int id_address_invoice;
        public String carrierKey;
        public String deliveryTime;
        public String message = "";
        public int gift;
        public int recyclable;
        public String giftMessage = "";
        public String location;
        public int id_order;

        public int count() {
            int n = 0;
            for (Line l : lines) {
                n += l.qty;
            }
            return n;
        }
    }

    public static class Order {
        public int id;
        public String reference;
        public int id_customer;
        public int id_cart;
        public Date date = new Date();
        public String state;
        public String payment;
        public String module;
        public String carrier;
        public String deliveryTime;
        public List<Line> lines = new ArrayList<>();
        public List<String[]> discounts = new ArrayList<>();
        public double products;
        public double discount;
        public double shipping;
        public double wrapping;
        public double total;
        public int id_address_delivery;
        public int id_address_invoice;
        public List<String[]> messages = new ArrayList<>();
        /** The carrier's shipping number, once the shop has shipped the order. */
        public String tracking = "";
    }

    public static class SavedCart {
        public int id;
        public String name;
        public Date date = new Date();
        public List<Line> lines = new ArrayList<>();
    }

    public static class Comment {
        public int id;
        public int id_product;
        public int id_parent;
        public int id_customer;
        public String name;
        public String title;
        public String content;
        public float grade;
        public int days_ago;
        public Date date;
        public int up;
        public int down;
        public Set<String> voters = new LinkedHashSet<>();
        public Set<String> reporters = new LinkedHashSet<>();
    }

    // ------------------------------------------------------------------ tests' view

    public String verificationCode(String identity) {
        synchronized (this) {
            return verificationCodes.get(identity);
        }
    }

    public Customer customerByIdentity(String identity) {
        synchronized (this) {
            for (Customer c : customers.values()) {
                if (identity.equalsIgnoreCase(c.email) || identity.equals(c.mobile)) {
                    return c;
                }
            }
            return null;
        }
    }

    public List<Order> ordersOf(Customer c) {
        synchronized (this) {
            List<Order> list = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.id_customer == c.id) {
                    list.add(o);
                }
            }
            return list;
        }
    }

    public List<Address> addressesOf(Customer c) {
        synchronized (this) {
            List<Address> list = new ArrayList<>();
            for (Address a : addresses.values()) {
                if (a.id_customer == c.id && !a.deleted) {
                    list.add(a);
                }
            }
            return list;
        }
    }

    // ------------------------------------------------------------------ request handling

    /** What one request knows about its caller; filled from the cookie fields it carries. */
    static class Ctx {
        Map<String, String> f;
        Map<String, byte[]> files;
        JsonObject lang;
        JsonObject currency;
        Guest guest;
        Customer customer;
        Cart cart;
        int flag;
    }

    /** An error the app shows: at the reply's top level (top) or inside data. */
    static class Fail extends RuntimeException {
        final boolean top;

        Fail(String message, boolean top) {
            super(message);
            this.top = top;
        }
    }

    static Fail fail(String message) {
        return new Fail(message, false);
    }

    synchronized Object handle(Map<String, String> f, Map<String, byte[]> files) {
        String action = f.containsKey("action") ? f.get("action") : "";
        if (action.equals("get_domain")) {
            return base + "/ws";
        }
        Ctx c = context(f);
        c.files = files;
        JsonElement body;
        try {
            body = Actions.run(this, action, c);
        } catch (Fail e) {
            body = error(e.getMessage());
            if (e.top) {
                JsonObject r = envelope(c, JsonNull.INSTANCE);
                r.addProperty("hasError", true);
                r.getAsJsonArray("errors").add(e.getMessage());
                return r;
            }
        }
        return envelope(c, body);
    }

    JsonObject error(String message) {
        JsonObject d = o("hasError", true, "message", "");
        JsonArray errors = new JsonArray();
        errors.add(message);
        d.add("errors", errors);
        return d;
    }

    private Ctx context(Map<String, String> f) {
        Ctx c = new Ctx();
        c.f = f;
        c.lang = byId(data.getAsJsonArray("languages"), "id_lang", num(f, "id_lang"));
        // Before any language is chosen the device language picks one, if the shop has it.
        for (JsonElement e : data.getAsJsonArray("languages")) {
            if (num(f, "id_lang") == 0 && str(e.getAsJsonObject(), "iso_code").equals(f.get("device_language"))) {
                c.lang = e.getAsJsonObject();
            }
        }
        c.currency = byId(data.getAsJsonArray("currencies"), "id_currency", num(f, "id_currency"));
        Customer cu = customers.get(num(f, "id_customer"));
        String email = f.get("email");
        // update_password sends the current password in passwd; its handler checks it.
        boolean passwordOk = cu != null && (cu.passwd.equals(f.get("passwd")) || "update_password".equals(f.get("action")));
        if (passwordOk && email != null
                && (email.equalsIgnoreCase(cu.email) || email.equals(cu.mobile))) {
            c.customer = cu;
        }
        c.guest = guests.get(num(f, "id_guest"));
        if (c.guest == null) {
            c.guest = new Guest();
            c.guest.id = nextId++;
            guests.put(c.guest.id, c.guest);
        }
        Cart cart = carts.get(num(f, "id_cart"));
        if (cart != null && cart.id_order == 0 && (c.customer != null ? cart.id_customer == c.customer.id
                : cart.id_customer == 0 && cart.id_guest == c.guest.id)) {
            c.cart = cart;
        } else if (c.customer != null) {
            c.cart = lastOpenCart(c.customer);
        }
        return c;
    }

    Cart lastOpenCart(Customer cu) {
        Cart found = null;
        for (Cart cart : carts.values()) {
            if (cart.id_customer == cu.id && cart.id_order == 0) {
                found = cart;
            }
        }
        return found;
    }

    /** The caller's cart, made when the first product goes in. */
    Cart cart(Ctx c) {
        if (c.cart == null) {
            c.cart = new Cart();
            c.cart.id = nextId++;
            c.cart.id_guest = c.guest.id;
            c.cart.id_customer = c.customer == null ? 0 : c.customer.id;
            carts.put(c.cart.id, c.cart);
        }
        return c.cart;
    }

    /** Logs the caller in: the guest's filled cart becomes the customer's. */
    void login(Ctx c, Customer cu) {
        c.customer = cu;
        c.guest.id_customer = cu.id;
        if (c.cart != null && !c.cart.lines.isEmpty()) {
            c.cart.id_customer = cu.id;
        } else {
            c.cart = lastOpenCart(cu);
        }
    }

    JsonObject envelope(Ctx c, JsonElement body) {
        Customer cu = c.customer;
        JsonObject r = o("hasError", false, "errors", new JsonArray(), "flag", c.flag,
                "context_id_shop", 1, "context_id_lang", c.lang.get("id_lang"),
                "context_id_currency", c.currency.get("id_currency"),
                "context_id_cart", c.cart == null ? 0 : c.cart.id,
                "context_nb_products", c.cart == null ? 0 : c.cart.count(),
                "context_id_customer", cu == null ? 0 : cu.id, "context_id_guest", c.guest.id,
                "context_lang_iso_code", c.lang.get("iso_code"),
                "context_customer_display", cu == null ? null : cu.firstname + " " + cu.lastname,
                "context_customer_identity", cu == null ? null : cu.email != null ? cu.email : cu.mobile,
                "customer", cu == null ? null : o("firstname", cu.firstname, "lastname", cu.lastname,
                        "newsletter", cu.newsletter, "optin", cu.optin, "id_gender", cu.id_gender));
        r.add("data", body);
        return r;
    }

    // ------------------------------------------------------------------ shared helpers

    int newId() {
        return nextId++;
    }

    String newCode(int digits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    String reference() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            s.append((char) ('A' + random.nextInt(26)));
        }
        return s.toString();
    }

    /** Prices are kept in the default currency and shown in the caller's one. */
    String money(Ctx c, double amount) {
        double v = amount * c.currency.get("rate").getAsDouble();
        return String.format(Locale.ROOT, c.currency.get("format").getAsString(), v);
    }

    static String date(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(d);
    }

    String tr(Ctx c, String key) {
        JsonObject t = c.lang.getAsJsonObject("translations");
        return t.has(key) ? t.get(key).getAsString() : key;
    }

    String img(String name) {
        return base + "/img/" + name + ".png";
    }

    /** The image map the app keys by configuration image_types. */
    JsonObject images(String name) {
        JsonObject m = new JsonObject();
        for (Map.Entry<String, JsonElement> e : settings.getAsJsonObject("image_sizes").entrySet()) {
            int size = e.getValue().getAsInt();
            m.add(e.getKey(), o("url", img(name + "-" + e.getKey()), "width", size, "height", size));
        }
        return m;
    }

    static int num(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.trim().isEmpty()) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String field(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v.trim();
    }

    static String require(Ctx c, String key, String label) {
        String v = field(c.f, key);
        if (v.isEmpty()) {
            throw fail(label + " is required.");
        }
        return v;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static JsonObject byId(JsonArray list, String key, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return list.get(0).getAsJsonObject();
    }

    static JsonObject findId(JsonArray list, String key, int id) {
        for (JsonElement e : list) {
            if (intOf(e.getAsJsonObject(), key) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Builds a JSON object from key/value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            r.add((String) kv[i], j(kv[i + 1]));
        }
        return r;
    }

    static JsonElement j(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(j(x));
            }
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    static <T> void sortBy(List<T> list, Comparator<T> cmp) {
        list.sort(cmp);
    }
}
