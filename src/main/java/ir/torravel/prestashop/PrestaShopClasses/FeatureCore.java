/*
 * Product features in three levels: a FeatureGroup holds a list of Features, and each Feature
 * holds a list of FeatureValues.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import java.util.ArrayList;

public class FeatureCore {
    public static class FeatureGroup {
        public String name;
        public int hide_group_name;
        public ArrayList<Feature> features;
    }

    public static class Feature {
        public String name;
        public ArrayList<FeatureValue> values;
    }

    public static class FeatureValue {
        /**
         * -1 shows "no", 1 shows "yes", anything else shows value as text.
         */
        public int value_type;
        public String value;
    }
}
