/*
 * The order list reply: Order rows with reference, date, total, status and its colours, payment
 * and download texts, and payment_url, plus the list-wide reordering_allowed and payment_type.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class OrderHistoryCore {
    public static class GetOrdersResponse extends ResponseCore {
        public GetOrdersData data;
    }

    public static class GetOrdersData extends DataCore {
        public ArrayList<Order> orders;
        public int reordering_allowed;
        /**
         * A byte here, while OrderDetailCore.CheckoutData.payment_type is an int.
         */
        public byte payment_type;
    }

    public static class Order {
        public int id_order;
        public String reference;
        public String date_add_display;
        public String total_paid_display;
        public String order_state;
        public String order_state_color_bg;
        public String order_state_color_fg;
        public String payment;
        public int has_download;
        public String download_display;
        public String payment_url;
    }
}
