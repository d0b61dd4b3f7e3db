/*
 * Product list page that loads price-drop products through the "get_special_products" action. It
 * sets up either the custom-app header layout or the standard toolbar layout before starting the
 * first load.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

import app.ui.ProductListActivity;
import app.ui.UiHelper;

/**
 * Special products (Price drop) list.
 */
public class SpecialProductsActivity extends ProductListActivity {
    @Override
    public String getRequestAction() {
        return "get_special_products";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiHelper.applyRtlLocale(this);

        if (G.isCustomApp()) {
            setContentView(R.layout.common_product_list_custom);
            setPageHeader(ThemedActivity.PageType.ProductList, Tr.trans("Price drop"), "special_products");
            super.initAlternateLayout();
        } else {
            setContentView(R.layout.common_product_list);
            UiHelper.setupToolbar(this, Tr.trans("Price drop"));
            super.init();
        }

        // Runs only after the chosen layout is set and initialised, because loading fills that
        // layout's list.
        resetAndLoad();
    }
}
