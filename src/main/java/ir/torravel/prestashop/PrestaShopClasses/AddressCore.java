/*
 * Types for the address step of checkout: saved Address rows, the Country, State and City tree
 * behind the address form, and the replies for listing, registering, deleting and setting
 * addresses. GetAddressesData and SetAddressesData extend CartCore.CommonGetCartData, so both also
 * carry the save-cart fields. SetAddressesData brings the carrier list, delivery time and the
 * terms, recycling and gift options with the _4 texts. GetAddressesData has two helpers: one reads
 * the invoice setting and one finds an address by id.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.Modules.KfaDeliveryTime;

import java.util.ArrayList;

public class AddressCore {
    /**
     * An address as listed and as returned after registering; address_display is a ready text,
     * while the other strings are the separate form fields.
     */
    public static class Address {
        public int id_address;
        public int id_country;
        public int id_state;
        public int id_state_prestacart;
        public int id_city_prestacart;
        public int selected_for_delivery;
        public int selected_for_invoice;
        public String alias;
        public String address_display;
        public String firstname;
        public String lastname;
        public String address1;
        public String postcode;
        public String city;
        public String phone;
        public String phone_mobile;
        public String other;
        public String dni;
    }

    /**
     * states nests State rows, each with its City rows, so the tree is three levels deep; the int
     * flags and defaults sit on the country.
     */
    public static class Country {
        public int id_country;
        public int contains_states;
        public int contains_cities;
        public int need_zip_code;
        public int need_identification_number;
        public int id_state_default;
        public int id_city_default;
        public String name;
        public String zip_code_format;
        /**
         * The city name sent for countries whose cities are picked from a list.
         */
        public String city_default;
        public ArrayList<State> states;
    }

    /**
     * cities may be a list of City rows holding only an id and a name.
     */
    public static class State {
        public int id_state;
        public String name;
        public ArrayList<City> cities;
    }

    public static class City {
        public int id_city;
        public String name;
    }

    public static class GetAddressesResponse extends ResponseCore {
        public GetAddressesData data;
    }

    /**
     * The payload of the address step; the _3 fields are its texts, and countries with
     * id_country_default feed the address form.
     */
    public static class GetAddressesData extends CartCore.CommonGetCartData {
        public ArrayList<Address> addresses;
        public ArrayList<String> address_titles;
        public String id_address_delivery_label;
        public String id_address_invoice_label;
        public String old_message;
        public String cart_advance_3;
        public String static_top_3;
        public String static_bottom_3;
        public String title_3;
        public String empty_message;
        public int virtual_cart;
        public int remove_invoice_address;
        public ArrayList<Country> countries;
        public int id_country_default;
        public String firstname;
        public String lastname;

        /**
         * True only when remove_invoice_address is exactly 0; any other value, such as 1 or -1,
         * gives false.
         */
        public boolean isInvoiceEnabled() {
            return remove_invoice_address == 0;
        }

        /**
         * The listed address with this id, or null.
         */
        public Address GetAddress(int id_address) {
            // A null list gives null, the same as no match, so callers test only the result.
            if (addresses != null) {
                // A linear scan that returns the first match; if two rows share an id, the later
                // one is never returned.
                for (Address address : addresses) {
                    if (address.id_address == id_address)
                        return address;
                }
            }
            return null;
        }
    }

    public static class RegisterAddressResponse extends ResponseCore {
        public RegisterAddressData data;
    }

    /**
     * Returns the Address as stored, so it can be added to the list or replace the edited one.
     */
    public static class RegisterAddressData extends DataCore {
        public Address address;
    }

    public static class DeleteAddressResponse extends ResponseCore {
        public DeleteAddressData data;
    }

    /**
     * Holds only the id_address of the deleted row.
     */
    public static class DeleteAddressData extends DataCore {
        public int id_address;
    }

    public static class SetAddressesResponse extends ResponseCore {
        public SetAddressesData data;
    }

    /**
     * The payload after addresses are set: carriers holds CarrierCore.Carrier options, and the int
     * flags and texts for terms, recycling and gift come with it.
     */
    public static class SetAddressesData extends CartCore.CommonGetCartData {
        public int virtual_cart;
        /**
         * Each Carrier carries its own is_selected flag.
         */
        public ArrayList<CarrierCore.Carrier> carriers;
        public int edit_address;
        public int display_choose_carrier_heading;
        public KfaDeliveryTime.Data delivery_time;
        public int can_display_cgv;
        public String cgv_display;
        public String cgv_warning;
        public int recyclable_pack_allowed;
        public int recyclable;
        public int gift_allowed;
        public int gift;
        public String gift_price_display;
        public String gift_message;
        public String cart_advance_4;
        public String static_top_4;
        public String static_bottom_4;
        public String title_4;
    }
}
