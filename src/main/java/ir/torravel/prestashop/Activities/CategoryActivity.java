/*
 * Shows the products of one category, with its subcategories, filters and an optional description
 * page, on top of the list behavior inherited from ProductListActivity. onCreate reads the
 * category id and name from the intent, picks one of three layouts, binds the filter and top-layer
 * views (in bindViews or, for the custom app, in setPage) and calls resetAndLoad. getRequestAction
 * and getExtraParams supply the request's action, category id and any selected filters.
 * onProductsResponse then sets the toolbar or breadcrumbs and the filter controls, and builds the
 * subcategory views once. Choosing filters in CategoryFiltersActivity or clearing them stores the
 * new value in selectedFilters and reloads.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.HashMap;
import java.util.Objects;

import adapters.RoundCategoryAdapter;
import adapters.SubCategoryAdapter;
import adapters.TagAdapter;

import app.ui.CartImageLoader;
import app.ui.ExpandableCardView;
import app.ui.HomeLayoutBuilder;
import app.ui.NavigationHelper;
import app.ui.ProductListActivity;

public class CategoryActivity extends ProductListActivity {
    /**
     * selectedFilters holds the filter string returned by CategoryFiltersActivity; null or empty
     * means no filter is applied, and it is sent as selected_filters only when non-empty.
     */
    private String categoryId, categoryName, selectedFilters;

    private ViewGroup filterContainer;
    private TextView filterLabel;

    private int cardMargin = ToolsCore.dpToPx(8);
    /**
     * Set on the first product response so later reloads (after filtering) do not add the
     * subcategory views a second time.
     */
    private boolean subcategoriesShown = false;
    /**
     * Stays null unless the expandable subcategory style (types 3 and 4) ran addSubcategoryCard;
     * showSubcategories and showProductList dereference it.
     */
    private CardView subcategoryCard = null;
    private ViewGroup topLayer;

    /**
     * Shows the header-only subcategory card and removes topLayer, with the expanded subcategory
     * list, from the layout.
     */
    private void showSubcategories() {
        subcategoryCard.setVisibility(View.VISIBLE);
        topLayer.setVisibility(View.GONE);
    }

    /**
     * Builds a vertical subcategory list inside an expanded card at the top of topLayer, plus a
     * separate header-only card at the top of topContainer; clicks switch between the two. With
     * expandableTopView true the expanded list starts visible, otherwise the header card does.
     */
    private void addExpandableSubcategories(ProductCore.GetProductListData data, boolean expandableTopView) {
        RecyclerView rv = new RecyclerView(this);
        rv.setHasFixedSize(true);
        rv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rv.setAdapter(new SubCategoryAdapter(this, data.subcategories.categories));
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Must come before showProductList or showSubcategories below, since both use the
        // subcategoryCard this creates.
        addSubcategoryCard(data.subcategories.name);

        CardView cardView = (CardView) getLayoutInflater().inflate(R.layout.expandable_card_view, topContainer, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
        cardView.setLayoutParams(layoutParams);
        cardView.setVisibility(View.VISIBLE);

        ExpandableCardView expandableCardView = new ExpandableCardView(cardView);
        expandableCardView.setup(data.subcategories.name, rv, this::onSubcategoryHeaderClick);
        expandableCardView.expand();

        topLayer.addView(cardView, 0);

        // Tapping the top layer itself returns to the header-only card, as does tapping the
        // expanded card's header.
        topLayer.setOnClickListener(this::onTopLayerClick);

        if (expandableTopView) {
            showProductList();
        } else {
            showSubcategories();
        }
    }

    /**
     * Builds a horizontal strip of tag-style subcategory chips, coloured from the configured
     * subcategory background and foreground colours, with the configured padding converted from
     * dp.
     */
    private void addHorizontalSubcategories(ProductCore.GetProductListData data) {
        RecyclerView rv = new RecyclerView(this);
        // With clipping off, the 4dp side padding only insets the first and last chips while
        // scrolled items still draw into it.
        rv.setClipToPadding(false);
        rv.setPadding(ToolsCore.dpToPx(4), 0, ToolsCore.dpToPx(4), 0);
        LinearLayout.LayoutParams rvlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rvlayoutParams.setMargins(/*left*/0, /*top*/0, /*right*/0, /*bottom*/0);
        rv.setLayoutParams(rvlayoutParams);
        int backgroundColor = ToolsCore.fromHtml(G.getConfiguration().colors.subcategories_bg);
        int textColor = ToolsCore.fromHtml(G.getConfiguration().colors.subcategories_fg);
        int padding = ToolsCore.dpToPx(data.subcategories.padding);
        TagAdapter adapter = new TagAdapter(this, data.subcategories.categories, backgroundColor, textColor, padding);
        rv.setAdapter(adapter);

        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Index 0 places the strip above any other views already in topContainer.
        topContainer.addView(rv, 0);
    }

    /**
     * Builds a horizontal row of round subcategory items whose square size depends on the screen
     * class. Any screen size other than Mobile or Phablet uses the tablet count.
     */
    private void addGridSubcategories(ProductCore.GetProductListData data) {
        int itemsInRow;
        switch (ToolsCore.detectScreenSize(this)) {
            case Mobile:
                itemsInRow = data.subcategories.items_in_mobile;
                break;
            case Phablet:
                itemsInRow = data.subcategories.items_in_phablet;
                break;
            default:
                itemsInRow = data.subcategories.items_in_tablet;
                break;
        }

        int margin = 0;
        int widthTotal = topContainer.getWidth();
        // Both margins are 0, so the available width equals topContainer's current width.
        int widthAvailable = widthTotal - margin - margin;
        int security = 0;
        // Values above 20 are taken as an item size in dp, otherwise as the number of items per row
        int square = itemsInRow > 20 ? ToolsCore.dpToPx(itemsInRow) : (widthAvailable - security) / Math.max(itemsInRow, 1);

        RecyclerView rv = new RecyclerView(this);
        rv.setHasFixedSize(true);
        LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpc.setMargins(margin, 0, margin, 0);
        rv.setLayoutParams(lpc);
        rv.setAdapter(new RoundCategoryAdapter(this, data.subcategories, square));

        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        topContainer.addView(rv, 0);
    }

    /**
     * Creates the header-only card (setup gets no content view) at the top of topContainer, with
     * half the usual bottom margin; tapping it calls showProductList.
     */
    private void addSubcategoryCard(String name) {
        subcategoryCard = (CardView) getLayoutInflater().inflate(R.layout.expandable_card_view, topContainer, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(cardMargin, cardMargin, cardMargin, cardMargin / 2);
        subcategoryCard.setLayoutParams(layoutParams);
        subcategoryCard.setVisibility(View.VISIBLE);
        topContainer.addView(subcategoryCard, 0);

        ExpandableCardView expandableCardView = new ExpandableCardView(subcategoryCard);
        expandableCardView.setup(name, null, this::onSubcategoryCardClick);
    }

    /**
     * requireNonNull throws if the activity was started without extras; a missing key leaves the
     * field null.
     */
    private void readIntentExtras() {
        Bundle bundle = Objects.requireNonNull(getIntent().getExtras());
        categoryId = bundle.getString("id_category");
        categoryName = bundle.getString("name");
    }

    /**
     * When filterLabel shows the sign set for "filters applied but empty result" or "filters
     * applied but no filter block", a tap clears the filters and reloads. Otherwise the filter
     * block is passed through a static field to CategoryFiltersActivity, started with request code
     * 1, which onActivityResult matches.
     */
    private void onFilterClicked() {
        if (filterLabel.getText().equals("\ue80d")) {
            selectedFilters = null;
            resetAndLoad();
        } else {
            CategoryFiltersActivity.filterBlock = getFilterBlock();
            startActivityForResult(new Intent(this, CategoryFiltersActivity.class), 1);
        }
    }

    /**
     * WebViewActivity receives the HTML body under "html" and the page title under "title".
     */
    private void openHtmlPage(String title, String text) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("html", text);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Binds the filter controls for the non-custom layouts, colours them from the configuration
     * and hides the sign label until a response sets it. topLayer is emptied so later subcategory
     * views start from a clean container.
     */
    private void bindViews() {
        filterContainer = findViewById(R.id.commonProductListActionsButtonFilterContainer);
        CustomButton imageButton = findViewById(R.id.commonProductListActionsButtonFilter);
        imageButton.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
        imageButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        imageButton.setOnClickListener(this::onFilterButtonClick);
        filterLabel = findViewById(R.id.commonProductListLabelFilter);
        filterLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        filterLabel.setVisibility(View.GONE);
        topLayer = findViewById(R.id.commonProductListTopLayer);
        topLayer.removeAllViews();
    }

    private void onSubcategoryHeaderClick(View v) {
        showSubcategories();
    }

    /**
     * Tapping topLayer shows the header-only card again.
     */
    private void onTopLayerClick(View v) {
        showSubcategories();
    }

    private void onSubcategoryCardClick(View v) {
        showProductList();
    }

    private void onFilterButtonClick(View v) {
        onFilterClicked();
    }

    private void onFilterContainerClick(View v) {
        onFilterClicked();
    }

    /**
     * Opens the category description, using the category name as the page title.
     */
    private void onInfoButtonClick(ProductCore.GetProductListData data, View v) {
        openHtmlPage(data.name, data.description);
    }

    /**
     * INVISIBLE rather than GONE keeps the header card's space, so the content below it does not
     * shift.
     */
    private void showProductList() {
        subcategoryCard.setVisibility(View.INVISIBLE);
        topLayer.setVisibility(View.VISIBLE);
    }

    /**
     * A null sign hides the label; its text is set either way, so the label's text also holds the
     * sign that onFilterClicked compares against.
     */
    private void updateFilterState(boolean filterButtonVisible, String sign) {
        filterContainer.setVisibility(filterButtonVisible ? View.VISIBLE : View.GONE);
        filterLabel.setVisibility(sign == null ? View.GONE : View.VISIBLE);
        filterLabel.setText(sign);
    }

    /**
     * Called after each product load, including reloads after filtering. The toolbar, breadcrumbs
     * and filter state are refreshed every time, while subcategories and the info button are only
     * set up on the first call.
     */
    @Override
    protected void onProductsResponse(ProductCore.GetProductListData data) {
        if (G.isCustomApp()) {
            // Breadcrumb draw type 1 and 2 pass different flag pairs to setBreadcrumbCategories;
            // any other value passes both flags false.
            if (G.getConfiguration().categories_l3_breadcrumb_draw_type == 1) {
                setBreadcrumbCategories(data.path, false, true);
            } else if (G.getConfiguration().categories_l3_breadcrumb_draw_type == 2) {
                setBreadcrumbCategories(data.path, true, false);
            } else {
                setBreadcrumbCategories(data.path, false, false);
            }
        } else {
            HomeLayoutBuilder.setupToolbar(this, data.name);
        }

        // With filters available: no products and no selection hides the button; no products with
        // a selection shows the clear sign; products without a selection show the plain button;
        // products with a selection show the other sign.
        if (data.filter_block != null && data.filter_block.filters != null && data.filter_block.filters.size() != 0) {
            if (data.total == 0) {
                if (ToolsCore.isNullOrEmpty(selectedFilters)) {
                    updateFilterState(false/*filterButtonVisible*/, null/*sign*/);
                } else {
                    updateFilterState(true/*filterButtonVisible*/, "\ue80d"/*sign*/);
                }
            } else {
                if (ToolsCore.isNullOrEmpty(selectedFilters)) {
                    updateFilterState(true/*filterButtonVisible*/, null/*sign*/);
                } else {
                    updateFilterState(true/*filterButtonVisible*/, "\ue804"/*sign*/);
                }
            }
        } else {
            // Without a filter block, an active selection still shows the button with the clear
            // sign so it can be reset.
            if (ToolsCore.isNullOrEmpty(selectedFilters)) {
                updateFilterState(false/*filterButtonVisible*/, null/*sign*/);
            } else {
                updateFilterState(true/*filterButtonVisible*/, "\ue80d"/*sign*/);
            }
        }

        // Everything below runs only on the first response.
        if (subcategoriesShown) return;
        subcategoriesShown = true;

        if (data.subcategories != null && data.subcategories.categories != null && data.subcategories.categories.size() > 0) {
            // Type 0 and any unlisted type add no subcategory view.
            switch (data.subcategories.type) {
                case 0:
                    break;
                case 1:
                    addHorizontalSubcategories(data);
                    break;
                case 2:
                    addGridSubcategories(data);
                    break;
                case 3:
                    addExpandableSubcategories(data, false);
                    break;
                case 4:
                    addExpandableSubcategories(data, true);
                    break;
            }
        }

        // The info button appears only for a non-blank description; the null check covers layouts
        // that lack the button.
        if (!ToolsCore.isNullOrWhiteSpace(data.description)) {
            CustomButton customButton = findViewById(R.id.commonProductListActionsButtonInfo);
            if (customButton != null) {
                customButton.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
                customButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
                customButton.setVisibility(View.VISIBLE);
                customButton.setOnClickListener(v -> onInfoButtonClick(data, v));
            }
        }
    }

    @Override
    protected String getRequestAction() {
        return "get_products_by_category";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the filter screen's result (request code 1) is handled; the returned string
        // replaces selectedFilters and the list reloads from the start.
        if (resultCode == RESULT_OK && requestCode == 1) {
            selectedFilters = data.getStringExtra("jsonSelectedFilters");
            resetAndLoad();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before any layout setup because setupToolbar and setPage use
        // categoryName.
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        readIntentExtras();

        // The custom app binds its views inside setPage and then calls initAlternateLayout. Other
        // builds choose the drawer or plain layout, bind the views and call init, in that order,
        // before the first load.
        if (G.isCustomApp()) {
            setContentView(R.layout.common_product_list_custom);
            setPage(ThemedActivity.PageType.ProductList);
            super.initAlternateLayout();
        } else {
            if (G.getConfiguration().drawer_menu_in_product_list == 1) {
                setContentView(R.layout.common_product_list_drawer);
                NavigationHelper.setupDrawer(this, false);
            } else {
                setContentView(R.layout.common_product_list);
            }
            HomeLayoutBuilder.setupToolbar(this, categoryName);
            bindViews();
            super.init();
        }

        resetAndLoad();
    }

    @Override
    protected HashMap<String, String> getExtraParams() {
        // id_category is always sent; it may be null if the intent lacked it.
        HashMap<String, String> extraParams = new HashMap<>();
        extraParams.put("id_category", categoryId);
        if (!ToolsCore.isNullOrEmpty(selectedFilters)) {
            extraParams.put("selected_filters", selectedFilters);
        }
        return extraParams;
    }

    /**
     * For the custom layout, sets the page header to the category name and binds and styles the
     * filter container from the configured custom colours.
     */
    @Override protected void setPage(ThemedActivity.PageType pageType) {
        super.applyPageHeader(pageType, categoryName);

        int foregroundColor1 = ToolsCore.fromHtml(G.getConfiguration().custom_colors.product_list_fg);
        int foregroundColor2 = ToolsCore.fromHtml(G.getConfiguration().custom_colors.product_list_fg2);
        int separatorColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.product_list_separator);
        String imageName = G.getConfiguration().custom_colors.product_list_cf;

        // On the custom layout the filter container, label and top layer are bound here, not in
        // bindViews.
        topLayer = findViewById(R.id.commonProductListTopLayer);
        topLayer.removeAllViews();
        filterContainer = findViewById(R.id.commonProductListActionsFilterButton);
        filterContainer.setOnClickListener(this::onFilterContainerClick);
        ImageView imageView = filterContainer.findViewById(R.id.commonProductListActionsFilterImageView);
        // The filter icon is loaded from the configured custom image name.
        CartImageLoader.loadCustomIcon("product_list_filter", imageView, imageName);

        TextView filterTitle = filterContainer.findViewById(R.id.commonProductListActionsFilterTitle);
        // Title and subtitle go through Tr.trans, so they show the translated strings.
        filterTitle.setText(Tr.trans("Filter"));
        filterTitle.setTextColor(foregroundColor1);
        TextView filterSubtitle = filterContainer.findViewById(R.id.commonProductListActionsFilterSubtitle);
        filterSubtitle.setText(Tr.trans("Color, Type, Price"));
        filterSubtitle.setTextColor(foregroundColor2);
        filterContainer.findViewById(R.id.commonProductListActionsFilterSeparator).setBackgroundColor(separatorColor);
        filterLabel = filterContainer.findViewById(R.id.commonProductListActionsFilterSign);
        filterLabel.setTextColor(foregroundColor1);
        // Hidden until onProductsResponse decides whether a sign is shown.
        filterLabel.setVisibility(View.GONE);
    }
}
