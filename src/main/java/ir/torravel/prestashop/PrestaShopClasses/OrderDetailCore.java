/*
 * Data for one past order's detail screen and for posting a message on it. GetOrderDetailData
 * holds header fields, status History, delivery and invoice addresses, Product lines with
 * Customizations, Discounts, Shipping rows, Messages and totals as label and display pairs;
 * checkout_data holds the payment options. AddMessageData returns the posted message as the same
 * Message type the messages list uses.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.PaymentCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderDetailCore {
    public static class GetOrderDetailResponse extends ResponseCore {
        public GetOrderDetailData data;
    }

    public static class GetOrderDetailData extends DataCore {
        public int id_order;
        public String reference;
        public String date_add_display;
        /**
         * An int flag; invoice_url holds the link.
         */
        public int has_invoice;
        public String invoice_url;
        /**
         * A plain carrier name here, unlike the carriers list of Shipping rows.
         */
        public String carrier;
        public String delivery_time;
        public String payment;
        public String recyclable;
        public String gift_display;
        public String followup_text;
        public String followup_url;
        public String history_title;
        public ArrayList<History> history;
        public String address_delivery_title;
        public String address_delivery_display;
        public String address_invoice_title;
        public String address_invoice_display;
        /**
         * Holds the message, payment_type and the PaymentCore.Payment list.
         */
        public CheckoutData checkout_data;
        public ArrayList<Product> products;
        public ArrayList<Discount> discounts;
        /**
         * Typed as Shipping, not CarrierCore.Carrier: each row holds carrier name, date, weight,
         * cost and tracking data.
         */
        public ArrayList<Shipping> carriers;
        public ArrayList<Message> messages;
        public String total_products_no_tax_label;
        public String total_products_no_tax_display;
        public String total_products_label;
        public String total_products_display;
        public String total_discounts_label;
        public String total_discounts_display;
        public String total_wrapping_label;
        public String total_wrapping_display;
        public String total_shipping_label;
        public String total_shipping_display;
        public String total_price_label;
        public String total_price_display;
        /**
         * Ints used as flags for the reorder button and for making name and cover clickable.
         */
        public int reordering_allowed;
        public int name_clickable;
        public int cover_clickable;
        public int has_return;
    }

    /**
     * How an unpaid order can still be paid.
     */
    public static class CheckoutData {
        public String message;
        public int payment_type;
        public ArrayList<PaymentCore.Payment> payments;
    }

    /**
     * An ordered line; quantities are ints, while prices and totals arrive as display strings.
     */
    public static class Product {
        public int id_product;
        public int id_product_attribute;
        public String name;
        public String reference;
        /**
         * Keyed by String, as cover is in ProductItem and CartProduct.
         */
        public HashMap<String, ImageCore.Image> cover;
        public String download_url;
        public int product_quantity;
        public int customization_total_quantity;
        public String customization_total_display;
        public String total_display;
        public String price_display;
        public int returned_quantity;
        public ArrayList<Customization> customization;

        /**
         * True only for a non-null, non-empty list; an empty list counts the same as null.
         */
        public boolean isCustomization() {
            return customization != null && !customization.isEmpty();
        }
    }

    /**
     * One customization of an order line: the picture and text fields with its own quantity.
     */
    public static class Customization {
        public ArrayList<CustomizationCore.CustomizationField> picture;
        public ArrayList<CustomizationCore.CustomizationField> text;
        public int quantity;
    }

    /**
     * A status change: date, state name and two colour strings for it.
     */
    public static class History {
        public String date_add_display;
        public String state;
        public String state_color_bg;
        public String state_color_fg;
    }

    public static class Shipping {
        public String carrier_name;
        public String date_add_display;
        public String weight_display;
        public String shipping_cost_display;
        public String tracking_number;
        public String tracking_url;
    }

    public static class Message {
        public String name;
        public String date_add_display;
        public String message;
    }

    /**
     * value is text, not a number.
     */
    public static class Discount {
        public String name;
        public String value;
    }

    public static class AddMessageResponse extends ResponseCore {
        public AddMessageData data;
    }

    public static class AddMessageData extends DataCore {
        public Message added_message;
    }
}
