/*
 * Account part of the shop web-service stand-in (see ShopServer): verification codes,
 * registration, log-in, identity, password, addresses and the contact form.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static shopserver.Shop.fail;
import static shopserver.Shop.field;
import static shopserver.Shop.intOf;
import static shopserver.Shop.num;
import static shopserver.Shop.o;
import static shopserver.Shop.str;

/** Customer-facing account actions. */
class Account {
    private final Shop s;

    Account(Shop s) {
        this.s = s;
    }

    static boolean isEmail(String v) {
        return v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean isMobile(String v) {
        return v.matches("\\+?[0-9]{8,15}");
    }

    JsonObject configuration() {
        return s.data.getAsJsonObject("configuration");
    }

    /** The registration form settings the app reuses from the verification replies. */
    private JsonObject form(Shop.Ctx c, JsonObject d) {
        JsonObject reg = s.data.getAsJsonObject("registration");
        for (Map.Entry<String, JsonElement> e : reg.entrySet()) {
            d.add(e.getKey(), e.getValue());
        }
        d.add("countries", s.data.get("countries"));
        d.add("genders", configuration().get("genders"));
        return d;
    }

    JsonObject sendCode(Shop.Ctx c) {
        boolean recover = "1".equals(c.f.get("recover_password"));
        boolean isNew = "1".equals(c.f.get("new_customer"));
        String email = field(c.f, "email");
        String mobile = field(c.f, "mobile");
        String either = field(c.f, "email_or_mobile");
        if (!either.isEmpty()) {
            if (isEmail(either)) {
                email = either;
            } else if (isMobile(either)) {
                mobile = either;
            } else {
                throw fail(s.tr(c, "Please enter a valid e-mail address or mobile number."));
            }
        }
        if (email.isEmpty() && mobile.isEmpty()) {
            throw fail(s.tr(c, "Please enter your e-mail address or mobile number."));
        }
        if (!email.isEmpty() && !isEmail(email) || !mobile.isEmpty() && !isMobile(mobile)) {
            throw fail(s.tr(c, "Please enter a valid e-mail address or mobile number."));
        }
        String identity = email.isEmpty() ? mobile : email;
        Shop.Customer known = !email.isEmpty() && s.customerByIdentity(email) != null ? s.customerByIdentity(email)
                : mobile.isEmpty() ? null : s.customerByIdentity(mobile);
        if (isNew && known != null) {
            throw fail(s.tr(c, "An account using this e-mail address or mobile number has already been registered."));
        }
        if (recover && known == null) {
            throw fail(s.tr(c, "There is no account registered for this e-mail address or mobile number."));
        }
        String code = s.newCode(5);
        s.verificationCodes.put(identity, code);
        System.out.println("[shopserver] verification code for " + identity + ": " + code);
        JsonObject d = o("hasError", false, "errors", new JsonArray(),
                "message", s.tr(c, "A verification code has been sent to") + " " + identity,
                "new_customer", isNew ? 1 : 0, "ignore_verification", 0, "can_resend", 1,
                "seconds", s.settings.get("resend_seconds").getAsInt(), "recover_password", recover ? 1 : 0,
                "get_registration_settings", "1".equals(c.f.get("get_registration_settings")) ? 1 : 0,
                "customer_centric", 0, "email", email, "mobile", mobile, "identity", identity,
                "after_registration_action", null, "after_registration_link", null);
        return isNew ? form(c, d) : d;
    }

    JsonObject verifyCode(Shop.Ctx c) {
        String identity = field(c.f, "email_or_mobile");
        String code = field(c.f, "verification_code");
        if (code.isEmpty() || !code.equals(s.verificationCodes.get(identity))) {
            throw fail(s.tr(c, "The verification code is not valid."));
        }
        s.verificationCodes.remove(identity);
        JsonObject d = o("hasError", false, "errors", new JsonArray(), "identity", identity, "can_resend", 0,
                "email", isEmail(identity) ? identity : "", "mobile", isEmail(identity) ? "" : identity);
        if ("1".equals(c.f.get("recover_password"))) {
            Shop.Customer cu = s.customerByIdentity(identity);
            cu.passwd = s.newCode(8);
            System.out.println("[shopserver] new password for " + identity + ": " + cu.passwd);
            d.addProperty("recover_password", 1);
            d.addProperty("message", s.tr(c, "Your new password is") + " " + cu.passwd);
            return d;
        }
        s.verified.add(identity);
        d.addProperty("new_customer", 1);
        d.addProperty("ignore_verification", 1);
        d.addProperty("get_registration_settings", 1);
        d.addProperty("message", s.tr(c, "Your identity has been verified."));
        return form(c, d);
    }

    JsonObject authentication(Shop.Ctx c) {
        String login = field(c.f, "email");
        Shop.Customer cu = login.isEmpty() ? null : s.customerByIdentity(login);
        if (login.isEmpty() || field(c.f, "passwd").isEmpty()) {
            throw new Shop.Fail(s.tr(c, "E-mail or mobile and password are required."), true);
        }
        if (cu == null || !cu.passwd.equals(c.f.get("passwd"))) {
            throw new Shop.Fail(s.tr(c, "Authentication failed."), true);
        }
        s.login(c, cu);
        return o("hasError", false, "errors", new JsonArray(), "message", "",
                "account_options", configuration().get("account_options"),
                "account_icon", configuration().get("account_icon"));
    }

    JsonObject register(Shop.Ctx c) {
        String email = field(c.f, "email");
        String mobile = field(c.f, "mobile");
        if (email.isEmpty() && mobile.isEmpty()) {
            throw fail(s.tr(c, "Please enter your e-mail address or mobile number."));
        }
        if (!s.verified.contains(email) && !s.verified.contains(mobile)) {
            throw fail(s.tr(c, "Please verify your e-mail address or mobile number first."));
        }
        for (String id : new String[]{email, mobile}) {
            if (!id.isEmpty() && s.customerByIdentity(id) != null) {
                throw fail(s.tr(c, "An account using this e-mail address or mobile number has already been registered."));
            }
        }
        if (!email.isEmpty() && !isEmail(email)) {
            throw fail(s.tr(c, "Invalid e-mail address."));
        }
        String first = Shop.require(c, "firstname", s.tr(c, "First name"));
        String last = Shop.require(c, "lastname", s.tr(c, "Last name"));
        String pass = field(c.f, "passwd");
        if (pass.length() < 5) {
            throw fail(s.tr(c, "The password must be at least 5 characters long."));
        }
        Shop.Customer sponsor = null;
        String sponsorCode = field(c.f, "sponsor_code");
        if (!sponsorCode.isEmpty()) {
            sponsor = s.customerByIdentity(sponsorCode);
            if (sponsor == null) {
                throw fail(s.tr(c, "The sponsor code is not valid."));
            }
        }
        Shop.Address address = null;
        if ("1".equals(c.f.get("register_address"))) {
            address = readAddress(c, new Shop.Address(), first, last);
        }
        Shop.Customer cu = new Shop.Customer();
        cu.id = s.newId();
        cu.email = email.isEmpty() ? null : email;
        cu.mobile = mobile.isEmpty() ? null : mobile;
        cu.passwd = pass;
        cu.firstname = first;
        cu.lastname = last;
        cu.id_gender = num(c.f, "id_gender");
        cu.newsletter = num(c.f, "newsletter");
        cu.optin = num(c.f, "optin");
        s.customers.put(cu.id, cu);
        Modules.linkReferral(s, cu, sponsor);
        int idAddress = 0;
        if (address != null) {
            address.id_address = s.newId();
            address.id_customer = cu.id;
            s.addresses.put(address.id_address, address);
            idAddress = address.id_address;
        }
        s.login(c, cu);
        return o("hasError", false, "errors", new JsonArray(), "message", s.tr(c, "Your account has been created."),
                "account_options", configuration().get("account_options"),
                "account_icon", configuration().get("account_icon"), "id_address", idAddress,
                "email", cu.email);
    }

    private Shop.Customer me(Shop.Ctx c) {
        if (c.customer == null) {
            throw fail(s.tr(c, "You must be logged in to continue."));
        }
        return c.customer;
    }

    JsonObject updateCustomer(Shop.Ctx c) {
        Shop.Customer cu = me(c);
        cu.firstname = Shop.require(c, "firstname", s.tr(c, "First name"));
        cu.lastname = Shop.require(c, "lastname", s.tr(c, "Last name"));
        cu.id_gender = num(c.f, "id_gender");
        if (c.f.containsKey("newsletter")) {
            cu.newsletter = num(c.f, "newsletter");
        }
        if (c.f.containsKey("optin")) {
            cu.optin = num(c.f, "optin");
        }
        return o("hasError", false, "errors", new JsonArray(),
                "message", s.tr(c, "Your personal information has been successfully updated."));
    }

    JsonObject updatePassword(Shop.Ctx c) {
        Shop.Customer cu = me(c);
        if (!cu.passwd.equals(c.f.get("passwd"))) {
            throw fail(s.tr(c, "Your current password is not correct."));
        }
        String next = field(c.f, "new_passwd");
        if (next.length() < 5) {
            throw fail(s.tr(c, "The password must be at least 5 characters long."));
        }
        cu.passwd = next;
        return o("hasError", false, "errors", new JsonArray(),
                "message", s.tr(c, "Your password has been successfully updated."));
    }

    // ------------------------------------------------------------------ addresses

    static String display(Shop s, Shop.Address a) {
        JsonObject country = Shop.findId(s.data.getAsJsonArray("countries"), "id_country", a.id_country);
        String state = "";
        if (country != null && country.has("states")) {
            JsonObject st = Shop.findId(country.getAsJsonArray("states"), "id_state", a.id_state);
            state = st == null ? "" : str(st, "name") + ", ";
        }
        return a.firstname + " " + a.lastname + "\n" + a.address1 + "\n" + (a.postcode == null ? "" : a.postcode + " ")
                + a.city + "\n" + state + (country == null ? "" : str(country, "name"))
                + (a.phone_mobile == null || a.phone_mobile.isEmpty() ? "" : "\n" + a.phone_mobile);
    }

    JsonObject address(Shop.Address a) {
        JsonObject r = Shop.GSON.toJsonTree(a).getAsJsonObject();
        r.remove("deleted");
        r.remove("id_customer");
        r.addProperty("id_state_prestacart", a.id_state);
        r.addProperty("id_city_prestacart", 0);
        r.addProperty("address_display", display(s, a));
        r.addProperty("selected_for_delivery", 0);
        r.addProperty("selected_for_invoice", 0);
        return r;
    }

    static JsonObject addressBook(Shop s, Shop.Ctx c) {
        if (c.customer == null) {
            throw fail(s.tr(c, "You must be logged in to continue."));
        }
        Account acc = new Account(s);
        JsonArray list = new JsonArray();
        for (Shop.Address a : s.addressesOf(c.customer)) {
            list.add(acc.address(a));
        }
        return o("hasError", false, "errors", new JsonArray(), "message", "", "addresses", list,
                "empty_message", s.tr(c, "No addresses are available."), "firstname", c.customer.firstname,
                "lastname", c.customer.lastname, "countries", s.data.get("countries"),
                "id_country_default", s.data.getAsJsonObject("registration").get("id_country_default"));
    }

    /** Reads and checks the address fields the registration and address forms send. */
    private Shop.Address readAddress(Shop.Ctx c, Shop.Address a, String first, String last) {
        a.firstname = first;
        a.lastname = last;
        a.address1 = Shop.require(c, "address1", s.tr(c, "Address"));
        a.id_country = num(c.f, "id_country") == 0 ? s.data.getAsJsonObject("registration").get("id_country_default").getAsInt()
                : num(c.f, "id_country");
        JsonObject country = Shop.findId(s.data.getAsJsonArray("countries"), "id_country", a.id_country);
        if (country == null) {
            throw fail(s.tr(c, "Country is invalid."));
        }
        if (intOf(country, "contains_states") == 1) {
            a.id_state = num(c.f, "id_state") > 0 ? num(c.f, "id_state") : num(c.f, "id_state_prestacart");
            if (Shop.findId(country.getAsJsonArray("states"), "id_state", a.id_state) == null) {
                throw fail(s.tr(c, "This country requires you to choose a State."));
            }
        }
        a.postcode = field(c.f, "postcode");
        if (intOf(country, "need_zip_code") == 1 && !a.postcode.matches(str(country, "zip_code_regex"))) {
            throw fail(s.tr(c, "Invalid postcode - should look like") + " " + str(country, "zip_code_format"));
        }
        a.city = Shop.require(c, "city", s.tr(c, "City"));
        a.phone = field(c.f, "phone");
        a.phone_mobile = field(c.f, "phone_mobile");
        a.other = field(c.f, "other");
        a.dni = field(c.f, "dni");
        a.alias = field(c.f, "alias").isEmpty() ? s.tr(c, "My address") : field(c.f, "alias");
        return a;
    }

    JsonObject registerAddress(Shop.Ctx c) {
        Shop.Customer cu = me(c);
        int id = num(c.f, "id_address");
        Shop.Address a = id > 0 ? s.addresses.get(id) : new Shop.Address();
        if (a == null || id > 0 && (a.id_customer != cu.id || a.deleted)) {
            throw fail(s.tr(c, "This address cannot be found."));
        }
        Shop.Address edited = readAddress(c, Shop.GSON.fromJson(Shop.GSON.toJson(a), Shop.Address.class),
                Shop.require(c, "firstname", s.tr(c, "First name")), Shop.require(c, "lastname", s.tr(c, "Last name")));
        if (id == 0) {
            edited.id_address = s.newId();
            edited.id_customer = cu.id;
        }
        s.addresses.put(edited.id_address, edited);
        return o("hasError", false, "errors", new JsonArray(), "address", address(edited),
                "message", s.tr(c, "Your address has been saved."));
    }

    JsonObject deleteAddress(Shop.Ctx c) {
        Shop.Customer cu = me(c);
        Shop.Address a = s.addresses.get(num(c.f, "id_address"));
        if (a == null || a.id_customer != cu.id || a.deleted) {
            throw fail(s.tr(c, "This address cannot be found."));
        }
        a.deleted = true;
        return o("hasError", false, "errors", new JsonArray(), "message", s.tr(c, "The address has been deleted."),
                "id_address", a.id_address);
    }

    // ------------------------------------------------------------------ contact

    JsonObject getContact(Shop.Ctx c) {
        JsonArray orders = new JsonArray();
        JsonObject products = new JsonObject();
        if (c.customer != null) {
            for (Shop.Order o : s.ordersOf(c.customer)) {
                orders.add(o("label", o.reference, "value", o.id));
                JsonArray ps = new JsonArray();
                for (Shop.Line l : o.lines) {
                    ps.add(o("label", s.products.get(l.id_product).name, "value", l.id_product));
                }
                products.add(String.valueOf(o.id), ps);
            }
        }
        return o("hasError", false, "errors", new JsonArray(), "message", "", "contacts", s.data.get("contacts"),
                "can_display_reference", 1, "is_logged", c.customer == null ? 0 : 1,
                "identity_label", s.tr(c, "E-mail or mobile"), "order_list", orders, "ordered_product_list", products);
    }

    JsonObject addContact(Shop.Ctx c) {
        Map<String, String> m = new LinkedHashMap<>();
        JsonObject contact = Shop.findId(s.data.getAsJsonArray("contacts"), "id_contact", num(c.f, "id_contact"));
        if (contact == null) {
            throw fail(s.tr(c, "Please select a subject from the list provided."));
        }
        String from;
        if (c.customer != null) {
            from = c.customer.email != null ? c.customer.email : c.customer.mobile;
        } else {
            from = field(c.f, "email_or_mobile");
            if (!isEmail(from) && !isMobile(from)) {
                throw fail(s.tr(c, "Please enter a valid e-mail address or mobile number."));
            }
        }
        String text = field(c.f, "message");
        if (text.isEmpty()) {
            throw fail(s.tr(c, "The message cannot be blank."));
        }
        m.put("id_contact", String.valueOf(intOf(contact, "id_contact")));
        m.put("from", from);
        m.put("id_order", field(c.f, "id_order"));
        m.put("id_product", field(c.f, "id_product"));
        m.put("message", text);
        s.contactMessages.add(m);
        return o("hasError", false, "errors", new JsonArray(),
                "message", s.tr(c, "Your message has been successfully sent to our team."));
    }
}
