package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The delivery times a customer can choose for each carrier at checkout.
 */
public class KfaDeliveryTime {
    /**
     * Keys of the texts, translated by the reply's data.
     */
    public static final String NO_DELIVERY_TIME = "No delivery time is available.";
    public static final String CHOOSE_DELIVERY_TIME = "Choose a delivery time";

    public static class Data extends DataCore {
        /**
         * Keyed by id_carrier; -1 holds the options of a cart without a carrier.
         */
        public HashMap<Integer, ArrayList<Option>> options;
        public HashMap<Integer, Byte> required;
        public HashMap<Integer, String> approximate;
        public int use_compact_layout;
        public int display_heading;
        public String fg;
        public String bg;
        public String disabled_fg;
        public String disabled_bg;
        public String required_fg;
        public String required_bg;
        public String approximate_fg;
        public String approximate_bg;
        public String warning;
    }

    public static class Option {
        public String value;
        public String date_start;
        public String date_end;
        public String time_display;
        public String date_display;
        public String description;
        public int selected;
        public int disabled;
    }
}
