/*
 * Reply shapes for the wish list: the list payload holds ProductCore.CartProduct rows and an
 * empty_message.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

/**
 * The customer's wish list.
 */
public class WishProduct {
    public static class GetWishProductsResponse extends ResponseCore {
        public GetWishProductsData data;
    }

    public static class GetWishProductsData extends DataCore {
        public ArrayList<ProductCore.CartProduct> products;
        public String empty_message;
    }

    /**
     * The switch reply's data adds no fields to DataCore.
     */
    public static class SwitchWishProductResponse extends ResponseCore {
        public DataCore data;
    }
}
