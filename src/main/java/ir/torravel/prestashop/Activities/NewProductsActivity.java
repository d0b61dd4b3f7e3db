/*
 * Lists the newest products through the product-list base class, which sends the get_new_products
 * action; the page gets the translated "New products" title in both layouts, and the custom layout
 * also tags its header with the new_products key.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.ThemedActivity.PageType;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

import app.ui.UiHelper;
import app.ui.ProductListActivity;

public class NewProductsActivity extends ProductListActivity
{
    @Override
    public String getRequestAction()
    {
        return "get_new_products";
    }

    /* region Lifecycle */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);

        if (G.isCustomApp())
        {
            setContentView(R.layout.common_product_list_custom);
            setPageHeader(PageType.ProductList, Tr.trans("New products"), "new_products");
            super.initAlternateLayout();
        }
        else
        {
            setContentView(R.layout.common_product_list);
            UiHelper.setupToolbar(this, Tr.trans("New products"));
            super.init();
        }
        // Loading starts only after the layout for the current mode has been set and initialised.
        resetAndLoad();
    }
}
