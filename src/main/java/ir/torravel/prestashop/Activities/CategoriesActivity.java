/*
 * Fetches the categories with a silent get_categories request and renders them in a single
 * RecyclerView. handleResponse routes the reply to handleCategoriesResponse, which validates it
 * and calls bindCategories. Failures fall back to an empty view whose retry button calls
 * requestCategories again. bindCategories uses a grid when the configured categories type is 3 and
 * a plain vertical list otherwise. In the grid case, the custom app defers attaching its adapter
 * until the header has been laid out, so that it can offset the first row.
 */
package ir.torravel.prestashop.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import adapters.CategoryAdapter;
import adapters.CategoryLevel1Adapter;
import adapters.CategorySliderAdapter;
import app.ui.BaseActivity;
import app.ui.WebServiceClient;
import app.ui.SpacingItemDecoration;
import app.ui.UiHelper;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

public class CategoriesActivity extends BaseActivity
{
    // ATTRIBUTES
    private CategoryCore.GetCategoriesResponse categoriesResponse;
    private RecyclerView recyclerView;

    // METHODS
    private void initRecyclerView()
    {
        bindCommonViews();
        recyclerView = findViewById(R.id.categoriesRecyclerView);
        recyclerView.setBackgroundColor(Color.WHITE);
    }

    private void onRetryClick(View view)
    {
        // Retry only reissues the request while viewState is 1; in other states the tap is
        // ignored.
        if (viewState == 1)
            requestCategories();
    }

    private void addAdapterWithDecoration(ViewGroup parent, RecyclerView.Adapter adapter, int items)
    {
        // The first row starts below the custom header, overlapping it by half an item
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        int topMargin = marginLayoutParams.topMargin;
        // Example: a header measured at 300 px with a 40 px top margin and 120 px items gives 300
        // - 40 - 60 = 200 px of top offset. The cast assumes a CategoryLevel1Adapter, the only
        // kind bindCategories passes here.
        int topOffset = (parent.getMeasuredHeight() - topMargin) -
                ((CategoryLevel1Adapter)adapter).getItemHeight() / 2;
        int footerHeight = (int) getResources().getDimension(R.dimen.custom_app_footer_height);
        // The column count, the computed top offset and the footer height all go to the decoration
        // before the adapter is attached.
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(items, topOffset, footerHeight);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
    }

    private void bindCategories()
    {
        RecyclerView.LayoutManager layoutManager;
        if (G.getConfiguration().categories_type == 3)
        {
            int items, height;

            // Mobile and Phablet each pick their own counts and heights; any other size uses the
            // tablet values.
            switch (ToolsCore.detectScreenSize(this))
            {
                case Mobile:
                    items = categoriesResponse.data.layout.items_in_mobile;
                    height = categoriesResponse.data.layout.height_in_mobile;
                    break;
                case Phablet:
                    items = categoriesResponse.data.layout.items_in_phablet;
                    height = categoriesResponse.data.layout.height_in_phablet;
                    break;
                default:
                    items = categoriesResponse.data.layout.items_in_tablet;
                    height = categoriesResponse.data.layout.height_in_tablet;
                    break;
            }

            // Padding is at least 1 dp: a configured 0 or negative value becomes 1 before it is
            // converted to pixels.
            int padding = ToolsCore.dpToPx(Math.max(categoriesResponse.data.layout.padding, 1));
            if (G.isCustomApp())
            {
                // The usable width leaves out the recycler's start and end padding.
                int adapterWidth = recyclerView.getMeasuredWidth() - (recyclerView.getPaddingStart() + recyclerView.getPaddingEnd());
                RecyclerView.Adapter adapter = new CategoryLevel1Adapter(this, categoriesResponse.data.categories,
                        adapterWidth, height, items, padding);
                ViewGroup parent = findViewById(R.id.innerActivityCustomHeader);
                // Posting waits until the header has been measured, because
                // addAdapterWithDecoration reads its measured height. Until then the grid has a
                // layout manager but no adapter.
                parent.post(() -> addAdapterWithDecoration(parent, adapter, items));
            }
            else
            {
                recyclerView.setPadding(padding, padding, padding, padding);
                // A missing or non-positive height falls back to 200 dp.
                if (height <= 0)
                    height = 200;
                // The integer layout flags count as true only when they are exactly 1.
                RecyclerView.Adapter adapter = new CategorySliderAdapter(this,
                        categoriesResponse.data.categories, ToolsCore.dpToPx(height), padding,
                        categoriesResponse.data.layout.stretch_image == 1,
                        categoriesResponse.data.layout.display_name == 1,
                        categoriesResponse.data.layout.name_position,
                        categoriesResponse.data.layout.name_style == 1);
                recyclerView.setAdapter(adapter);
            }

            // items is the span count, so each grid row holds that many categories.
            layoutManager = new GridLayoutManager(this, items, RecyclerView.VERTICAL, false);
        }
        else
        {
            RecyclerView.Adapter adapter = new CategoryAdapter(this, categoriesResponse.data.categories);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void handleCategoriesResponse(String json)
    {
        hideProgressBar();
        CategoryCore.GetCategoriesResponse response =
                ToolsCore.jsonDecode(json, CategoryCore.GetCategoriesResponse.class);
        if (response == null)
            ToolsCore.operationFailed();
        else if (response.hasError)
            ToolsCore.displayErrors(this, response.errors);
        else if (response.data == null)
            ToolsCore.operationFailed();
        else if (response.data.hasError)
            ToolsCore.displayErrors(this, response.data.errors);
        else
        {
            // A successful reply replaces categoriesResponse, which bindCategories reads.
            categoriesResponse =
                    ToolsCore.jsonDecode(json, CategoryCore.GetCategoriesResponse.class);
            bindCategories();
        }

        // Runs after every branch. An error leads to the retry view only when no earlier reply has
        // been stored, so a failed refresh keeps a list that is already shown.
        if (categoriesResponse == null)
            showEmptyWithRetry(Tr.trans("Operation failed."));
    }

    private void requestCategories()
    {
        // An offline device gets the retry view without any request being sent.
        if (WebServiceClient.isOffline(this))
        {
            showEmptyWithRetry(Tr.trans("Please check your internet connection."));
            return;
        }
        hideEmptyContainer();
        showProgressBar();
        currentRequest = WebServiceClient.requestSilently(this, "get_categories", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        if (G.isCustomApp())
        {
            setContentView(R.layout.activity_categories_custom);
            setPage(ThemedActivity.PageType.CategoriesLevel1);
        }
        else
        {
            setContentView(R.layout.activity_categories);
            UiHelper.setupToolbar(this, Tr.trans("Categories"));
            initRecyclerView();
        }
        requestCategories();
    }

    @Override
    protected void bindCommonViews()
    {
        super.bindCommonViews();
        // Set after super.bindCommonViews, which this relies on to assign emptyButton.
        emptyButton.setOnClickListener(this::onRetryClick);
    }

    @Override
    protected void setPage(ThemedActivity.PageType pageType)
    {
        // In the custom layout this replaces initRecyclerView, so it binds the common views and
        // finds the recycler itself.
        bindCommonViews();
        applyPageHeader(pageType, Tr.trans("Categories"));
        recyclerView = findViewById(R.id.categoriesRecyclerView);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String json)
    {
        // When the base class rejects the reply, a failed get_categories still shows the retry
        // view; other actions are just reported as unhandled.
        if (!super.handleResponse(success, requestId, action, json))
        {
            if (action.equals("get_categories"))
                showEmptyWithRetry(Tr.trans("Operation failed."));
            return false;
        }
        if ("get_categories".equals(action))
            handleCategoriesResponse(json);
        return true;
    }

}
