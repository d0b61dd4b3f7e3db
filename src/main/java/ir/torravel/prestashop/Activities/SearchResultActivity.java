/*
 * Product list page for a search query. The query comes from the starting intent's "query" extra,
 * is used in the title, and is sent as "search_query" with the base list's "search" request. The
 * custom-app layout or the standard toolbar layout is chosen before the list is initialised and
 * loaded.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

import java.util.HashMap;
import java.util.Objects;

import app.ui.ProductListActivity;
import app.ui.UiHelper;

/**
 * Web service search result page.
 */
public class SearchResultActivity extends ProductListActivity {

    private String query;

    /**
     * Load query string from the starting intent.
     */
    private void loadQueryFromIntent() {
        // Throws NullPointerException if the activity was started with no extras at all. A missing
        // key only leaves the query null.
        query = Objects.requireNonNull(getIntent().getExtras()).getString("query");
    }

    @Override
    protected String getRequestAction() {
        return "search";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);

        loadQueryFromIntent();

        String title = String.format("%s: %s", Tr.trans("Search"), query);

        if (G.isCustomApp()) {
            setContentView(R.layout.common_product_list_custom);
            setPageHeader(ThemedActivity.PageType.ProductList, title, "search");
            super.initAlternateLayout();
        } else {
            setContentView(R.layout.common_product_list);
            UiHelper.setupToolbar(this, title);
            super.init();
        }

        // Runs after init, so the list views exist before the first page is requested.
        resetAndLoad();
    }

    @Override
    protected HashMap<String, String> getExtraParams() {
        // Merged into the base list's request so each page of results is filtered by the query.
        HashMap<String, String> extraParams = new HashMap<>();
        extraParams.put("search_query", query);
        return extraParams;
    }
}
