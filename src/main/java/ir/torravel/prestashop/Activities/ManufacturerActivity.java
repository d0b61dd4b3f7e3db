/*
 * Lists the products of one manufacturer, whose id, name and image come from the launching
 * intent's extras. The id is sent as id_manufacturer alongside the get_products_by_manufacturer
 * action of the product-list base class, and the name titles the page until a response sets its
 * own. When a response carries a description, an info button shows that description as HTML in
 * WebViewActivity.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ThemedActivity.PageType;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.HashMap;
import java.util.Objects;

import app.ui.UiHelper;
import app.ui.ProductListActivity;

public class ManufacturerActivity extends ProductListActivity
{
    private String manufacturerId;
    private String manufacturerName;
    private String manufacturerImage;
    /**
     * Guards the info-button setup so it runs on the first product response only.
     */
    private boolean infoButtonBound = false;

    @Override
    protected String getRequestAction()
    {
        return "get_products_by_manufacturer";
    }

    @Override
    protected HashMap<String, String> getExtraParams()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_manufacturer", manufacturerId);
        return params;
    }

    private void onInfoButtonClick(ProductCore.GetProductListData data, View view)
    {
        openWebView(data.name, data.description);
    }

    private void openWebView(String title, String html)
    {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("html", html);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void readIntentExtras()
    {
        Bundle extras = getIntent().getExtras();
        // Fails with a NullPointerException when the activity is started without extras; missing
        // individual keys just leave the fields null.
        Objects.requireNonNull(extras);
        manufacturerId = extras.getString("id_manufacturer");
        manufacturerName = extras.getString("name");
        manufacturerImage = extras.getString("image");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        readIntentExtras();

        // The custom layout also shows the manufacturer image as a breadcrumb image.
        if (G.isCustomApp())
        {
            setContentView(R.layout.common_product_list_custom);
            applyPageHeader(PageType.ProductList, manufacturerName);
            setBreadcrumbImage(manufacturerImage, false, false);
            super.initAlternateLayout();
        }
        else
        {
            setContentView(R.layout.common_product_list);
            UiHelper.setupToolbar(this, manufacturerName);
            super.init();
        }
        // Runs after the extras are read, so getExtraParams already has the manufacturer id.
        resetAndLoad();
    }
    @Override
    protected void onProductsResponse(ProductCore.GetProductListData data)
    {
        // The title is updated on every response, but the flag is set before the description
        // check, so a first response with a blank description means no later response shows the
        // info button.
        UiHelper.setupToolbar(this, data.name);
        if (infoButtonBound)
            return;
        infoButtonBound = true;
        if (!ToolsCore.isNullOrWhiteSpace(data.description))
        {
            CustomButton button = findViewById(R.id.commonProductListActionsButtonInfo);
            if (button != null)
            {
                button.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
                button.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(view -> onInfoButtonClick(data, view));
            }
        }
    }
}
