/*
 * Lists the products that carry one tag by plugging into ProductListActivity. It supplies the
 * "get_products_by_tag" request action and a "tag" parameter for the base class to use when
 * loading. onCreate reads the tag and uses it as the page title, picks the custom or standard
 * layout with the matching init call, and then starts loading with resetAndLoad.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import com.jamedad.R;

import app.ui.ProductListActivity;
import app.ui.UiHelper;

import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.G;

import java.util.HashMap;
import java.util.Objects;

public class ProductsByTagActivity extends ProductListActivity {
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiHelper.applyRtlLocale(this);
        // Must run before the layout branch, because the tag is used as the page title.
        readTagExtra();

        if (G.isCustomApp()) {
            setContentView(R.layout.common_product_list_custom);
            setPageHeader(ThemedActivity.PageType.ProductList, tag, "tag");
            super.initAlternateLayout();
        } else {
            setContentView(R.layout.common_product_list);
            UiHelper.setupToolbar(this, tag);
            super.init();
        }
        resetAndLoad();
    }

    @Override
    protected HashMap<String, String> getExtraParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tag", tag);
        return params;
    }

    @Override
    public String getRequestAction() {
        return "get_products_by_tag";
    }

    private void readTagExtra() {
        Bundle extras = getIntent().getExtras();
        // Throws if the intent has no extras; a missing "tag" key leaves tag null, and that null
        // is still sent as the parameter.
        Objects.requireNonNull(extras);
        tag = extras.getString("tag");
    }

}
