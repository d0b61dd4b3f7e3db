package ir.torravel.prestashop.PrestaShopClasses;

/**
 * One customization field. In a cart or an order it carries the customer's value (text or the
 * url of the uploaded picture); on the product page it describes the field to fill in.
 */
public class CustomizationCore {
    public static class CustomizationField {
        public String name;
        public String value;
        public String url;
        public int id_customization_field;
        /**
         * 0 asks for a file, 1 for a text.
         */
        public int type;
        public int required;
    }
}
