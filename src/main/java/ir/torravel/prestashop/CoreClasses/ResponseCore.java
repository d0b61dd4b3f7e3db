package ir.torravel.prestashop.CoreClasses;

import ir.torravel.prestashop.PrestaShopClasses.CustomerCore;

import java.util.ArrayList;

/**
 * The envelope of every web-service reply. The context fields are copied into the cookie
 * (CookieCore.update), and each *Response class extends this one and adds its own data field.
 */
public class ResponseCore {
    public boolean hasError;
    public ArrayList<String> errors;
    /**
     * Tells checkout replies that share one action which shape the data has.
     */
    public int flag;
    public int context_id_shop;
    public int context_id_lang;
    public int context_id_currency;
    public int context_id_cart;
    public int context_nb_products;
    public int context_id_customer;
    public int context_id_guest;
    public String context_lang_iso_code;
    public String context_customer_display;
    public String context_customer_identity;
    public CustomerCore.Customer customer;
}
