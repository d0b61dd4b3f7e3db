package interfaces;

import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

/**
 * What the product list screen asks of its adapter, whichever of the two (standard or custom)
 * backs the list: append a page, empty it before a new query, and switch list/grid.
 */
public interface ProductDataSource {
    void addProducts(ArrayList<ProductCore.ProductItem> productItems);

    void clear();

    /**
     * Flips between list and grid and returns the new view type (1 list, 2 grid), which is also
     * the span count the caller gives its grid.
     */
    int toggleViewMode();
}
