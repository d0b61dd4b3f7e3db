/*
 * Lists wish-list products from a response that is placed in static fields before the activity
 * opens, and shows an empty state when the list is or becomes empty. Removing an item goes through
 * a confirmation dialog, then a "remove_wish_product" web request, then onWishResponse.
 * onWishResponse deletes the row at the position saved when the request was sent. The layout and
 * header differ between the custom-app and plain variants, but both end in initData.
 */
package ir.torravel.prestashop.Activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.WishProduct;

import java.util.HashMap;

import adapters.WishProductAdapter;

import app.ui.CartActivity;
import app.ui.UiHelper;
import app.ui.WebServiceClient;

public class WishProductsActivity extends CartActivity {
    /**
     * Set by the caller before this activity starts; onCreate reads them, and the screen closes if
     * response holds no product list.
     */
    public static WishProduct.GetWishProductsResponse response;
    public static String title;

    private WishProductAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyContainer;
    /**
     * Position of the row awaiting server confirmation; a second removal sent before the first
     * answer arrives overwrites it.
     */
    private int removePosition;

    private void setupEmptyView() {
        emptyContainer = findViewById(R.id.emptyViewContainer);
        recyclerView = findViewById(R.id.commonRecyclerView);
        // The label text comes from the server's empty_message.
        UiHelper.setTextWithDefaultColor(findViewById(R.id.emptyViewLabel), response.data.empty_message);
        CustomButton button = findViewById(R.id.emptyViewButton);
        button.setText(Tr.trans("Back"));
        UiHelper.styleCustomButton(button, true);
        button.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void setupAdapter() {
        adapter = new WishProductAdapter(this, response.data.products);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onAddAlertResult(int product_id, int product_attribute_id, String product_name,int position) {
        // Only the dialog's Yes handler starts the removal; declining sends nothing.
        ToolsCore.showDialogYesNo(this, String.format(Tr.trans("Delete \"%s\"?"), product_name), (dialog, which) -> removeWishProduct(position, product_id, product_attribute_id, dialog, which));
    }

    private void removeWishProduct(int position, int product_id, int product_attribute_id, DialogInterface dialog, int which) {
        removePosition=position;
        HashMap<String, String> params = new HashMap<>();
        params.put("id_product", String.valueOf(product_id));
        params.put("id_product_attribute", String.valueOf(product_attribute_id));
        // Sent with a progress indicator and kept in currentRequest; the answer arrives in
        // onWishResponse.
        currentRequest = WebServiceClient.requestWithProgress(this, "remove_wish_product", params);
    }

    @Override
    protected void onWishResponse(String json, String action) {
        // The row is removed only when both the outer response and its data report no error; a
        // failed decode, or no data, ends in the generic failure message.
        WishProduct.SwitchWishProductResponse switchResponse = ToolsCore.jsonDecode(json, WishProduct.SwitchWishProductResponse.class);
        if (switchResponse != null) {
            if (switchResponse.hasError) {
                ToolsCore.displayErrors(this, switchResponse.errors);
            } else if (switchResponse.data != null && !switchResponse.data.hasError) {
                removeProductAt();
                ToolsCore.displayInfo(switchResponse.data.message);
            } else if (switchResponse.data != null && switchResponse.data.hasError)
                ToolsCore.displayErrors(this, switchResponse.data.errors);
            else
                ToolsCore.operationFailed();
        } else
            ToolsCore.operationFailed();
    }

    private void removeProductAt() {
        // E.g. with three products and removePosition 1, the list drops to two and row 1 is
        // animated out; removing the last product switches to the empty state instead.
        response.data.products.remove(removePosition);
        if(response.data.products.size()==0)
            showEmptyState();
        else
            adapter.notifyItemRemoved(removePosition);
    }

    private void initData() {
        if (response == null || response.data == null || response.data.products == null)
            finish();
        else {
            // Runs before either branch because it looks up recyclerView and emptyContainer, which
            // setupAdapter and showEmptyState both use.
            setupEmptyView();
            if (response.data.products.size() == 0)
                showEmptyState();
            else
                setupAdapter();
        }
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.common_recycler_view_custom);
            applyPageHeader(ThemedActivity.PageType.List, title);
            setBreadcrumbForAction("wishlist");
        } else {
            setContentView(R.layout.common_recycler_view);
            UiHelper.setupToolbar(this, title);
        }
        initData();
    }
}
