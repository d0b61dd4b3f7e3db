/*
 * Data for the contact form: the contact list and, for a logged-in customer, the orders and their
 * products as Option rows. The send reply carries only a plain DataCore.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactCore {
    public static class GetContactResponse extends ResponseCore {
        public GetContactData data;
    }

    public static class GetContactData extends DataCore {
        public ArrayList<Contact> contacts;
        public int can_display_reference;
        public int is_logged;
        public String identity_label;
        /**
         * One Option per order; its value is the Integer key used in ordered_product_list.
         */
        public ArrayList<Option> order_list;
        /**
         * The products of each order, keyed by the order's id.
         */
        public HashMap<Integer, ArrayList<Option>> ordered_product_list;
    }

    public static class Contact {
        public int id_contact;
        public String name;
        public String description;
    }

    /**
     * A display label paired with an int value.
     */
    public static class Option {
        public String label;
        public int value;
    }

    public static class AddContactResponse extends ResponseCore {
        public DataCore data;
    }
}
