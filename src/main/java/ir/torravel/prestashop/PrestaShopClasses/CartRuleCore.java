/*
 * The customer's vouchers: each CartRule carries a code, display texts for amount, minimum and end
 * date, and the id, combination id and name of a gift product.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class CartRuleCore {
    public static class GetCustomerCartRulesResponse extends ResponseCore {
        public GetCustomerCartRulesData data;
    }

    public static class GetCustomerCartRulesData extends DataCore {
        public ArrayList<CartRule> cart_rules;
    }

    /**
     * A separate type from OrderCore.CartRule, which the cart uses with other fields.
     */
    public static class CartRule {
        public String code;
        public String name;
        public String quantity_display;
        public String discount_value;
        public String discount_minimum;
        public String date_to_display;
        public int gift_product_id;
        public int gift_product_id_attribute;
        public String gift_product_name;
    }
}
