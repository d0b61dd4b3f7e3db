/*
 * Shows the top-selling products list by reusing ProductListActivity, supplying only its request
 * action and page setup. Both layouts end in resetAndLoad after their matching base initializer.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import com.jamedad.R;

import app.ui.ProductListActivity;
import app.ui.UiHelper;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

public class BestSalesProductsActivity extends ProductListActivity
{
    @Override
    public String getRequestAction()
    {
        // Overrides the base list's request action with the top-sellers action name.
        return "get_best_sales_products";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        if (G.isCustomApp())
        {
            setContentView(R.layout.common_product_list_custom);
            setPageHeader(ThemedActivity.PageType.ProductList, Tr.trans("Top sellers"), "best_sales_products");
            // Each layout is paired with its own base initializer: initAlternateLayout for the
            // custom one, init for the standard one.
            super.initAlternateLayout();
        }
        else
        {
            setContentView(R.layout.common_product_list);
            UiHelper.setupToolbar(this, Tr.trans("Top sellers"));
            super.init();
        }
        resetAndLoad();
    }
}
