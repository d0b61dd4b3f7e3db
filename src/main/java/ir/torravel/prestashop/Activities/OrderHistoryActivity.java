/*
 * Shows the customer's past orders from the static ordersResponse, which must be filled before the
 * activity starts, and closes at once when there are no orders. Two actions start from the list:
 * requestOrderDetail sends get_order_detail and requestReorder sends reorder, both with a progress
 * indicator. handleResponse routes each reply to its handler, which opens the order detail screen
 * or the first order step on success, or shows the returned errors.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.ThemedActivity.PageType;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderDetailCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderHistoryCore;

import java.util.HashMap;

import adapters.OrderHistoryAdapter;

import app.ui.BaseActivity;
import app.ui.UiHelper;
import app.ui.WebServiceClient;

public class OrderHistoryActivity extends BaseActivity
{
    /**
     * Filled in by whatever starts this activity; the adapter reads its data, and
     * loadOrdersOrFinish closes the screen when it is null or has no orders.
     */
    public static OrderHistoryCore.GetOrdersResponse ordersResponse;
    private RecyclerView ordersList;

    private void setupAdapter()
    {
        OrderHistoryAdapter ordersAdapter = new OrderHistoryAdapter(this, ordersResponse.data);
        ordersList.setAdapter(ordersAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        ordersList.setLayoutManager(layoutManager);
    }

    private void bindRecyclerView()
    {
        ordersList = findViewById(R.id.commonRecyclerView);
    }

    /* region Open order by ID */
    private void onOrderDetailResponse(String response)
    {
        // Errors can sit at two levels, on the response and on its data, and both are checked.
        // Only a reply whose data has no error is handed to OrderDetailActivity through its static
        // field before that screen opens; an undecodable reply or one without data shows a generic
        // failure.
        OrderDetailCore.GetOrderDetailResponse result = ToolsCore.jsonDecode(response, OrderDetailCore.GetOrderDetailResponse.class);
        if (result != null)
        {
            if (result.hasError)
            {
                ToolsCore.displayErrors(this, result.errors);
            }
            else if (result.data != null)
            {
                if (!result.data.hasError)
                {
                    OrderDetailActivity.orderDetailResponse = result;
                    startActivity(new Intent(this, OrderDetailActivity.class));
                }
                else
                {
                    ToolsCore.displayErrors(this, result.data.errors);
                }
            }
            else
            {
                ToolsCore.operationFailed();
            }
        }
        else
        {
            ToolsCore.operationFailed();
        }
    }

    public void requestOrderDetail(int orderID)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_order", String.valueOf(orderID));
        // The app id is sent as back_to_app_action along with the order id.
        params.put("back_to_app_action", G.appId);
        currentRequest = WebServiceClient.requestWithProgress(this, "get_order_detail", params);
    }
    // endregion

    // region Reorder
    private void onCartResponse(String response)
    {
        // Same two-level error check as the order detail reply; on success the returned cart is
        // passed to openOrderStep1 to continue checkout.
        OrderCore.GetCartResponse result = ToolsCore.jsonDecode(response, OrderCore.GetCartResponse.class);
        if (result != null)
        {
            if (result.hasError)
            {
                ToolsCore.displayErrors(this, result.errors);
            }
            else if (result.data != null)
            {
                if (!result.data.hasError)
                {
                    openOrderStep1(result);
                }
                else
                {
                    ToolsCore.displayErrors(this, result.data.errors);
                }
            }
            else
            {
                ToolsCore.operationFailed();
            }
        }
        else
        {
            ToolsCore.operationFailed();
        }
    }

    public void requestReorder(int orderID)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_order", String.valueOf(orderID));
        // Sends only the order id; the reply is handled by onCartResponse.
        currentRequest = WebServiceClient.requestWithProgress(this, "reorder", params);
    }
    // endregion

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response)
    {
        // Replies the base class rejects stop here with false; actions other than the two below
        // are accepted without further handling.
        if (!super.handleResponse(success, requestId, action, response))
        {
            return false;
        }
        switch (action)
        {
            case "reorder":
                onCartResponse(response);
                break;
            case "get_order_detail":
                onOrderDetailResponse(response);
                break;
        }
        return true;
    }
    private void loadOrdersOrFinish()
    {
        // Every missing level counts as empty: no response, no data, no order list, or zero orders
        // all close the activity before any view is bound.
        if (ordersResponse == null || ordersResponse.data == null || ordersResponse.data.orders == null || ordersResponse.data.orders.size() == 0)
        {
            finish();
            return;
        }
        bindRecyclerView();
        setupAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);

        // The custom layout also sets a breadcrumb for the order-history action.
        if (G.isCustomApp())
        {
            setContentView(R.layout.common_recycler_view_custom);
            applyPageHeader(PageType.List, Tr.trans("Order history"));
            setBreadcrumbForAction("order-history");
        }
        else
        {
            setContentView(R.layout.common_recycler_view);
            UiHelper.setupToolbar(this, Tr.trans("Order history"));
        }

        loadOrdersOrFinish();
    }
}
