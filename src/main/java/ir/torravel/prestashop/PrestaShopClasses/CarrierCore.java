package ir.torravel.prestashop.PrestaShopClasses;

public class CarrierCore {
    public static class Carrier {
        public int id_carrier;
        /**
         * Sent back as delivery_option when this carrier is chosen.
         */
        public String key;
        public String name;
        public String details;
        public int is_selected;
        public String shipping_display;
        public String total_shipping_display;
        public String img;
        public int need_location;
        public String pick_location_text;
        /**
         * A non-empty error keeps the checkout from going on with this carrier.
         */
        public String error;
    }
}
