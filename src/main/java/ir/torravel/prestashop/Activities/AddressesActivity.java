/*
 * Lists the customer's saved addresses and lets the user add, edit or delete them. The list comes
 * from a static response set before launch and is the same list object the adapter holds, so each
 * change is made to it in place and then reported to the adapter. Adding and editing open the
 * address form with request codes 1 and 2 and apply the JSON it returns. Deleting asks for
 * confirmation and sends a delete_address request, whose reply removes the row.
 */
package ir.torravel.prestashop.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import adapters.AddressAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.BaseActivity;
import app.ui.HomeLayoutBuilder;
import app.ui.WebServiceClient;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressesActivity extends BaseActivity {
    static String title;
    /**
     * Set by the launching code before this activity starts; loadAddresses closes the screen when
     * the response or its data is null.
     */
    static AddressCore.GetAddressesResponse addressesResponse;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private AddressAdapter addressAdapter;

    /**
     * Shares the response with the form and clears editedAddress so the form opens in add mode.
     * Request code 1 tells onActivityResult to append the result.
     */
    private void openAddAddress() {
        AddressEditActivity.addressesResponse = addressesResponse;
        AddressEditActivity.editedAddress = null;
        Intent addressEditIntent = new Intent(this, AddressEditActivity.class);
        startActivityForResult(addressEditIntent, 1);
    }

    /**
     * Appends the returned address and switches from the empty view back to the list, which
     * matters when this is the first address.
     */
    private void onAddressAdded(AddressCore.RegisterAddressData data) {
        addressesResponse.data.addresses.add(data.address);
        addressAdapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        ToolsCore.displayInfo(data.message);
    }

    /**
     * Finds the row by id rather than by position, so a reply for an address no longer in the list
     * is ignored.
     */
    private void onAddressDeleted(AddressCore.DeleteAddressData data) {
        int index = findAddressIndex(data.id_address);
        if (index == -1) return;
        addressesResponse.data.addresses.remove(index);
        addressAdapter.notifyItemRemoved(index);
        if (addressesResponse.data.addresses.size() == 0)
            showEmptyView();
    }

    /**
     * Replaces the address at the same index so the row keeps its place.
     */
    private void onAddressUpdated(AddressCore.RegisterAddressData data) {
        int index = findAddressIndex(data.address.id_address);
        if (index == -1) return;
        addressesResponse.data.addresses.set(index, data.address);
        addressAdapter.notifyItemChanged(index);
        ToolsCore.displayInfo(data.message);
    }

    /**
     * Scans linearly by id and returns -1 when no address matches.
     */
    private int findAddressIndex(int idAddress) {
        for (int i = 0; i < addressesResponse.data.addresses.size(); i++) {
            AddressCore.Address address = addressesResponse.data.addresses.get(i);
            if (address.id_address == idAddress)
                return i;
        }
        return -1;
    }

    /**
     * A null list is replaced by an empty one so that the later size checks and adds work; the
     * adapter keeps a reference to this same list.
     */
    private void setupList() {
        if (addressesResponse.data.addresses == null)
            addressesResponse.data.addresses = new ArrayList<>();
        addressAdapter = new AddressAdapter(this, addressesResponse.data.addresses);
        recyclerView.setAdapter(addressAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Also binds recyclerView and emptyView, so it must run before setupList and showEmptyView.
     */
    private void setupToolbar() {
        emptyView = findViewById(R.id.emptyViewContainer);
        recyclerView = findViewById(R.id.commonRecyclerView);

        CustomButton btn = findViewById(R.id.toolbarButton1);
        btn.setLabel(null, "\ue800");
        btn.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        btn.setOnClickListener(v -> onAddClicked(v));
        btn.setVisibility(View.VISIBLE);

        // Custom builds relabel the same button with text and a different icon.
        if (G.isCustomApp())
            btn.setLabel(Tr.trans("Add address"), "\ue831");
        HomeLayoutBuilder.setTextWithDefaultColor(findViewById(R.id.emptyViewLabel), addressesResponse.data.empty_message);
        CustomButton btnEmptyList = findViewById(R.id.emptyViewButton);
        btnEmptyList.setLabel(Tr.trans("Add first address"), "\ue800");
        HomeLayoutBuilder.styleCustomButton(btnEmptyList, true);
        btnEmptyList.setOnClickListener(v -> onEmptyAddClicked(v));
    }

    /**
     * Sends only the id; handleDeleteResponse applies the reply.
     */
    private void deleteAddress(int id_address, DialogInterface dialogInterface, int i) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("id_address", String.valueOf(id_address));
        currentRequest = WebServiceClient.requestWithProgress(this, "delete_address", requestParams);
    }

    private void onAddClicked(View v) {
        openAddAddress();
    }

    private void onEmptyAddClicked(View v) {
        openAddAddress();
    }

    /**
     * The order matters: setupToolbar binds the views, setupList guarantees a non-null list, and
     * only then is the size checked.
     */
    private void loadAddresses() {
        if (addressesResponse == null || addressesResponse.data == null) {
            finish();
            return;
        }
        setupToolbar();
        setupList();
        if (addressesResponse.data.addresses.size() == 0) {
            showEmptyView();
        }
    }

    /**
     * Top-level or nested errors are shown and the list is left as it is. A clean reply removes
     * the row, and anything that fails to decode or has no data ends in operationFailed.
     */
    private void handleDeleteResponse(String response) {
        AddressCore.DeleteAddressResponse deleteResponse = ToolsCore.jsonDecode(response, AddressCore.DeleteAddressResponse.class);
        if (deleteResponse != null) {
            if (deleteResponse.hasError) {
                ToolsCore.displayErrors(this, deleteResponse.errors);
                return;
            }
            if (deleteResponse.data != null) {
                if (deleteResponse.data.hasError) {
                    ToolsCore.displayErrors(this, deleteResponse.data.errors);
                    return;
                }
                onAddressDeleted(deleteResponse.data);
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes an address id, and an unknown id does nothing. The dialog inserts the alias into the
     * translated Delete "%s"? pattern.
     */
    public void confirmDelete(int id_address) {
        int index = findAddressIndex(id_address);
        if (index == -1) return;
        AddressCore.Address address = addressesResponse.data.addresses.get(index);
        ToolsCore.showDialogYesNo(this, String.format(Tr.trans("Delete \"%s\"?"), address.alias), (d, i) -> deleteAddress(id_address, d, i));
    }

    /**
     * Gives the form the list item itself as editedAddress. Request code 2 routes the result to
     * onAddressUpdated.
     */
    public void openEditAddress(int id_address) {
        int index = findAddressIndex(id_address);
        if (index == -1) return;
        AddressEditActivity.addressesResponse = addressesResponse;
        AddressEditActivity.editedAddress = addressesResponse.data.addresses.get(index);
        Intent addressEditIntent = new Intent(this, AddressEditActivity.class);
        startActivityForResult(addressEditIntent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns from the form carry the register JSON; an empty extra, or one
        // that fails to decode, changes nothing.
        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
            String jsonRegisterResponse = data.getStringExtra("jsonRegisterAddressResponse");
            if (ToolsCore.isNullOrEmpty(jsonRegisterResponse)) return;
            AddressCore.RegisterAddressResponse registerAddressResponse = ToolsCore.jsonDecode(jsonRegisterResponse, AddressCore.RegisterAddressResponse.class);
            if (registerAddressResponse != null) {
                if (requestCode == 1)
                    onAddressAdded(registerAddressResponse.data);
                else
                    onAddressUpdated(registerAddressResponse.data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.common_recycler_view_custom);
            applyPageHeader(ThemedActivity.PageType.List, title);
            setBreadcrumbForAction("addresses");
        } else {
            setContentView(R.layout.common_recycler_view);
            HomeLayoutBuilder.setupToolbar(this, title);
        }
        // Runs after setContentView because it looks up views in the chosen layout.
        loadAddresses();
    }

    @Override
    public boolean handleResponse(boolean success, String tag, String requestType, String responseText) {
        if (!super.handleResponse(success, tag, requestType, responseText))
            return false;

        // delete_address replies are the only request type this screen handles itself.
        if ("delete_address".equals(requestType))
            handleDeleteResponse(responseText);

        return true;
    }
}
