/*
 * Shows a paged product list in a RecyclerView grid that can switch between grid and list columns,
 * with a sort spinner whose choice is saved in the cookie. A subclass supplies the request action
 * and extra params. resetAndLoad starts page 1 through loadNextPage, and handleResponse decodes
 * each reply and passes products to onProductsReceived, which builds the RecyclerView and adapter
 * on the first non-empty page and appends to it on later ones. Scrolling to the last item asks for
 * the next page when loading, hasMorePages and totalCount allow it. The request and response paths
 * share loading, currentPage and the inherited currentRequest, and init or initAlternateLayout
 * must run first so the views exist.
 */
package app.ui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import adapters.ProductAdapter;
import adapters.ProductListAdapter;
import enums.ScreenSize;
import interfaces.ProductDataSource;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.BottomRibbonCore;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Blocklayered;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.HashMap;
import java.util.Map;

public class ProductListActivity
        extends CartActivity
{
    protected ViewGroup topContainer;
    private ViewGroup productsContainer;
    private Spinner sortSpinner;
    /**
     * Maps a spinner position to the sort order key sent as the "order" parameter;
     * setupSortSpinner fills it in the same order as the spinner's adapter entries.
     */
    private SparseArray<String> sortOrders = new SparseArray<>();
    private View switchViewButton;
    private View sortButton;
    private TextView emptyWarning;

    /**
     * Column counts for grid mode (view type 2) and list mode (view type 1), taken from the layout
     * for the detected screen size and clamped to at least 1 in showProducts.
     */
    private int gridItemsCount;
    private int listItemsCount;
    private ScreenSize screenSize;
    private Blocklayered.FilterBlock filterBlock = null;
    private RecyclerView productRecyclerView;
    /**
     * True while applyDecorationOffset's extra 50dp bottom spacing is applied; it keeps add and
     * remove paired so the spacing never stacks.
     */
    private boolean decorationShifted = false;
    /**
     * Set true only when a page with products arrives and set false by resetAndLoad;
     * reloadFirstPage and the scroll listener both require it.
     */
    private boolean hasMorePages = false;
    /**
     * Allows one page request at a time. It is cleared in handleResponse, by reloadFirstPage, or
     * when a later-page request fails to start.
     */
    private boolean loading = false;
    /**
     * Page number sent as "p"; it advances only when a reply carries products, so it always names
     * the next page to request.
     */
    private int currentPage = 1;
    /**
     * Total product count from the last successful reply; it caps scroll-triggered paging and
     * decides whether a sort change reloads.
     */
    private int totalCount = 0;
    /**
     * Anchor positions saved by onSwitchViewClick to keep the user's place across view-type
     * switches; -1 means nothing saved yet.
     */
    private int gridScrollPosition = -1;
    private int listScrollPosition = -1;
    /**
     * Set only when a later-page request fails to start; loadNextPage then drops calls made within
     * 1000 ms of it.
     */
    private long lastRequestTime = 0;
    /**
     * Created once, by the first showProducts call that has products; later pages are appended to
     * it and page-1 replies clear it.
     */
    private RecyclerView.Adapter productAdapter = null;

    private void updateScreenSize()
    {
        screenSize = ToolsCore.detectScreenSize(this);
    }

    /**
     * Opening the sort spinner is ignored until the first page of products has built the list.
     */
    private void onSortClick(View view)
    {
        if (this.productRecyclerView == null || this.productAdapter == null) return;
        this.sortSpinner.performClick();
    }

    /**
     * On the first call with products this picks per-screen column counts and row heights, then
     * builds the adapter, RecyclerView and paging scroll listener. Every later call only appends
     * products, so the layout, counts and heights in later replies are ignored.
     */
    private void showProducts(ProductCore.GetProductListData data)
    {
        LayoutCore.Layout layout = data.layout;
        int gridHeight = -1;
        int listHeight = -1;
        if (this.productAdapter != null)
        {
            ((ProductDataSource)this.productAdapter).addProducts(layout.products);
            return;
        }
        // Screen size is normally set by the posted updateScreenSize; if the first reply arrives
        // before that runs, it is detected here.
        if (this.screenSize == null)
        {
            this.screenSize = ToolsCore.detectScreenSize(this);
        }
        switch (this.screenSize)
        {
            case Phablet:
                this.gridItemsCount = layout.product_grid_items_in_phablet;
                this.listItemsCount = layout.product_list_items_in_phablet;
                gridHeight = layout.product_grid_height_in_phablet;
                listHeight = layout.product_list_height_in_phablet;
                break;
            case Mobile:
                this.gridItemsCount = layout.product_grid_items_in_mobile;
                this.listItemsCount = layout.product_list_items_in_mobile;
                gridHeight = layout.product_grid_height_in_mobile;
                listHeight = layout.product_list_height_in_mobile;
                break;
            // Any screen size other than Phablet or Mobile uses the tablet values.
            default:
                this.gridItemsCount = layout.product_grid_items_in_tablet;
                this.listItemsCount = layout.product_list_items_in_tablet;
                gridHeight = layout.product_grid_height_in_tablet;
                listHeight = layout.product_list_height_in_tablet;
                break;
        }
        // GridLayoutManager needs a span count of at least 1, so a layout sending 0 grid items
        // gives one column.
        if (this.gridItemsCount < 1) this.gridItemsCount = 1;
        if (this.listItemsCount < 1) this.listItemsCount = 1;
        int viewType = getViewType();
        int spacing = ToolsCore.dpToPx(4);
        this.productRecyclerView = new RecyclerView(this);
        // Row heights in dp fall back to 250 when the layout sends 0 or less, then become pixels.
        // Both adapter classes are later cast to ProductDataSource, so each must implement it.
        if (G.isCustomApp()) {
            this.productAdapter = new ProductListAdapter(this, layout, ToolsCore.dpToPx(gridHeight > 0 ? gridHeight : 250), ToolsCore.dpToPx(listHeight > 0 ? listHeight : 250), viewType);
        }
        else {
            this.productAdapter = new ProductAdapter(this, layout, ToolsCore.dpToPx(gridHeight > 0 ? gridHeight : 250), ToolsCore.dpToPx(listHeight > 0 ? listHeight : 250), viewType);
        }
        // The spacing decoration must be the first one added, because applyDecorationOffset and
        // removeDecorationOffset fetch it with getItemDecorationAt(0).
        applySpacing();
        this.productRecyclerView.setHasFixedSize(true);
        this.productRecyclerView.setAdapter(productAdapter);
        this.productRecyclerView.setClipToPadding(false);
        // 4dp padding on all sides, with clipToPadding off so items scroll through the padding
        // instead of being cut at its edge.
        this.productRecyclerView.setPadding(spacing, spacing, spacing, spacing);
        updateSwitchIcon(viewType);
        // Span count follows the saved view type: gridItemsCount for grid (2), listItemsCount
        // otherwise.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, getColumnCount(), RecyclerView.VERTICAL, false);
        this.productRecyclerView.setLayoutManager(gridLayoutManager);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.productRecyclerView.setLayoutParams(lp);
        this.productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                int lastVisibleItem = ((GridLayoutManager)layoutManager).findLastVisibleItemPosition();
                // A next page is requested only when the very last item is visible, no request is
                // running, an earlier page had products, and fewer items are shown than the total.
                // With 20 items and a total of 45, seeing item 19 loads the next page; with a
                // total of 20 it does not.
                if (lastVisibleItem == ProductListActivity.this.productAdapter.getItemCount()-1)
                {
                    if (!ProductListActivity.this.loading
                            && ProductListActivity.this.hasMorePages
                            && ProductListActivity.this.productAdapter.getItemCount() < totalCount)
                    {
                        ProductListActivity.this.loadNextPage();
                    }
                }
            }
        });
        this.productsContainer.addView(this.productRecyclerView);
    }

    /**
     * Restarts paging from page 1; that reply clears the adapter in onProductsReceived before
     * adding the new products. It does nothing until a page with products has arrived, because
     * only then is hasMorePages true.
     */
    private void reloadFirstPage()
    {
        if (!this.hasMorePages) return;
        this.currentPage = 1;
        // A later page still in flight must not hold the reload back: the new request replaces
        // currentRequest, so that page's late reply is ignored as a cancelled one is.
        this.loading = false;
        this.loadNextPage();
    }

    /**
     * An empty page-1 result clears the action bar title; otherwise the reply's message becomes
     * the title.
     */
    private void showMessage(int count, String message)
    {
        if (count == 0) UiHelper.setActionBarTitle(this, "");
        else UiHelper.setActionBarTitle(this, message);
    }

    /**
     * Sends the request for currentPage, at most one at a time. It sends "p", then the saved sort
     * option as "order" when a sort spinner exists, then the subclass's extra params. The returned
     * id is also stored in the inherited currentRequest.
     */
    private void loadNextPage()
    {
        if (this.loading) return;
        long now = System.currentTimeMillis();
        // lastRequestTime starts at 0 and changes only on failed starts, so successful requests
        // never delay the next one. After a failure at t=5000, a call at 5600 returns here and a
        // call at 6000 proceeds.
        if (now - this.lastRequestTime < 1000)
        {
            return;
        }
        // Set before the request is made, so a scroll event during the call cannot start a second
        // request.
        this.loading = true;
        HashMap<String, String> extras = new HashMap<>();
        extras.put("p", String.valueOf(this.currentPage));
        if (this.sortSpinner != null && G.getCookie().user_preferences.sort_option != null)
        {
            extras.put("order", G.getCookie().user_preferences.sort_option);
        }
        HashMap<String, String> extraParams = getExtraParams();
        // Extra params are added after "p" and "order", so a subclass key with either name
        // replaces that value.
        if (extraParams != null && extraParams.size() > 0) for (Map.Entry<String, String> e: extraParams.entrySet()) extras.put(e.getKey(), e.getValue());
        String id = currentRequest = WebServiceClient.requestSilently(this, getRequestAction(), extras);
        if (id == null)
        {
            // A null id means the request never started. On the first page with no products
            // shown there is nothing to show, so the activity closes.
            if (this.currentPage == 1 && (this.productAdapter == null || this.productAdapter.getItemCount() == 0))
            {
                finish();
            }
            else
            {
                this.loading = false;
                this.lastRequestTime = System.currentTimeMillis();
            }
        }
        else
        {
            // While a request is in flight the progress bar shows and the list gets 50dp of extra
            // bottom spacing; handleResponse undoes both for this action. On the first page the
            // list does not exist yet, so only the progress bar changes.
            this.progressBar.setVisibility(View.VISIBLE);
            applyDecorationOffset();
        }
    }

    private void showSortButton()
    {
        this.sortButton.setVisibility(View.VISIBLE);
        updateSortSubtitle();
    }

    /**
     * Saves the chosen order to the cookie only when the position is in sortOrders. A reload
     * follows only when the last reply reported more than one product, so before any reply, while
     * totalCount is 0, nothing is requested.
     */
    private void onSortChanged()
    {
        if (this.sortSpinner == null) return;
        int position = this.sortSpinner.getSelectedItemPosition();
        if (sortOrders.indexOfKey(position) > -1)
        {
            CookieCore.Cookie cookie = G.getCookie();
            cookie.user_preferences.sort_option = sortOrders.get(position);
            cookie.write();
            updateSortSubtitle();
        }
        if (totalCount > 1) reloadFirstPage();
    }

    /**
     * Hook for subclasses, called only for error-free page-1 replies, before totalCount,
     * filterBlock and the products are updated.
     */
    protected void onProductsResponse(ProductCore.GetProductListData data)
    {

    }

    /**
     * The icon names the mode a tap switches to: list mode (1) loads "product_list_grid" and any
     * other mode "product_list_list"; the CustomButton case picks one of two glyphs on the same
     * test.
     */
    private void updateSwitchIcon(int viewType)
    {
        if (switchViewButton instanceof CustomButton) {
            String icon = viewType == 1 ? "\ue810" : "\ue811";
            ((CustomButton) switchViewButton).setLabel(null, icon);
        }
        else {
            CartImageLoader.loadCustomIcon(viewType == 1 ? "product_list_grid" : "product_list_list", ((ImageView)this.switchViewButton), G.getConfiguration().custom_colors.product_list_cf);
        }
    }

    /**
     * Column counts are keyed by view type (2 grid, 1 list), so the decoration can space items for
     * whichever mode is active. Only the custom app passes its footer height as extra bottom
     * spacing.
     */
    private void applySpacing()
    {
        SparseIntArray columns = new SparseIntArray();
        columns.put(2, this.gridItemsCount);
        columns.put(1, this.listItemsCount);
        int additionalBottomSpacing = 0;
        if (G.isCustomApp()) additionalBottomSpacing = (int)getResources().getDimension(R.dimen.custom_app_footer_height);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(columns, 0, additionalBottomSpacing);
        this.productRecyclerView.addItemDecoration(itemDecoration);
        this.productRecyclerView.invalidateItemDecorations();
    }

    /**
     * A page-1 reply first clears the existing adapter, so a reload after a sort change replaces
     * the list instead of appending to it. An empty reply leaves currentPage and hasMorePages
     * unchanged. On page 1 it shows the reply's message in emptyWarning and clears the title; on
     * later pages it changes nothing.
     */
    private void onProductsReceived(ProductCore.GetProductListData data)
    {
        if (this.currentPage == 1)
        {
            if (this.productAdapter != null)
            {
                ((ProductDataSource)this.productAdapter).clear();
            }
        }
        if (data.layout == null || data.layout.products == null || data.layout.products.size() == 0)
        {
            if (this.currentPage == 1)
            {
                if (this.emptyWarning != null)
                {
                    this.emptyWarning.setText(data.message);
                    this.emptyWarning.setVisibility(View.VISIBLE);
                }
                showMessage(0, data.message);
            }
        }
        else
        {
            if (this.emptyWarning != null) this.emptyWarning.setVisibility(View.GONE);
            this.hasMorePages = true;
            // Only a non-empty page advances the counter: after page 1 arrives with products it
            // becomes 2, the value the next request sends.
            this.currentPage++;
            showMessage(data.layout.products.size(), data.message);
            showProducts(data);
        }
    }

    /**
     * Removes the same 50dp that applyDecorationOffset added. It is a no-op when the list does not
     * exist or no offset is applied.
     */
    private void removeDecorationOffset()
    {
        if (this.productRecyclerView == null || !this.decorationShifted) return;
        SpacingItemDecoration itemDecoration = (SpacingItemDecoration)this.productRecyclerView.getItemDecorationAt(0);
        itemDecoration.reduceBottomSpacing(ToolsCore.dpToPx(50));
        this.productRecyclerView.invalidateItemDecorations();
        this.decorationShifted = false;
    }

    /**
     * Preference order: the cookie's saved view type, then the configured default, then 2 (grid);
     * 0 means unset at each level.
     */
    private int getViewType()
    {
        int viewType = G.getCookie().user_preferences.product_list_view_type;
        if (viewType == 0)
        {
            viewType = G.getConfiguration().default_view_type;
            if (viewType == 0) viewType = 2;
        }
        return viewType;
    }

    private int getColumnCount()
    {
        return this.getViewType() == 2 ? this.gridItemsCount : this.listItemsCount;
    }

    private void hideSortButton()
    {
        this.sortButton.setVisibility(View.GONE);
    }

    /**
     * Adds 50dp of bottom spacing to the decoration from applySpacing and redraws; the flag stops
     * repeated calls from adding it twice.
     */
    private void applyDecorationOffset()
    {
        if (this.productRecyclerView == null || this.decorationShifted) return;
        SpacingItemDecoration itemDecoration = (SpacingItemDecoration)this.productRecyclerView.getItemDecorationAt(0);
        itemDecoration.addBottomSpacing(ToolsCore.dpToPx(50));
        this.productRecyclerView.invalidateItemDecorations();
        this.decorationShifted = true;
    }

    /**
     * Starts a fresh load from page 1. Clearing hasMorePages keeps scroll paging and sort reloads
     * off until a page with products arrives. loading is not cleared, so a call made while a
     * request is running returns without effect.
     */
    protected void resetAndLoad()
    {
        this.hasMorePages = false;
        this.currentPage = 1;
        loadNextPage();
    }

    /**
     * Colors come from the configured warning colors; the view stays hidden until an empty page-1
     * reply shows it.
     */
    private void styleEmptyWarning()
    {
        this.emptyWarning.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_fg));
        this.emptyWarning.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.warning_bg));
        this.emptyWarning.setVisibility(View.GONE);
    }

    private void bindSwitchClick()
    {
        this.switchViewButton.setOnClickListener(this::onSwitchViewClick);
    }

    private void scheduleScreenSizeUpdate()
    {
        // Posting runs the detection after init returns; showProducts detects the size itself if
        // this has not run yet.
        this.productsContainer.post(this::updateScreenSize);
    }

    /**
     * The sort button opens the spinner. With no configured sort options the button is hidden and
     * the spinner gets no adapter or listener. Each option's key comes from product_sort_orders at
     * the same index and its label from product_sort_options by that key, so product_sort_orders
     * needs at least as many entries. The position matching the saved cookie option is selected,
     * otherwise position 0.
     */
    private void setupSortSpinner()
    {
        this.sortButton.setOnClickListener(this::onSortClick);
        if (G.getConfiguration().product_sort_options == null
                || G.getConfiguration().product_sort_options.size() == 0)
        {
            hideSortButton();
            return;
        }
        showSortButton();
        int spinnerPosition = 0;
        int defaultPosition = 0;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
        for (int i = 0; i < G.getConfiguration().product_sort_options.size(); i++)
        {
            String sortOrder = G.getConfiguration().product_sort_orders.get(i);
            adapter.add(G.getConfiguration().product_sort_options.get(sortOrder));
            this.sortOrders.put(spinnerPosition, sortOrder);
            if (sortOrder != null && sortOrder.equals(G.getCookie().user_preferences.sort_option))
            {
                defaultPosition = spinnerPosition;
            }
            spinnerPosition++;
        }
        this.sortSpinner.setAdapter(adapter);
        this.sortSpinner.setSelection(defaultPosition);
        this.sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onSortChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the position is -1, which is not in sortOrders, so the
                // cookie is untouched, but a reload still follows when totalCount is above 1.
                onSortChanged();
            }
        });
    }

    /**
     * toggleViewMode flips the adapter and returns the new type, which is saved to the cookie. The
     * first fully visible item of the old layout is recorded and becomes the scroll anchor, so the
     * same product stays in view after a new GridLayoutManager with the target column count
     * replaces the old one.
     */
    private void onSwitchViewClick(View view)
    {
        if (this.productRecyclerView == null || this.productAdapter == null) return;
        RecyclerView.LayoutManager layoutManager = this.productRecyclerView.getLayoutManager();
        int count = this.productAdapter.getItemCount();
        int anchorPosition = this.gridScrollPosition;
        int newViewType = ((ProductDataSource)this.productAdapter).toggleViewMode();
        G.getCookie().user_preferences.product_list_view_type = newViewType;
        G.getCookie().write();
        updateSwitchIcon(newViewType);
        RecyclerView.LayoutManager newLayoutManager;
        if (newViewType == 1)
        {
            if (layoutManager != null)
            {
                // Switching to list stores the grid's first fully visible item.
                this.listScrollPosition = ((GridLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
                // When no item is fully visible, the item after the first partly visible one is
                // used unless it is the last. With 20 items, a first visible item of 4 gives 5,
                // and 19 stays 19.
                if (this.listScrollPosition == -1)
                {
                    int pos = ((GridLayoutManager)layoutManager).findFirstVisibleItemPosition();
                    this.listScrollPosition = pos < count - 1 ? pos + 1 : pos;
                }
            }
            anchorPosition = this.listScrollPosition;
            newLayoutManager = new GridLayoutManager(this, this.listItemsCount);
            // The position saved on the last switch to grid wins when it lies 1 to
            // gridItemsCount-1 items after the anchor, so switching back and forth returns to the
            // same product. With 3 grid columns and anchor 6, a saved 8 (diff 2) becomes the
            // anchor and a saved 9 (diff 3) does not.
            int diff = this.gridScrollPosition - anchorPosition;
            if (this.gridScrollPosition > -1 && diff > 0 && diff < this.gridItemsCount)
            {
                anchorPosition = this.gridScrollPosition;
            }
        }
        else
        {
            if (layoutManager != null)
            {
                // Switching to grid stores the list's first fully visible item, with the same
                // fallback as above.
                this.gridScrollPosition = ((GridLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
                if (this.gridScrollPosition == -1)
                {
                    int pos = ((GridLayoutManager)layoutManager).findFirstVisibleItemPosition();
                    this.gridScrollPosition = pos < count - 1 ? pos + 1 : pos;
                }
            }
            anchorPosition = this.gridScrollPosition;
            newLayoutManager = new GridLayoutManager(this, this.gridItemsCount);

        }
        // The new layout manager is set first, then every item is rebound so it takes the new
        // mode's views, and the scroll goes through the new manager.
        this.productRecyclerView.setLayoutManager(newLayoutManager);
        this.productAdapter.notifyDataSetChanged();
        newLayoutManager.scrollToPosition(anchorPosition);
    }

    /**
     * Wires the standard layout. The sort button must be a CustomButton, while the switch button
     * is optional. setupSortSpinner runs after sortButton and sortSpinner are found, because it
     * uses both.
     */
    protected void init()
    {
        this.topContainer = findViewById(R.id.commonProductListTopContainer);
        this.productsContainer = findViewById(R.id.commonProductListProductsContainer);
        this.progressBar = findViewById(R.id.commonProgressBar);
        this.sortSpinner = findViewById(R.id.commonProductListSpinnerSort);
        this.emptyWarning = findViewById(R.id.commonProductListEmptyWarning);
        this.sortButton = findViewById(R.id.commonProductListActionsButtonSort);
        this.sortButton.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
        ((CustomButton)this.sortButton).setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        ((CustomButton)this.sortButton).setLabel(null, "\uf15d");
        this.switchViewButton = findViewById(R.id.commonProductListActionsButtonSwitchView);
        if (this.switchViewButton != null)
        {
            this.switchViewButton.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
            ((CustomButton)this.switchViewButton).setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
            ((CustomButton)this.switchViewButton).setLabel(null, this.getViewType() == 2 ? "\ue811" : "\ue810");
            this.bindSwitchClick();
        }
        setupToolbarCartButton();
        scheduleScreenSizeUpdate();
        setupSortSpinner();
        // This layout may lack the empty warning view, so it is styled only when present.
        if (this.emptyWarning != null) styleEmptyWarning();
        BottomRibbonCore.initBottomRibbon(this, "product-list");
    }

    // override this in a child class if you want to send an extra parameter with the request
    protected HashMap<String, String> getExtraParams()
    {
        return null;
    }

    // override this in a child class to get the request action
    protected String getRequestAction()
    {
        // With the default null, handleResponse never treats a reply as this activity's, because
        // String.equals(null) is false.
        return null;
    }

    // override this in a child class if you want to get filters from request
    protected Blocklayered.FilterBlock getFilterBlock()
    {
        // Returns the filter block from the latest successful reply, or null before one arrives.
        return this.filterBlock;
    }

    /**
     * Only the custom app's sort button has a subtitle. It is cleared, then set to the label of
     * the option matching the saved sort option; with no match it stays empty.
     */
    private void updateSortSubtitle()
    {
        if (!G.isCustomApp()) return;
        TextView textViewSubtitle = sortButton.findViewById(R.id.commonProductListActionsSortSubtitle);
        textViewSubtitle.setText(null);
        for (int i = 0; i < G.getConfiguration().product_sort_options.size(); i++)
        {
            String sortOrder = G.getConfiguration().product_sort_orders.get(i);
            if (sortOrder == null || !sortOrder.equals(G.getCookie().user_preferences.sort_option))
            {
                continue;
            }
            textViewSubtitle.setText(G.getConfiguration().product_sort_options.get(sortOrder));
            break;
        }
    }

    /**
     * Sets up the custom-app layout: top padding of two action bar heights plus 16dp, and a sort
     * button built from an icon, title, subtitle and separator colored from custom colors. Unlike
     * init, it calls styleEmptyWarning with no null check, so this layout must contain the empty
     * warning view.
     */
    protected void initAlternateLayout()
    {
        this.topContainer = findViewById(R.id.commonProductListTopContainer);
        this.topContainer.setPadding(0, UiHelper.getActionBarHeight() * 2 + ToolsCore.dpToPx(16), 0, 0);
        this.productsContainer = findViewById(R.id.commonProductListProductsContainer);
        this.progressBar = findViewById(R.id.commonProgressBar);
        int fgColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.product_list_fg);
        int fg2Color = ToolsCore.fromHtml(G.getConfiguration().custom_colors.product_list_fg2);
        int separatorColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.product_list_separator);
        String color = G.getConfiguration().custom_colors.product_list_cf;
        this.sortButton = findViewById(R.id.commonProductListActionsSortButton);
        CartImageLoader.loadCustomIcon("product_list_sort", ((ImageView)this.sortButton.findViewById(R.id.commonProductListActionsSortImageView)), color);
        TextView textViewTitle = this.sortButton.findViewById(R.id.commonProductListActionsSortTitle);
        textViewTitle.setText(Tr.trans("Sort"));
        textViewTitle.setTextColor(fgColor);
        ((TextView)this.sortButton.findViewById(R.id.commonProductListActionsSortSubtitle)).setTextColor(fg2Color);
        this.sortButton.findViewById(R.id.commonProductListActionsSortSeparator).setBackgroundColor(separatorColor);
        this.switchViewButton = findViewById(R.id.commonProductListActionsButtonSwitchView);
        if (this.switchViewButton != null)
        {
            // The icon names the mode a tap switches to, matching updateSwitchIcon.
            CartImageLoader.loadCustomIcon(this.getViewType() == 2 ? "product_list_list" : "product_list_grid", ((ImageView)this.switchViewButton), color);
            this.bindSwitchClick();
        }
        this.sortSpinner = findViewById(R.id.commonProductListSpinnerSort);
        this.setupSortSpinner();
        this.emptyWarning = findViewById(R.id.commonProductListEmptyWarning);
        this.styleEmptyWarning();
    }

    /**
     * For any reply to this action, the progress bar and the 50dp offset are undone before super
     * decides whether the reply is handled. A decode failure or reported error shows a message and
     * leaves paging state unchanged, but loading is still cleared so scrolling can ask again.
     */
    @Override
    public boolean handleResponse(boolean success, String requestId, String requestAction, String response)
    {
        if (requestAction.equals(this.getRequestAction()))
        {
            this.progressBar.setVisibility(View.GONE);
            removeDecorationOffset();
        }
        if (!super.handleResponse(success, requestId, requestAction, response))
        {
            // Clears the flag so scrolling can request again after a rejected page response.
            if (requestAction.equals(this.getRequestAction())) this.loading = false;
            return false;
        }
        if (requestAction.equals(this.getRequestAction()))
        {
            ProductCore.GetProductListResponse data = ToolsCore.jsonDecode(response, ProductCore.GetProductListResponse.class);
            if (data == null)
            {
                ToolsCore.operationFailed();
            }
            else if (data.hasError)
            {
                ToolsCore.displayErrors(this, data.errors);
            }
            else if (data.data == null)
            {
                ToolsCore.operationFailed();
            }
            else if (data.data.hasError)
            {
                ToolsCore.displayErrors(this, data.data.errors);
            }
            else
            {
                if (this.currentPage == 1)
                {
                    // Only page-1 replies can hide the sort button (no_sort == 1) and reach
                    // onProductsResponse.
                    if (data.data.no_sort == 1) this.sortButton.setVisibility(View.GONE);
                    this.onProductsResponse(data.data);
                }
                // totalCount and filterBlock are updated before onProductsReceived shows the
                // products, so the scroll listener compares against the new total.
                this.totalCount = data.data.total;
                this.filterBlock = data.data.filter_block;
                onProductsReceived(data.data);
            }
            this.loading = false;
        }
        return true;
    }

}
