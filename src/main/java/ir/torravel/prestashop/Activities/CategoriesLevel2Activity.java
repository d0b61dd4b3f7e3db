/*
 * Shows the subcategories of the category stored in the static category field, and finishes at
 * once when that field is null. The custom app uses its own layout, header, breadcrumb image and
 * adapter, with setPage finding the recycler and adding spacing. The standard app uses a toolbar
 * and the shared category adapter. Both paths end in setupCategoriesAdapter, which needs
 * recyclerView already found.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import adapters.CategoryAdapter;
import adapters.CategoryLevel2Adapter;
import app.ui.BaseActivity;
import app.ui.SpacingItemDecoration;
import app.ui.UiHelper;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

public class CategoriesLevel2Activity extends BaseActivity
{
    // ATTRIBUTES
    public static CategoryCore.Category category;

    private RecyclerView recyclerView;

    // METHODS
    private void findRecyclerView()
    {
        recyclerView = findViewById(R.id.categoriesRecyclerView);
    }

    private void setupCategoriesAdapter()
    {
        RecyclerView.Adapter adapter;
        // The adapter follows the same custom-app check as onCreate, so each layout gets its
        // matching adapter.
        if (G.isCustomApp())
            adapter = new CategoryLevel2Adapter(this, category.categories);
        else
            adapter = new CategoryAdapter(this, category.categories);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (category == null)
        {
            finish();
            return;
        }
        UiHelper.applyRtlLocale(this);
        if (G.isCustomApp())
        {
            setContentView(R.layout.activity_categories_level2_custom);
            setPage(ThemedActivity.PageType.CategoriesLevel2);
        }
        else
        {
            setContentView(R.layout.activity_categories);
            UiHelper.setupToolbar(this, category.name);
            findRecyclerView();
        }
        setupCategoriesAdapter();
    }

    @Override
    protected void setPage(ThemedActivity.PageType pageType)
    {
        applyPageHeader(pageType, category.name);
        // After the image, draw type 1 passes (false, true), type 2 passes (true, false), and any
        // other value passes (false, false).
        if (G.getConfiguration().categories_l2_breadcrumb_draw_type == 1)
            setBreadcrumbImage(category.image, false, true);
        else if (G.getConfiguration().categories_l2_breadcrumb_draw_type == 2)
            setBreadcrumbImage(category.image,true, false);
        else
            setBreadcrumbImage(category.image,false, false);
        recyclerView = findViewById(R.id.categoriesRecyclerView);

        int footerHeight = (int) getResources().getDimension(R.dimen.custom_app_footer_height);
        // One column and no top offset, unlike the level-1 grid; only the footer height comes from
        // resources.
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(1, 0, footerHeight);
        recyclerView.addItemDecoration(itemDecoration);
    }
}
