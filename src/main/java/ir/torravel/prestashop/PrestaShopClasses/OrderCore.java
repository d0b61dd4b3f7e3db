/*
 * Cart and summary data. GetCartData extends CartCore.CommonGetCartData and carries the texts of
 * the cart step (_1 fields) and the summary step (_45 fields), the totals as label and display
 * string pairs, the product, gift and discount lists, and for the summary the carrier and
 * addresses. Restriction and CartRule are nested records. OrderExistsResponse is the one reply
 * here whose data is a bare int rather than a DataCore.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class OrderCore {
    public static class GetCartResponse extends ResponseCore {
        public GetCartData data;
    }

    /**
     * The cart as the cart screen (step 1) and the summary before payment (step 45) show it.
     */
    public static class GetCartData extends CartCore.CommonGetCartData {
        public String title_1;
        public String cart_advance_1;
        public String static_top_1;
        public String static_bottom_1;
        /**
         * hasWarning is a separate boolean; nothing here derives it from warnings.
         */
        public ArrayList<String> warnings;
        public boolean hasWarning;
        public int ps_catalog_mode;
        public int empty_cart_allowed;
        public String empty_cart_icon;
        /**
         * 0 shows the voucher box before the products, 1 after them, anything else after the
         * discounts.
         */
        public int voucher_allowed;
        public int voucher_position;
        /**
         * Uses this file's CartRule, not CartRuleCore.CartRule.
         */
        public ArrayList<CartRule> highlighted_vouchers;
        public String loyalty;
        public int show_option_allow_separate_package;
        public int allow_separated_package;
        public String allow_separated_package_label;
        public Restriction restriction;
        public int totals_single_row;
        public int totals_position;
        /**
         * Each total comes as a label and a display string, so no amounts are computed on this
         * side.
         */
        public String total_products_label;
        public String total_products_display;
        public String total_wrapping_label;
        public String total_wrapping_display;
        public String total_shipping_label;
        public String total_shipping_display;
        public String total_discounts_label;
        public String total_discounts_display;
        public String total_profit_label;
        public String total_profit_display;
        public String sub_total_label;
        public String sub_total_display;
        public String total_tax_label;
        public String total_tax_display;
        public String total_price_label;
        public String total_price_display;
        /**
         * Flat lists: a product row is followed by the rows of its customizations.
         */
        public ArrayList<ProductCore.CartProduct> products;
        /**
         * Gift rows use the same CartProduct type as products.
         */
        public ArrayList<ProductCore.CartProduct> gifts;
        public ArrayList<CartRule> discounts;
        public int hide_qty;
        public int use_delete_text;
        public int cover_clickable;
        public int colored_reference;
        public int colored_isbn;
        public int colored_ean13;
        public int colored_upc;
        public String title_45;
        public String cart_advance_45;
        public String static_top_45;
        public String static_bottom_45;
        public String delivery_time;
        /**
         * A CarrierCore.Carrier, so it also has key, error and is_selected.
         */
        public CarrierCore.Carrier carrier;
        public String delivery_title;
        public String delivery_display;
        public String invoice_title;
        public String invoice_display;
        /**
         * The same name as in AddressCore.GetAddressesData, where 0 means the invoice address is
         * used.
         */
        public int remove_invoice_address;

        /**
         * Null and an empty list both count as no products.
         */
        public boolean noProducts() {
            return products == null || products.isEmpty();
        }

        /**
         * False for null or an empty list, so callers need no null check first.
         */
        public boolean hasDiscount() {
            return discounts != null && !discounts.isEmpty();
        }
    }

    /**
     * Why the cart cannot go on to checkout, with a page that explains it.
     */
    public static class Restriction {
        public String action;
        public String url;
        public String text;
        public int customer_centric;
    }

    /**
     * A voucher in the cart; price_display is ready text, and deletable is an int flag.
     */
    public static class CartRule {
        public int id_cart_rule;
        public String name;
        public String code;
        public String price_display;
        public int deletable;
    }

    /**
     * data is 1 once an order was placed for the cart.
     */
    public static class OrderExistsResponse extends ResponseCore {
        public int data;
    }
}
