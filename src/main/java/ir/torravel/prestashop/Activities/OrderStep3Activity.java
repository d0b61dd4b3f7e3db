/*
 * Runs the address step of checkout. It lists the customer's saved addresses in a delivery spinner
 * and, when invoicing is enabled, in an invoice spinner. The user can add or edit addresses and
 * then submits the choice together with an order comment. The address data comes in through the
 * static addressesResponse, is kept across recreation through the saved-instance bundle, and is
 * mirrored into addressAliases (spinner labels) and addressIds (spinner position to address id),
 * which both spinners share. Each selection and the same-address checkbox are written to the
 * cookie's user preferences, and each change restyles the advance button; the server's reply to
 * set_addresses picks the next step by its flag.
 */
package ir.torravel.prestashop.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.ui.SavedCartsActivity;
import app.ui.UiHelper;
import app.ui.WebServiceClient;
import com.jamedad.R;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.PaymentCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Address step screen; it inherits the currentRequest field and the handleResponse dispatch from
 * SavedCartsActivity.
 */
public class OrderStep3Activity extends SavedCartsActivity {

    /**
     * Static hand-off slot that is also passed on to AddressEditActivity. onAddressRegistered and
     * onAddressUpdated change its address list in place. Because it is static, a new process
     * starts with it null, which is why onCreate can restore it from the bundle.
     */
    static AddressCore.GetAddressesResponse addressesResponse = null;

    private TextView emptyViewLabel;
    private CustomButton emptyViewButton;
    private LinearLayout emptyViewContainer;

    private ScrollView scrollView;
    private TextView deliveryAddressLabel;
    private Spinner deliveryAddressSpinner;
    private TextView deliveryAddressTitle;
    private TextView deliveryAddressDisplay;
    private TextView staticTopLabel;
    private TextView staticBottomLabel;
    private CustomButton deliveryEditButton;
    private TextView invoiceAddressLabel;
    private Spinner invoiceAddressSpinner;
    private TextView invoiceAddressTitle;
    private TextView invoiceAddressDisplay;
    private CustomButton invoiceEditButton;
    private CheckBox sameAddressCheckBox;
    private CustomButton addNewAddressButton;
    private TextView messageLabel;
    private EditText messageEditText;
    private Button advanceButton;
    private CardView invoiceAddressContainer;

    /**
     * Set by populateAddresses when the server sent no addresses. It switches the screen to the
     * empty view and is cleared when the first address is registered.
     */
    private boolean hasNoAddresses = false;
    /**
     * Spinner labels in server order; both spinner adapters are built over this same list, so
     * changes made to it appear after notifyDataSetChanged.
     */
    private ArrayList<String> addressAliases = new ArrayList<>();
    /**
     * Maps a spinner position to id_address, with keys 0..n-1 added in order; because the keys are
     * consecutive, valueAt(i) in onAddressUpdated is also the entry for position i. Example: ids
     * 7, 12 and 30 give 0→7, 1→12, 2→30.
     */
    private SparseIntArray addressIds = new SparseIntArray();
    /**
     * Eight dp converted once to pixels and used as padding on all four sides of the edit and add
     * buttons.
     */
    private static final int buttonPadding = ToolsCore.dpToPx(8);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        // The custom-app layout also gets a themed page header; getPageTitle copes with
        // addressesResponse still being null here, because restoring it happens only below.
        if(G.isCustomApp()) {
            setContentView(R.layout.activity_order_step_3_custom);
            setPageHeader(ThemedActivity.PageType.Other, getPageTitle(), "order_step_3");
        } else {
            setContentView(R.layout.activity_order_step_3);
        }

        // Restores from the bundle only when the static copy is gone, so a response already held
        // in the static field is not replaced by the saved one.
        if(savedInstanceState != null && addressesResponse == null) {
            addressesResponse = ToolsCore.jsonDecode(savedInstanceState.getString("response"), AddressCore.GetAddressesResponse.class);
        }

        // Views must be bound before populateAddresses fills them. The empty view can be shown
        // only afterwards, because hasNoAddresses is decided there.
        bindViews();
        populateAddresses();
        if(hasNoAddresses){
            showEmptyView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialises the shared response so onCreate can decode it again after the activity is
        // recreated.
        outState.putString("response", ToolsCore.jsonEncode(addressesResponse));
    }

    private void populateAddresses(){
        showTitle(getPageTitle());
        // Without address data nothing can be shown, so the step reports failure and closes
        // itself.
        if(addressesResponse == null){
            ToolsCore.operationFailed();
            finish();
            return;
        }

        setupStaticTexts();
        // A missing or empty list marks the empty state. The spinners are still set up, with empty
        // adapters, so a later registration can add to them.
        if(addressesResponse.data.addresses == null || addressesResponse.data.addresses.size() == 0){
            hasNoAddresses = true;
        } else{
            // Position i in the alias list and key i in addressIds refer to the same address,
            // which keeps spinner positions and ids aligned.
            for(int i = 0; i < addressesResponse.data.addresses.size(); i++) {
                AddressCore.Address address = addressesResponse.data.addresses.get(i);
                addressAliases.add(address.alias);
                addressIds.put(i, address.id_address);
            }
        }

        // The delivery spinner is always configured. The invoice spinner gets an adapter only when
        // invoicing is enabled, which is why later invoice code checks isInvoiceEnabled or a null
        // adapter.
        setupDeliverySpinner();
        if(addressesResponse.data.isInvoiceEnabled()){
            setupInvoiceSpinner();
            sameAddressCheckBox.setText(Tr.trans("Use the delivery address as the billing address."));
            sameAddressCheckBox.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
            sameAddressCheckBox.setTypeface(UiHelper.getIranSansFont(this));
            // The checkbox starts from the stored cookie preference. updateSameAddressPreference
            // then writes it back and shows or hides the invoice card to match.
            sameAddressCheckBox.setChecked(G.getCookie().user_preferences.same);
            sameAddressCheckBox.setOnCheckedChangeListener(this::onSameAddressChanged);
            updateSameAddressPreference();
        } else{
            hideInvoiceAddressContainer();
            sameAddressCheckBox.setVisibility(View.GONE);
        }

        // Runs again after both spinners exist, so the first button style reflects the preselected
        // addresses.
        updateAdvanceButton();
        showOrderComment(addressesResponse.data.old_message);

        addNewAddressButton.setLabel(Tr.trans("Add a new address"), "\ue800");
        addNewAddressButton.setOnClickListener(this::onAddNewAddressClick);
        advanceButton.setText(addressesResponse.data.cart_advance_3);
        showAddButton(addressesResponse.data);
    }

    private void setupStaticTexts() {
        if(ToolsCore.isNullOrWhiteSpace(addressesResponse.data.static_top_3))
            staticTopLabel.setVisibility(View.GONE);
        else
            UiHelper.setHtmlContent(this, staticTopLabel, addressesResponse.data.static_top_3);

        if(ToolsCore.isNullOrWhiteSpace(addressesResponse.data.static_bottom_3))
            staticBottomLabel.setVisibility(View.GONE);
        else
            UiHelper.setHtmlContent(this, staticBottomLabel, addressesResponse.data.static_bottom_3);
    }

    private void updateAdvanceButton() {
        // A spinner with nothing selected reports -1, so an empty address list always leaves
        // validAddress false.
        boolean validAddress = deliveryAddressSpinner.getSelectedItemPosition() > -1;
        // An invoice selection is also required only for a physical cart (virtual_cart 0), when
        // the delivery address is not used for billing and the server has not removed the invoice
        // address. Example: virtual_cart 0, box unchecked, remove_invoice_address 0, delivery at
        // position 1 and invoice at -1 gives false.
        if (addressesResponse.data.virtual_cart == 0 && !sameAddressCheckBox.isChecked() && addressesResponse.data.remove_invoice_address == 0) {
            validAddress &= invoiceAddressSpinner.getSelectedItemPosition() > -1;
        }
        ViewStyler.styleButton(advanceButton, validAddress);
    }

    private void bindViews() {
        // Empty view
        emptyViewContainer = findViewById(R.id.emptyViewContainer);
        emptyViewLabel = findViewById(R.id.emptyViewLabel);
        emptyViewButton = findViewById(R.id.emptyViewButton);

        scrollView = findViewById(R.id.orderStep3ScrollView);
        deliveryAddressLabel = findViewById(R.id.orderStep3LabelAddressDelivery);
        deliveryAddressSpinner = findViewById(R.id.orderStep3SpinnerAddressDelivery);
        deliveryAddressTitle = findViewById(R.id.orderStep3LabelAddressDeliveryTitle);
        deliveryAddressDisplay = findViewById(R.id.orderStep3LabelAddressDeliveryDisplay);
        staticTopLabel = findViewById(R.id.orderStep3LabelStaticTop3);
        staticBottomLabel = findViewById(R.id.orderStep3LabelStaticBottom3);
        deliveryEditButton = findViewById(R.id.orderStep3ButtonAddressDeliveryEdit);
        deliveryEditButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_button_fg));
        UiHelper.styleCustomButton(deliveryEditButton, true);
        // Set after styleCustomButton, so these paddings are the ones that stay.
        deliveryEditButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        invoiceAddressLabel = findViewById(R.id.orderStep3LabelAddressInvoice);
        invoiceAddressSpinner = findViewById(R.id.orderStep3SpinnerAddressInvoice);
        invoiceAddressTitle = findViewById(R.id.orderStep3LabelAddressInvoiceTitle);
        invoiceAddressDisplay = findViewById(R.id.orderStep3LabelAddressInvoiceDisplay);
        invoiceEditButton = findViewById(R.id.orderStep3ButtonAddressInvoiceEdit);
        invoiceEditButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_button_fg));
        UiHelper.styleCustomButton(invoiceEditButton, true);
        invoiceEditButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        sameAddressCheckBox = findViewById(R.id.orderStep3CheckBoxSame);
        addNewAddressButton = findViewById(R.id.orderStep3ButtonAddNewAddress);
        addNewAddressButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_button_fg));
        UiHelper.styleCustomButton(addNewAddressButton, true);
        addNewAddressButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        messageLabel = findViewById(R.id.orderStep3LabelMessage);
        messageEditText = findViewById(R.id.orderStep3TextBoxMessage);
        advanceButton = findViewById(R.id.orderStep3ButtonAdvance);
        advanceButton.setOnClickListener(this::onAdvanceClick);

        invoiceAddressContainer = findViewById(R.id.orderStep3AddressInvoiceContainer);

        ViewStyler.styleCard(invoiceAddressContainer);
        ViewStyler.styleSeparator(this, R.id.orderStep3InvoiceSeparator);
        ViewStyler.styleContainer(this, R.id.orderStep3AddressDeliveryContainer);
        ViewStyler.styleSeparator(this, R.id.orderStep3DeliverySeparator);
        ViewStyler.styleContainer(this, R.id.orderStep3MessageContainer);
    }

    /**
     * Looks up the address at the delivery spinner's current position in the data captured at
     * setup; nothing opens when no address matches.
     */
    private void onDeliveryEditClick(AddressCore.GetAddressesData data, View v) {
        AddressCore.Address selectedAddress = data.GetAddress(ToolsCore.getValueFromComboBox(deliveryAddressSpinner, addressIds));
        if(selectedAddress != null){
            openEditAddressForResult(selectedAddress);
        }
    }

    private void setupDeliverySpinner() {
        AddressCore.GetAddressesData response = addressesResponse.data;

        deliveryEditButton.setLabel(Tr.trans("Edit"), "\ue808");
        // The lambda captures the data object read at setup. onAddressRegistered and
        // onAddressUpdated change that same object's list, so newly added or edited addresses
        // still resolve.
        deliveryEditButton.setOnClickListener(v -> onDeliveryEditClick(response, v));

        if (response.address_titles != null) {
            // address_titles holds the delivery heading at index 0 and the invoice heading at
            // index 1.
            UiHelper.setTextWithDefaultColor(deliveryAddressTitle, response.address_titles.get(0));
        }

        UiHelper.setTextWithDefaultColor(deliveryAddressLabel, response.id_address_delivery_label);
        ArrayAdapter<String> deliveryAddressesAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, addressAliases);
        deliveryAddressesAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);

        // -1 means no preselection. An address flagged selected_for_delivery always wins, even
        // over an earlier pick. A match with the cookie's stored id counts only if nothing was
        // picked before it. Example: [A matches cookie, B flagged] gives 1; [A flagged, B matches
        // cookie] gives 0.
        int deliverySelectedIndex = -1;
        if (response.addresses != null) {
            boolean deliverySelected = false;
            for (int i = 0; i < response.addresses.size(); i++) {
                AddressCore.Address address = response.addresses.get(i);
                if (address.selected_for_delivery == 1 || (!deliverySelected && address.id_address == G.getCookie().user_preferences.id_address_delivery)) {
                    deliverySelected = true;
                    deliverySelectedIndex = i;
                }
            }
        }

        deliveryAddressSpinner.setAdapter(deliveryAddressesAdapter);
        // A single address is always selected, overriding the search result above.
        if (deliveryAddressesAdapter.getCount() == 1) {
            deliverySelectedIndex = 0;
        }

        if (deliverySelectedIndex > -1) {
            deliveryAddressSpinner.setSelection(deliverySelectedIndex);
        }

        // Attached after the initial selection. Both callbacks go through onDeliverySelected, so
        // the cookie, the display text and the button follow the spinner.
        deliveryAddressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onDeliverySelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                onDeliverySelected();
            }
        });
        // Fills the address text for the initial selection directly instead of waiting for a
        // selection callback.
        showAddressDisplay(ToolsCore.getValueFromComboBox(deliveryAddressSpinner, addressIds), deliveryAddressDisplay);
    }

    /**
     * Same as the delivery edit, but using the invoice spinner's position.
     */
    private void onInvoiceEditClick(AddressCore.GetAddressesData data, View v) {
        AddressCore.Address selectedAddress = data.GetAddress(ToolsCore.getValueFromComboBox(invoiceAddressSpinner, addressIds));
        if(selectedAddress != null){
            openEditAddressForResult(selectedAddress);
        }
    }

    private void setupInvoiceSpinner() {
        AddressCore.GetAddressesData response = addressesResponse.data;

        invoiceEditButton.setLabel(Tr.trans("Edit"), "\ue808");
        invoiceEditButton.setOnClickListener(v -> onInvoiceEditClick(response, v));

        if (response.address_titles != null) {
            UiHelper.setTextWithDefaultColor(invoiceAddressTitle, response.address_titles.get(1));
        }
        UiHelper.setTextWithDefaultColor(invoiceAddressLabel, addressesResponse.data.id_address_invoice_label);

        ArrayAdapter<String> invoiceAddressesAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, addressAliases);
        invoiceAddressesAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);

        // Same rule as for delivery, using selected_for_invoice and the cookie's
        // id_address_invoice.
        int invoiceSelectedIndex = -1;
        if (response.addresses != null) {
            boolean invoiceSelected = false;
            for (int i = 0; i < response.addresses.size(); i++) {
                AddressCore.Address address = response.addresses.get(i);
                if (address.selected_for_invoice == 1 || (!invoiceSelected && address.id_address == G.getCookie().user_preferences.id_address_invoice)) {
                    invoiceSelected = true;
                    invoiceSelectedIndex = i;
                }
            }
        }

        invoiceAddressSpinner.setAdapter(invoiceAddressesAdapter);
        // A single address is always selected, overriding the search result above.
        if (invoiceAddressesAdapter.getCount() == 1) {
            invoiceSelectedIndex = 0;
        }

        if (invoiceSelectedIndex > -1) {
            invoiceAddressSpinner.setSelection(invoiceSelectedIndex);
        }

        invoiceAddressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onInvoiceSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                onInvoiceSelected();
            }
        });
        showAddressDisplay(ToolsCore.getValueFromComboBox(invoiceAddressSpinner, addressIds), invoiceAddressDisplay);
    }

    private void showOrderComment(String message) {
        UiHelper.setTextWithDefaultColor(messageLabel, Tr.trans("Comment about your order:"));
        // Prefills the box with old_message. submitAddresses sends whatever text the box holds, so
        // the old message goes back unchanged unless the user edits it.
        messageEditText.setText(message);
    }

    private void showAddressDisplay(int id_address, TextView textView) {
        // Falls back to "-" when there is no data or the id matches no address.
        String display = "-";
        AddressCore.GetAddressesData response = addressesResponse.data;
        if (response != null) {
            AddressCore.Address address = response.GetAddress(id_address);
            if (address != null) {
                display = address.address_display;
            }
        }

        UiHelper.setTextWithDefaultColor(textView, display);
    }

    private void openNewAddressEditor() {
        // Hands the shared response to the editor through its static fields. A null editedAddress
        // with request code 1 means a new address, which onActivityResult routes to
        // onAddressRegistered.
        AddressEditActivity.addressesResponse = addressesResponse;
        AddressEditActivity.editedAddress = null;
        startActivityForResult(new Intent(this, AddressEditActivity.class), 1);
    }

    private void onAddNewAddressClick(View v) {
        openNewAddressEditor();
    }

    private void openEditAddressForResult(AddressCore.Address address){
        // The address to edit goes in editedAddress, and request code 2 routes a successful result
        // to onAddressUpdated.
        AddressEditActivity.addressesResponse = addressesResponse;
        AddressEditActivity.editedAddress = address;
        startActivityForResult(new Intent(this, AddressEditActivity.class), 2);
    }

    /**
     * Appends the new address to the shared list, the alias list and the position map together, so
     * its key is the last position. With two aliases already present, the new one becomes position
     * 2.
     */
    private void onAddressRegistered(AddressCore.RegisterAddressData registerAddressResponse){
        // Creates the list when the server sent none, which is the empty-state case.
        if(addressesResponse.data.addresses == null){
            addressesResponse.data.addresses = new ArrayList<>();
        }
        addressesResponse.data.addresses.add(registerAddressResponse.address);
        addressAliases.add(registerAddressResponse.address.alias);
        addressIds.put(addressAliases.size() - 1, registerAddressResponse.address.id_address);

        // Selects the new entry in each spinner. The invoice spinner is touched only when
        // invoicing is enabled, because otherwise it has no adapter.
        selectLastDeliveryAddress();
        if(addressesResponse.data.isInvoiceEnabled()){
            selectLastInvoiceAddress();
        }

        ToolsCore.displayInfo(registerAddressResponse.message);

        // The empty state is left only once, on the first address; later registrations stop here.
        if(!hasNoAddresses)
            return;

        hasNoAddresses = false;
        advanceButton.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        emptyViewContainer.setVisibility(View.GONE);
    }

    private void onAddressUpdated(AddressCore.RegisterAddressData registerAddressResponse){
        // Finds the position holding the edited id and replaces both its alias and its list entry.
        // If no id matches, the lists stay as they are, but the displays below are still checked.
        for(int i = 0; i < addressIds.size(); i++) {
            int addId = addressIds.valueAt(i);
            if(addId == registerAddressResponse.address.id_address){
                addressAliases.set(i, registerAddressResponse.address.alias);
                addressesResponse.data.addresses.set(i, registerAddressResponse.address);
                break;
            }
        }

        {
            ArrayAdapter<String> deliveryAddressesAdapter = (ArrayAdapter<String>) deliveryAddressSpinner.getAdapter();
            deliveryAddressesAdapter.notifyDataSetChanged();
            int index = deliveryAddressSpinner.getSelectedItemPosition();
            // A missing key, such as position -1 when nothing is selected, yields the default 0.
            // The display text is replaced only when the selected position maps to the edited id.
            int addressId = addressIds.get(index, 0);
            if(addressId == registerAddressResponse.address.id_address){
                deliveryAddressDisplay.setText(registerAddressResponse.address.address_display);
            }
        }
        if(addressesResponse.data.isInvoiceEnabled()){
            ArrayAdapter<String> invoiceAddressesAdapter = (ArrayAdapter<String>) invoiceAddressSpinner.getAdapter();
            // Skips the refresh when the invoice spinner never received an adapter.
            if(invoiceAddressesAdapter != null) {
                invoiceAddressesAdapter.notifyDataSetChanged();
                int index = invoiceAddressSpinner.getSelectedItemPosition();
                int addressId = addressIds.get(index, 0);
                if(addressId == registerAddressResponse.address.id_address){
                    invoiceAddressDisplay.setText(registerAddressResponse.address.address_display);
                }
            }
        }

        ToolsCore.displayInfo(registerAddressResponse.message);
    }

    /**
     * Checkbox listener; its arguments are ignored, and updateSameAddressPreference reads the
     * checked state again.
     */
    private void onSameAddressChanged(CompoundButton buttonView, boolean isChecked){
        updateSameAddressPreference();
    }

    private void updateSameAddressPreference() {
        // Persists the checkbox state to the cookie at once. The invoice card is hidden while the
        // delivery address doubles as the billing address, and the button is restyled because the
        // invoice requirement depends on this state.
        G.getCookie().user_preferences.same = sameAddressCheckBox.isChecked();
        G.getCookie().write();

        if (sameAddressCheckBox.isChecked()) {
            hideInvoiceAddressContainer();
        } else {
            showInvoiceAddressContainer();
        }

        updateAdvanceButton();
    }

    private void hideInvoiceAddressContainer() {
        invoiceAddressContainer.setVisibility(View.GONE);
    }

    private void showInvoiceAddressContainer() {
        invoiceAddressContainer.setVisibility(View.VISIBLE);
    }

    private void onDeliverySelected() {
        // Stores the chosen delivery id in the cookie, where setupDeliverySpinner looks for it on
        // the next visit. Then refreshes the address text and the button style.
        int addressId = ToolsCore.getValueFromComboBox(deliveryAddressSpinner, addressIds);
        CookieCore.Cookie c = G.getCookie();
        c.user_preferences.id_address_delivery = addressId;
        c.write();
        showAddressDisplay(addressId, deliveryAddressDisplay);
        updateAdvanceButton();
    }

    private void onInvoiceSelected() {
        // Invoice counterpart: stores the id in the cookie's id_address_invoice, which
        // setupInvoiceSpinner matches on, then refreshes the text and the button.
        int addressId = ToolsCore.getValueFromComboBox(invoiceAddressSpinner, addressIds);
        CookieCore.Cookie c = G.getCookie();
        c.user_preferences.id_address_invoice = addressId;
        c.write();
        showAddressDisplay(addressId, invoiceAddressDisplay);
        updateAdvanceButton();
    }

    private void onAdvanceClick(View v) {
        submitAddresses();
    }

    private void submitAddresses() {
        // Builds the set_addresses request: same comes from getSameAddressFlag, both ids from the
        // spinners' current positions, and the comment as typed. The reply comes back through
        // handleResponse with action set_addresses.
        HashMap<String, String> params = new HashMap<>();
        params.put("back_to_app_action", G.appId);
        params.put("same", String.valueOf(getSameAddressFlag()));
        params.put("id_address_delivery", String.valueOf(getSelectedDeliveryId()));
        params.put("id_address_invoice", String.valueOf(getSelectedInvoiceId()));
        params.put("message", messageEditText.getText().toString());
        currentRequest = WebServiceClient.requestWithProgress(this, "set_addresses", params);
    }

    private void showEmptyView() {
        // Replaces the address form and the advance button with a message and a button that opens
        // the new-address editor; onAddressRegistered reverses this.
        emptyViewButton.setLabel(Tr.trans("Add first address"), "\ue800");
        UiHelper.styleCustomButton(emptyViewButton, true);
        emptyViewButton.setOnClickListener(this::onAddFirstAddressClick);
        UiHelper.setTextWithDefaultColor(emptyViewLabel, addressesResponse.data.empty_message);
        advanceButton.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        emptyViewContainer.setVisibility(View.VISIBLE);
    }

    private void onAddFirstAddressClick(View v) {
        openNewAddressEditor();
    }

    private void selectLastDeliveryAddress(){
        // The adapter shares addressAliases, so after notifyDataSetChanged its count already
        // includes the appended alias, and count - 1 is the new address.
        ArrayAdapter<String> deliveryAddressesAdapter = (ArrayAdapter<String>) deliveryAddressSpinner.getAdapter();
        deliveryAddressesAdapter.notifyDataSetChanged();
        int index = deliveryAddressesAdapter.getCount() - 1;
        deliveryAddressSpinner.setSelection(index);
    }

    private void selectLastInvoiceAddress(){
        ArrayAdapter<String> invoiceAddressesAdapter = (ArrayAdapter<String>) invoiceAddressSpinner.getAdapter();
        invoiceAddressesAdapter.notifyDataSetChanged();
        int index = invoiceAddressesAdapter.getCount() - 1;
        invoiceAddressSpinner.setSelection(index);
    }

    /**
     * Dialog callback used when the server asks for the address to be corrected; the dialog is
     * ignored and the current delivery address is reopened.
     */
    private void retryEditDeliveryAddress(DialogInterface dialog) {
        editSelectedDeliveryAddress();
    }

    private void editSelectedDeliveryAddress(){
        // Resolves the selected delivery address from the shared data; nothing opens when none
        // matches.
        int selectedId = ToolsCore.getValueFromComboBox(deliveryAddressSpinner, addressIds);
        AddressCore.Address selectedAddress = addressesResponse.data.GetAddress(selectedId);
        if(selectedAddress != null){
            openEditAddressForResult(selectedAddress);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results of the new (1) and edit (2) requests are handled; a cancelled
        // editor leaves everything unchanged.
        if(resultCode != Activity.RESULT_OK || (requestCode != 1 && requestCode != 2)){
            return;
        }

        // The editor returns the server reply as JSON in this extra. A missing or empty value, or
        // one that fails to decode, is ignored.
        String jsonRegisterAddressResponse = data.getStringExtra("jsonRegisterAddressResponse");
        if(ToolsCore.isNullOrEmpty(jsonRegisterAddressResponse)){
            return;
        }
        AddressCore.RegisterAddressResponse registerAddressResponse = ToolsCore.jsonDecode(jsonRegisterAddressResponse, AddressCore.RegisterAddressResponse.class);
        if(registerAddressResponse == null)
            return;

        if(requestCode == 1){
            onAddressRegistered(registerAddressResponse.data);
        } else{
            onAddressUpdated(registerAddressResponse.data);
        }
    }

    private int getSelectedDeliveryId(){
        return ToolsCore.getValueFromComboBox(deliveryAddressSpinner, addressIds);
    }

    private int getSelectedInvoiceId(){
        return ToolsCore.getValueFromComboBox(invoiceAddressSpinner, addressIds);
    }

    private int getSameAddressFlag(){
        // forcing the "same" value if needed
        if(addressesResponse.data.remove_invoice_address == 1)
            return 1;

        return sameAddressCheckBox.isChecked() ? 1 : 0;
    }

    private String getPageTitle(){
        // Uses the server's title_3 when present and not empty, otherwise the translated default.
        // Null checks are needed because onCreate may call this before any response exists.
        if(addressesResponse != null && addressesResponse.data != null && !ToolsCore.isNullOrEmpty(addressesResponse.data.title_3)) {
            return addressesResponse.data.title_3;
        } else {
            return Tr.trans("Address");
        }
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String jsonResponse) {
        // The superclass decides first; when it returns false, nothing here runs and false is
        // passed on.
        if(!super.handleResponse(success, requestId, action, jsonResponse))
            return false;

        // Only the set_addresses reply is handled here; other actions still return true.
        if("set_addresses".equals(action)){
            handleOrderResponse(jsonResponse);
        }

        return true;
    }

    private void handleOrderResponse(String jsonResponse) {
        // Decodes the reply first as a generic ResponseCore, only to check for errors and read the
        // flag, then decodes the same JSON again into the type that flag names. Flag 1 goes to the
        // cart step (OrderStep45Activity), flag 2 to payment methods (OrderStep5Activity), and any
        // other value to handleSetAddressesResponse.
        ResponseCore response = ToolsCore.jsonDecode(jsonResponse, ResponseCore.class);
        if (response == null) {
            ToolsCore.operationFailed();
        } else if (response.hasError) {
            ToolsCore.displayErrors(this, response.errors);
        } else {
            switch (response.flag){
                case 1:
                    handleCartResponse(jsonResponse);
                    break;

                case 2:
                    handlePaymentMethodsResponse(jsonResponse);
                    break;

                default:
                    handleSetAddressesResponse(jsonResponse);
                    break;
            }
        }
    }

    private void handleSetAddressesResponse(String jsonResponse) {
        // Checks in order: undecodable reply, top-level errors, missing data, then the data's own
        // error flag. Each failure stops before a next step opens.
        AddressCore.SetAddressesResponse response = ToolsCore.jsonDecode(jsonResponse, AddressCore.SetAddressesResponse.class);
        if (response == null) {
            ToolsCore.operationFailed();
            return;
        }

        if (response.hasError) {
            ToolsCore.displayErrors(this, response.errors);
            return;
        }

        if (response.data == null) {
            ToolsCore.operationFailed();
            return;
        }

        if (!response.data.hasError) {
            if (response.data.virtual_cart == 0) {
                // A physical cart with no carriers cannot continue, so only a warning is shown;
                // virtual carts skip this check.
                if (response.data.carriers == null || response.data.carriers.size() == 0) {
                    ToolsCore.displayWarning(Tr.trans("No carriers available."));
                    return;
                }
            }

            // The decoded reply is handed to OrderStep4Activity through its static field before
            // the activity starts.
            OrderStep4Activity.addressResponse = response;
            startActivity(new Intent(this, OrderStep4Activity.class));
        } else {
            // When edit_address is non-zero, the error dialog's callback reopens the selected
            // delivery address for editing; otherwise only the errors are shown.
            if (response.data.edit_address != 0){
                ToolsCore.displayErrorsAndDoSomething(this, response.data.errors, null, this::retryEditDeliveryAddress);
            } else {
                ToolsCore.displayErrors(this, response.data.errors);
            }
        }
    }

    private void handleCartResponse(String jsonResponse) {
        // Same layered checks as the address reply. On success, the cart goes into
        // OrderStep45Activity's static field and its carrierKey is cleared before the activity
        // starts.
        OrderCore.GetCartResponse getCartResponse = ToolsCore.jsonDecode(jsonResponse, OrderCore.GetCartResponse.class);
        if (getCartResponse == null) {
            ToolsCore.operationFailed();
            return;
        }

        if (getCartResponse.hasError) {
            ToolsCore.displayErrors(this, getCartResponse.errors);
            return;
        }

        if (getCartResponse.data == null) {
            ToolsCore.operationFailed();
            return;
        }

        if (!getCartResponse.data.hasError) {
            OrderStep45Activity.cartResponse = getCartResponse;
            OrderStep45Activity.carrierKey = null;
            startActivity(new Intent(this, OrderStep45Activity.class));
        } else {
            ToolsCore.displayErrors(this, getCartResponse.data.errors);
        }
    }

    private void handlePaymentMethodsResponse(String jsonResponse) {
        // The same checks as one chain; only a reply whose data has no error opens
        // OrderStep5Activity, with the payment methods placed in its static field.
        PaymentCore.GetPaymentMethodsResponse getPaymentMethodsResponse = ToolsCore.jsonDecode(jsonResponse, PaymentCore.GetPaymentMethodsResponse.class);
        if (getPaymentMethodsResponse == null) {
            ToolsCore.operationFailed();
            return;
        }

        if (getPaymentMethodsResponse.hasError) {
            ToolsCore.displayErrors(this, getPaymentMethodsResponse.errors);
        } else if (getPaymentMethodsResponse.data == null) {
            ToolsCore.operationFailed();
        } else if (!getPaymentMethodsResponse.data.hasError) {
            OrderStep5Activity.paymentMethods = getPaymentMethodsResponse;
            startActivity(new Intent(this, OrderStep5Activity.class));
        } else {
            ToolsCore.displayErrors(this, getPaymentMethodsResponse.data.errors);
        }
    }
}
