/*
 * Loads the category tree and shows each top-level category as a tab whose page lists its child
 * categories. onCreate builds the toolbar and views, then requests "get_categories". A successful
 * reply is decoded in handleCategoriesResponse and handed to populateTabs, which builds the tabs
 * and pages in matching order. The tab strip and the pager are linked in both directions. Offline
 * and failed states show an empty view with a retry button.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

import app.screens.CategoryListFragment;
import app.ui.BaseActivity;
import app.ui.FragmentTabAdapter;
import app.ui.UiHelper;
import app.ui.WebServiceClient;

public class TabbedCategoriesActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the last successful reply; populateTabs reads its categories.
     */
    private CategoryCore.GetCategoriesResponse categoriesResponse;

    private void setupViews() {
        bindCommonViews();

        // Retry reuses loadCategories, so it repeats the offline check and the request.
        emptyButton.setOnClickListener(this::onRetryClick);

        tabLayout = findViewById(R.id.tabbedCategoriesTabContainer);
        viewPager = findViewById(R.id.tabbedCategoriesContainer);
    }

    private void onRetryClick(View view) {
        // Only reloads when viewState equals 1; in any other state the tap does nothing.
        if(viewState == 1) loadCategories();
    }

    /**
     * Selects the tab and, if the whole tab strip is narrower than the screen, switches to fixed
     * mode at full width so the tabs spread across it. For example, a 700 px strip on a 1080 px
     * screen becomes fixed.
     */
    private void selectTab(int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if(tab != null) tab.select();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        if(tabLayout.getWidth() < width) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    private void populateTabs() {
        // With categories_type 2, every top category gets a tab and is inserted at the front of
        // its own child list so it can be picked itself. Otherwise only categories with children
        // appear. This changes the response objects in place.
        boolean includeTopCategory = G.getConfiguration().categories_type == 2;
        ArrayList<CategoryCore.Category> categories = new ArrayList<>();
        for(CategoryCore.Category category : categoriesResponse.data.categories) {
            if((category.categories != null && category.categories.size() != 0) || includeTopCategory) {
                if(includeTopCategory) {
                    if(category.categories == null) category.categories = new ArrayList<>();
                    category.categories.add(0, category);
                }
                categories.add(category);
            }
        }
        ArrayList<Fragment> fragments = new ArrayList<>();
        for(CategoryCore.Category category : categories) {
            if(category.categories != null && category.categories.size() != 0) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(category.name);
                CategoryListFragment fragment = new CategoryListFragment();
                fragment.setCategories(category.categories);
                // In RTL layouts tabs and fragments are both inserted at index 0, so the two lists
                // stay in the same reversed order. For example, categories A, B, C become tabs C,
                // B, A.
                if(G.getLocalization().is_rtl == 1) {
                    tabLayout.addTab(tab, 0);
                    fragments.add(0, fragment);
                }
                else {
                    tabLayout.addTab(tab);
                    fragments.add(fragment);
                }
            }
        }
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The two listeners keep pager and tabs in step: a swipe selects the tab, and a tab tap
        // moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // With no tabs the method stops here, and the tab strip and pager are not made visible.
        if(tabLayout.getTabCount() == 0) return;
        // In RTL the first category sits at the last index; with three tabs that is index 2.
        int firstTabIndex = G.getLocalization().is_rtl == 1 ? tabLayout.getTabCount() - 1 : 0;
        viewPager.setCurrentItem(firstTabIndex);
        UiHelper.styleTabLayout(tabLayout);
        // Posted so the tab strip has been laid out before selectTab compares its width with the
        // screen.
        tabLayout.post(() -> selectTab(firstTabIndex));
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    private void handleCategoriesResponse(String response) {
        // The progress bar is hidden first, so it goes away whatever the outcome below.
        hideProgressBar();
        CategoryCore.GetCategoriesResponse getCategoriesResponse = ToolsCore.jsonDecode(response, CategoryCore.GetCategoriesResponse.class);
        if(getCategoriesResponse != null) {
            if(getCategoriesResponse.hasError) {
                ToolsCore.displayErrors(this, getCategoriesResponse.errors);
                return;
            }
            if(getCategoriesResponse.data != null) {
                if(!getCategoriesResponse.data.hasError) {
                    categoriesResponse = getCategoriesResponse;
                    populateTabs();
                }
                else {
                    ToolsCore.displayErrors(this, getCategoriesResponse.data.errors);
                }
                return;
            }
        }
        // Reached when decoding fails or the reply has no data.
        ToolsCore.operationFailed();
    }

    private void loadCategories() {
        // The offline check runs before the request, so no request is sent without a connection.
        if(WebServiceClient.isOffline(this)) {
            showEmptyWithRetry(Tr.trans("Please check your internet connection."));
            return;
        }
        hideEmptyContainer();
        showProgressBar();
        // The request is kept in currentRequest; its reply arrives in handleResponse.
        currentRequest = WebServiceClient.requestSilently(this, "get_categories", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        setContentView(R.layout.activity_tabbed_categories);
        UiHelper.setupToolbar(this, Tr.trans("Categories"));
        setupViews();
        loadCategories();
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // When the base class rejects the reply, a failed categories load shows the empty view
        // with retry, and false is returned.
        if(!super.handleResponse(success, requestId, action, response)) {
            if(action.equals("get_categories")) showEmptyWithRetry(Tr.trans("Operation failed."));
            return false;
        }
        if("get_categories".equals(action)) handleCategoriesResponse(response);
        return true;
    }
}
