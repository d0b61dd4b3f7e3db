package ir.torravel.prestashop.Modules;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The layered navigation (filters) of a product list.
 */
public class Blocklayered {
    public static class FilterBlock {
        public ArrayList<Filter> filters;
        public int hide_0_values;
        public int show_qties;
    }

    public static class Filter {
        public String name;
        /**
         * The kind of filter, also the key under which its selection is sent back.
         */
        public String type_lite;
        public int id_key;
        public int filter_type;
        /**
         * null, "" or "false" when the filter is not a slider.
         */
        public String slider;
        public String is_color_group;
        /**
         * For sliders the keys "0" and "1" hold the current minimum and maximum.
         */
        public HashMap<String, FilterValue> values;
        public ArrayList<String> values_order;
        public String min;
        public String max;
        public String unit;
        public float step;
        public ArrayList<ArrayList<Integer>> list_of_values;
        /**
         * Set by the filter screen, never decoded or encoded.
         */
        public transient Object panel;
        public transient Object adapter;

        public FilterValue newFilterValue() {
            return new FilterValue();
        }
    }

    public static class FilterValue {
        public String name;
        public int nbr;
        public String checked;
        public int value;
        public String color;
        public String pattern;
        /**
         * Non-empty hides the count and the swatch.
         */
        public String no_filters;
        /**
         * The row of this value in the filter screen's list.
         */
        public int position;
    }
}
