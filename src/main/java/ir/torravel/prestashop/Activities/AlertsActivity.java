/*
 * Lists the products the user has alerts for and lets each one be deleted after a yes/no prompt.
 * The data comes in through the static alertsResponse, which initViews checks before it binds
 * either the list or an empty view. Confirming a deletion stores the row position and sends a
 * remove_alert request. onAlertResponse later decodes the reply and drops that row from the shared
 * product list, but only on full success. When the last row goes, the list is swapped for the
 * empty view, whose Back button closes the screen.
 */
package ir.torravel.prestashop.Activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import adapters.WishProductAdapter;
import app.ui.CartActivity;
import app.ui.WebServiceClient;
import app.ui.UiHelper;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.ProductAlert;

import java.util.HashMap;

public class AlertsActivity extends CartActivity
{
    /**
     * Both fields are read in onCreate rather than taken from the intent, so they must be set
     * before this activity starts. A null response, null data or null product list makes initViews
     * finish the activity at once.
     */
    public static ProductAlert.GetAlertsResponse alertsResponse;
    public static String title;

    /**
     * Holds only the position of the most recently requested removal, so a newer request
     * overwrites an earlier one that is still waiting for its reply.
     */
    private int removedPosition;
    private RecyclerView recyclerView;
    private LinearLayout emptyViewContainer;
    private WishProductAdapter adapter;

    private void removeAlertItem()
    {
        // Removes from the same list the adapter was built with. It then either notifies the
        // adapter of that single removal or, if the list is now empty, hides the list and shows
        // the empty view instead.
        alertsResponse.data.products.remove(removedPosition);
        if (alertsResponse.data.products.size() == 0)
            showEmptyView();
        else
            adapter.notifyItemRemoved(removedPosition);
    }

    private void setupAdapter()
    {
        adapter = new WishProductAdapter(this, alertsResponse.data.products);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    private void bindEmptyView()
    {
        emptyViewContainer = findViewById(R.id.emptyViewContainer);
        recyclerView = findViewById(R.id.commonRecyclerView);
        TextView labelEmpty = findViewById(R.id.emptyViewLabel);
        UiHelper.setTextWithDefaultColor(labelEmpty, alertsResponse.data.empty_message);

        CustomButton emptyButton = findViewById(R.id.emptyViewButton);
        emptyButton.setText(Tr.trans("Back"));
        UiHelper.styleCustomButton(emptyButton, true);
        emptyButton.setOnClickListener(this::goBack);
    }

    private void goBack(View view)
    {
        finish();
    }

    private void removeAlert(int removedPosition, int productId, int attributeId, DialogInterface dialog, int which)
    {
        // Saved in a field because the row is only removed later in onAlertResponse, after the
        // server confirms.
        this.removedPosition = removedPosition;
        HashMap<String, String> params = new HashMap<>();
        params.put("id_product", String.valueOf(productId));
        params.put("id_product_attribute", String.valueOf(attributeId));

        currentRequest = WebServiceClient.requestWithProgress(this, "remove_alert", params);
    }

    private void initViews()
    {
        if (alertsResponse == null || alertsResponse.data == null || alertsResponse.data.products == null)
        {
            finish();
            return;
        }
        // bindEmptyView must run before either branch because it is where recyclerView and
        // emptyViewContainer are looked up.
        bindEmptyView();
        if (alertsResponse.data.products.size() == 0)
            showEmptyView();
        else
            setupAdapter();
    }

    private void showEmptyView()
    {
        recyclerView.setVisibility(View.GONE);
        emptyViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAddAlertResult(int idProduct, int idProductAttribute, String productName, int removedPosition)
    {
        // Only confirming the dialog starts the request; the position and ids travel with the
        // lambda into removeAlert.
        ToolsCore.showDialogYesNo(this, String.format(Tr.trans("Delete \"%s\"?"), productName), (dialog, which) -> removeAlert(removedPosition, idProduct, idProductAttribute, dialog, which));
    }

    @Override
    protected void onAlertResponse(String json, String actionUrl)
    {
        // Four checks run in order. Undecodable JSON or a missing data block count as a generic
        // failure, and errors at the top level or inside data are shown to the user. Only when all
        // four pass is the row removed and the server's message displayed.
        ProductAlert.SwitchAlertResponse response = ToolsCore.jsonDecode(json, ProductAlert.SwitchAlertResponse.class);
        if (response == null)
        {
            ToolsCore.operationFailed();
            return;
        }
        if (response.hasError)
        {
            ToolsCore.displayErrors(this, response.errors);
            return;
        }
        if (response.data == null)
        {
            ToolsCore.operationFailed();
            return;
        }
        if (response.data.hasError)
        {
            ToolsCore.displayErrors(this, response.data.errors);
        }
        else
        {
            removeAlertItem();
            ToolsCore.displayInfo(response.data.message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        if (G.isCustomApp())
        {
            setContentView(R.layout.common_recycler_view_custom);
            applyPageHeader(ThemedActivity.PageType.List, AlertsActivity.title);
            setBreadcrumbForAction("alerts");
        }
        else
        {
            setContentView(R.layout.common_recycler_view);
            UiHelper.setupToolbar(this, AlertsActivity.title);
        }
        // Runs after setContentView in both branches, since it looks up views in whichever layout
        // was chosen.
        initViews();
    }
}
