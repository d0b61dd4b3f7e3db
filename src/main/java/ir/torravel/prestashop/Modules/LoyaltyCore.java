/*
 * Reply of the loyalty screen. Its data holds the points total and texts, the transformation
 * switch with its text and question, and lists of orders and discounts. Nearly every value arrives
 * as a display-ready string; transformation_allowed is the only integer.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class LoyaltyCore {
    public static class GetLoyaltyResponse extends ResponseCore {
        public GetLoyaltyData data;
    }

    public static class GetLoyaltyData extends DataCore {
        public String categories;
        public String minimal_loyalty_text;
        public String total_points;
        public int transformation_allowed;
        public String transformation_text;
        public String transformation_question;
        public String empty_message;
        /**
         * Non-empty: the vouchers tab shows this text instead of a list.
         */
        public String no_discounts_text;
        public ArrayList<Order> orders;
        public ArrayList<Discount> discounts;
    }

    /**
     * One order row, with every field sent as text.
     */
    public static class Order {
        public String order;
        public String date_display;
        public String points_display;
        public String state;
    }

    /**
     * One voucher row: value, code and validity dates, already formatted as text.
     */
    public static class Discount {
        public String date_add_display;
        public String value;
        public String code;
        public String date_from_display;
        public String date_to_display;
        public String state;
        public String details;
    }
}
