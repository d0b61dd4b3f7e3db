/*
 * Shows a prepayment wallet from the static response: its balance, a list of recent activities in
 * a RecyclerView, or an empty view when there are none, plus a recharge button that opens the
 * configured category. confirmCancel asks before posting cancel_prepayment, and a successful reply
 * updates the balance and removes the matching row from both the data list and the adapter.
 * requestPayPrepayment posts pay_prepayment, whose reply is read as a cart and opens order step 1.
 * Both replies arrive through handleResponse and are routed by action name.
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

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.Modules.PrepaymentCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import java.util.HashMap;

import adapters.PrepaymentActivityAdapter;

import app.ui.BaseActivity;
import app.ui.UiHelper;
import app.ui.WebServiceClient;

public class PrepaymentActivity extends BaseActivity {

    /**
     * Static, so it must be filled before the activity starts; populateView closes the screen when
     * it or its data is null. The activities list inside it is the one given to the adapter and
     * edited by removeActivity.
     */
    public static PrepaymentCore.PrepaymentResponse response;
    public static String pageName;
    private PrepaymentActivityAdapter activitiesAdapter;
    private LinearLayout emptyViewContainer;
    private TextView balanceLabel;
    private TextView emptyViewLabel;
    private CustomButton addButton;
    private RecyclerView recyclerView;

    /**
     * The balance label is updated before the search, so it changes even when no row matches. The
     * first activity whose id equals the given id is removed; for ids [7, 9, 12] and id 9, index 1
     * is removed and the list becomes [7, 12]. An unknown id leaves the list untouched.
     */
    private void removeActivity(int id, String balance) {
        balanceLabel.setText(balance);
        int removedRowIndex = -1;
        for(int index = 0; index < response.data.activities.size(); index++)
            if (response.data.activities.get(index).id_prepayment_last_activities == id) {
                removedRowIndex = index;
                break;
            }
        if (removedRowIndex == -1) {
            return;
        }
        response.data.activities.remove(removedRowIndex);
        // Notified after the list itself has shrunk, so the adapter's count already matches the
        // removal; an empty list then switches to the empty view.
        activitiesAdapter.notifyItemRemoved(removedRowIndex);
        if (response.data.activities.size() == 0)
            showEmptyView();
    }

    /**
     * Guarded against a null response because the button can be tapped at any time after setup.
     */
    private void openCategoryPage() {
        if (response != null)
            ToolsCore.gotoCategoryPage(this, response.data.id_category, response.data.name_category);
    }

    private void setupActivityList() {
        activitiesAdapter = new PrepaymentActivityAdapter(this, response.data);
        recyclerView.setAdapter(activitiesAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * The empty view's own button is always hidden on this screen; recharging goes through
     * addButton instead.
     */
    private void bindViews() {
        CustomButton emptyButton = findViewById(R.id.emptyViewButton);
        emptyButton.setVisibility(View.GONE);
        emptyViewContainer = findViewById(R.id.emptyViewContainer);
        emptyViewLabel = findViewById(R.id.emptyViewLabel);
        recyclerView = findViewById(R.id.commonRecyclerView);
        balanceLabel = findViewById(R.id.prepaymentLabelBalance);
        addButton = findViewById(R.id.prepaymentButtonAdd);

        UiHelper.applyDefaultTextColor(emptyViewLabel);
        UiHelper.applyDefaultTextColor(balanceLabel);
        addButton.setOnClickListener(view -> onAddClicked(view));
    }

    /**
     * The dialog and button index are ignored; only the activity id is sent.
     */
    private void requestCancelPrepayment(int activityId, DialogInterface dialog, int which) {
        HashMap<String, String> values = new HashMap<>();
        values.put("id_prepayment_last_activities", String.valueOf(activityId));
        currentRequest = WebServiceClient.requestWithProgress(this, "cancel_prepayment", values);
    }

    private void onAddClicked(View view) {
        openCategoryPage();
    }

    private void populateView() {
        // Views are bound only after this check, so a missing response closes the screen without
        // touching the layout.
        if (response == null || response.data == null) {
            finish();
            return;
        }
        bindViews();
        emptyViewLabel.setText(response.data.empty_message);
        balanceLabel.setText(response.data.balance);
        addButton.setText(response.data.translate("Recharge my wallet"));
        // A category id of 0 or less disables the recharge button and styles it as disabled, since
        // there would be no page to open.
        boolean buttonEnabled = response.data.id_category > 0;
        addButton.setEnabled(buttonEnabled);
        UiHelper.styleCustomButton(addButton, buttonEnabled);
        // A null or empty activity list shows the empty view instead, and no adapter is created in
        // that case.
        if (response.data.activities == null || response.data.activities.size() == 0)
            showEmptyView();
        else
            setupActivityList();
    }

    /**
     * The parameter named response shadows the static field, so inside this method response is the
     * raw reply text.
     */
    private void handleCancelResponse(String response) {
        PrepaymentCore.PrepaymentCancelResponse cancelResponse = ToolsCore.jsonDecode(response, PrepaymentCore.PrepaymentCancelResponse.class);
        if (cancelResponse == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (cancelResponse.hasError)
            ToolsCore.displayErrors(this, cancelResponse.errors);
        else if (cancelResponse.data == null)
            ToolsCore.operationFailed();
        else if (cancelResponse.data.hasError)
            ToolsCore.displayErrors(this, cancelResponse.data.errors);
        else {
            ToolsCore.displayInfo(cancelResponse.data.message);
             // The server returns both the cancelled activity's id and the new balance, which
             // removeActivity applies together.
             removeActivity(cancelResponse.data.id_prepayment_last_activities, cancelResponse.data.balance);
        }
    }

    /**
     * Handles the pay_prepayment reply; after the same four checks as the cancel reply, the
     * decoded cart is passed on to open order step 1.
     */
    private void handleCartResponse(String response) {
        OrderCore.GetCartResponse getCartResponse = ToolsCore.jsonDecode(response, OrderCore.GetCartResponse.class);
        if (getCartResponse == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (getCartResponse.hasError)
            ToolsCore.displayErrors(this, getCartResponse.errors);
        else if (getCartResponse.data == null)
            ToolsCore.operationFailed();
        else if (getCartResponse.data.hasError)
            ToolsCore.displayErrors(this, getCartResponse.data.errors);
        else {
            openOrderStep1(getCartResponse);
        }
    }

    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The prompt text is translated through response.data, so this relies on the response still
     * being loaded; confirming posts the cancel request for this id.
     */
    public void confirmCancel(int id) {
        ToolsCore.showDialogYesNo(this, response.data.translate("Cancel partial payment?"), (dialog, which) -> PrepaymentActivity.this.requestCancelPrepayment(id, dialog, which));
    }
    /**
     * Sends the partial payment id; the reply is handled by handleCartResponse.
     */
    public void requestPayPrepayment(int id_partial) {
        HashMap<String, String> values = new HashMap<>();
        values.put("id_partial", String.valueOf(id_partial));
        currentRequest = WebServiceClient.requestWithProgress(this, "pay_prepayment", values);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        setContentView(R.layout.activity_prepayment);
        UiHelper.setupToolbar(this, pageName);
        populateView();
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String responseText) {
        // The reply parameter is named responseText so it does not hide the static response field;
        // unknown actions are still reported as handled.
        if (super.handleResponse(success, requestId, action, responseText)) {
            switch (action) {
                case "cancel_prepayment": handleCancelResponse(responseText);
                    break;
                case "pay_prepayment": handleCartResponse(responseText);
                    break;
            }
            return true;
        }
        return false;
    }
}
