/*
 * Reply shapes for saved carts: a list reply, a delete reply and an invoice reply. Each extends
 * ResponseCore and gives it a DataCore subclass as data, so each also carries errors, a message
 * and translations. Cart describes one saved cart with total and date already formatted as text,
 * and is reused as the single cart of the invoice data.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

/**
 * Carts the customer saved under a name, to load again later.
 */
public class KeyuppsavedcartsCore {
    public static class KeyuppsavedcartsResponse extends ResponseCore {
        public KeyuppsavedcartsData data;
    }

    public static class KeyuppsavedcartsData extends DataCore {
        public ArrayList<Cart> carts;
        public String empty_message;
        public String load_warning;
    }

    public static class Cart {
        /**
         * This id names the saved-cart entry and is separate from id_cart, the stored cart itself.
         */
        public int id_keyuppsavedcarts;
        public int id_cart;
        public String name;
        public String total_display;
        public String date_add_display;
        public String url;
    }

    public static class KeyuppsavedcartsDeleteResponse extends ResponseCore {
        public KeyuppsavedcartsDeleteData data;
    }

    public static class KeyuppsavedcartsDeleteData extends DataCore {
        /**
         * The id of the deleted entry, matching Cart.id_keyuppsavedcarts in the list reply.
         */
        public int id_keyuppsavedcarts;
    }

    public static class KeyuppsavedcartsGetInvoiceResponse extends ResponseCore {
        public KeyuppsavedcartsGetInvoiceData data;
    }

    /**
     * Unlike the list data, this holds one Cart rather than a list.
     */
    public static class KeyuppsavedcartsGetInvoiceData extends DataCore {
        public String title;
        public Cart cart;
        public String load_warning;
        /**
         * The cart's products, shown as a product slider.
         */
        public LayoutCore.Layout layout;
    }
}
