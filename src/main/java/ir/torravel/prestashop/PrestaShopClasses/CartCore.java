package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.HashMap;

public class CartCore {
    /**
     * The part of every checkout step's data that offers to save the cart.
     */
    public static class CommonGetCartData extends DataCore {
        public int keyuppsavedcarts_can_add;
        public String keyuppsavedcarts_add_text;
        public String keyuppsavedcarts_add_prompt;
    }

    public static class AddToCartResponse extends ResponseCore {
        public AddToCartData data;
    }

    public static class AddToCartData extends DataCore {
        /**
         * 0 shows a dialog, 1 a toast, 2 opens the cart, anything else does both.
         */
        public int action;
        public String primary_title;
        public String primary_display;
        public String secondary_title;
        public String secondary_display;
        public HashMap<String, ImageCore.Image> cover;
    }
}
