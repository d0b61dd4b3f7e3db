/*
 * Builds a contact form from a static response loaded before the activity starts and sends it to
 * the "add_contact" service. setupForm checks the response, binds the views, then fills the
 * recipient spinner, the identity field and the order section, in that order. Recipients, orders
 * and products sit in spinners whose selected positions map through sparse arrays to contact
 * objects or numeric ids. Picking an order rebuilds the product spinner from that order's product
 * list. submitContact reads the current selections to build the request, and handleResponse passes
 * the "add_contact" reply on to handleAddContactResponse.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jamedad.R;

import app.ui.BaseActivity;
import app.ui.HomeLayoutBuilder;
import app.ui.WebServiceClient;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ContactCore;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactActivity extends BaseActivity {
    /**
     * Title for the header or toolbar; it is read only once, in onCreate.
     */
    public static String pageTitle;
    /**
     * Source of the whole form; setupForm closes the activity when it, its data or its contact
     * list is null.
     */
    public static ContactCore.GetContactResponse contactResponse;
    private TextView recipientLabel;
    private Spinner recipientsSpinner;

    private TextView descriptionLabel;

    private TextView identityLabel;
    private EditText identityTextBox;

    private TextView orderLabel;
    private Spinner ordersSpinner;
    private EditText orderTextBox;

    private TextView productLabel;
    private Spinner productsSpinner;

    private TextView messageLabel;
    private EditText messageTextBox;

    /**
     * Each of these maps a spinner position to its item, so each must be filled in the same order
     * as its adapter.
     */
    private SparseArray<ContactCore.Contact> contacts = new SparseArray<>();
    private SparseIntArray orderIds = new SparseIntArray();
    private SparseIntArray productIds = new SparseIntArray();

    private void submitContact() {
        String webService = "add_contact";
        HashMap<String, String> data = new HashMap<>();
        // A missing entry for the selected position leaves id_contact out of the request.
        ContactCore.Contact contact = contacts.get(recipientsSpinner.getSelectedItemPosition(), null);
        if (contact != null)
            data.put("id_contact", String.valueOf(contact.id_contact));

        // Order and product ids are sent only when the shop shows order references; logged-in
        // users pick from spinners, guests type a reference as free text.
        if (contactResponse.data.can_display_reference == 1) {
            if (contactResponse.data.is_logged == 1) {
                // The default of 0 stands for no selection: with an empty spinner the selected
                // position is -1, the lookup yields 0, and no id_order is sent.
                int orderId = orderIds.get(ordersSpinner.getSelectedItemPosition(), 0);
                if (orderId > 0)
                    data.put("id_order", String.valueOf(orderId));

                int productId = productIds.get(productsSpinner.getSelectedItemPosition(), 0);
                if (productId > 0)
                    data.put("id_product", String.valueOf(productId));
            } else {
                data.put("id_order", orderTextBox.getText().toString());
            }
        }

        // Only guests send an identity, since updateIdentityField hides that field for logged-in
        // users.
        if (contactResponse.data.is_logged == 0)
            data.put("email_or_mobile", identityTextBox.getText().toString());

        data.put("message", messageTextBox.getText().toString());
        currentRequest = WebServiceClient.requestWithProgress(this, webService, data);
    }

    private void updateDescription() {
        int position = recipientsSpinner.getSelectedItemPosition();

        // Positions with no stored contact leave the description as it was.
        ContactCore.Contact contact = contacts.get(position, null);
        if (contact == null)
            return;

        if (ToolsCore.isNullOrWhiteSpace(contact.description)) {
            descriptionLabel.setVisibility(View.GONE);
        } else {
            descriptionLabel.setText(contact.description);
            descriptionLabel.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        recipientLabel = findViewById(R.id.contactLabelRecipientLabel);
        recipientsSpinner = findViewById(R.id.contactSpinnerRecipients);
        descriptionLabel = findViewById(R.id.contactLabelDescription);
        identityLabel = findViewById(R.id.contactLabelIdentityLabel);
        identityTextBox = findViewById(R.id.contactTextBoxIdentity);
        orderLabel = findViewById(R.id.contactLabelOrderLabel);
        ordersSpinner = findViewById(R.id.contactSpinnerOrders);
        orderTextBox = findViewById(R.id.contactTextBoxOrder);
        productLabel = findViewById(R.id.contactLabelProductLabel);
        productsSpinner = findViewById(R.id.contactSpinnerProducts);
        messageLabel = findViewById(R.id.contactLabelMessageLabel);
        messageTextBox = findViewById(R.id.contactTextBoxMessage);

        Button advanceButton = findViewById(R.id.contactButtonAdvance);
        advanceButton.setText(Tr.trans("Send message"));
        ViewStyler.styleButton(advanceButton, true);
        advanceButton.setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View view) {
        submitContact();
    }

    private void updateProducts() {
        // The new empty adapter is attached and productIds is reset before any check, so a
        // previous order's products never remain selectable.
        ArrayAdapter<String> productsAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
        productsAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
        productsSpinner.setAdapter(productsAdapter);
        productIds = new SparseIntArray();

        int position = ordersSpinner.getSelectedItemPosition();
        int orderId = orderIds.get(position, 0);
        // Orders with id 0 or with no entry in ordered_product_list hide the product row.
        if (orderId == 0 || !contactResponse.data.ordered_product_list.containsKey(orderId)) {
            setProductsVisible(false);
            return;
        }

        ArrayList<ContactCore.Option> options = contactResponse.data.ordered_product_list.get(orderId);
        if (options == null) {
            setProductsVisible(false);
            return;
        }

        // Product ids are keyed by spinner position, which starts at 0
        int index = 0;
        for (ContactCore.Option option : options) {
            productsAdapter.add(option.label);
            // For example, an order with products [A:12, B:40] fills positions 0 and 1 with ids 12
            // and 40.
            productIds.put(index, option.value);
            index++;
        }

        productsSpinner.setAdapter(productsAdapter);
        setProductsVisible(true);
    }

    private void setupRecipients() {
        HomeLayoutBuilder.setTextWithDefaultColor(recipientLabel, Tr.trans("Recipient"));

        ArrayAdapter<String> recipientsAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
        recipientsAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);

        for (int index = 0; index < contactResponse.data.contacts.size(); index++) {
            recipientsAdapter.add(contactResponse.data.contacts.get(index).name);
            // contacts is keyed by list index, matching each name's position in the adapter.
            contacts.put(index, contactResponse.data.contacts.get(index));
        }

        // The description stays hidden until the spinner reports a selection through the listener
        // below.
        HomeLayoutBuilder.setTextWithDefaultColor(descriptionLabel, "");
        descriptionLabel.setVisibility(View.GONE);
        recipientsSpinner.setAdapter(recipientsAdapter);
        recipientsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateDescription();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateDescription();
            }
        });
    }

    private void updateIdentityField() {
        if (contactResponse.data.is_logged == 1) {
            identityLabel.setVisibility(View.GONE);
            identityTextBox.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextWithDefaultColor(identityLabel, contactResponse.data.identity_label);
        }
    }

    private void setupOrders() {
        HomeLayoutBuilder.setTextWithDefaultColor(orderLabel, Tr.trans("Order reference"));
        // Products stay hidden until an order is selected and updateProducts finds products for
        // it.
        setProductsVisible(false);

        if (contactResponse.data.can_display_reference == 1) {
            if (contactResponse.data.is_logged == 1) {
                orderTextBox.setVisibility(View.GONE);
                // Logged-in users with no orders get an order spinner with no adapter, and
                // submitContact then sends no order id.
                if (contactResponse.data.order_list == null || contactResponse.data.order_list.size() <= 0)
                    return;

                HomeLayoutBuilder.setTextWithDefaultColor(productLabel, Tr.trans("Product"));
                ArrayAdapter<String> ordersAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
                ordersAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);

                for (int index = 0; index < contactResponse.data.order_list.size(); index++) {
                    ContactCore.Option option = contactResponse.data.order_list.get(index);
                    ordersAdapter.add(option.label);
                    orderIds.put(index, option.value);
                }

                ordersSpinner.setAdapter(ordersAdapter);
                // Each change of order, or loss of selection, rebuilds the product list.
                ordersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        updateProducts();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        updateProducts();
                    }
                });
                return;
            }

            // Guests keep the free-text order box, and the spinner is hidden.
            ordersSpinner.setVisibility(View.GONE);
            return;
        }

        // When references are not shown at all, the whole order row is hidden.
        orderLabel.setVisibility(View.GONE);
        ordersSpinner.setVisibility(View.GONE);
        orderTextBox.setVisibility(View.GONE);
    }

    private void setupForm() {
        if (contactResponse == null || contactResponse.data == null || contactResponse.data.contacts == null) {
            finish();
            return;
        }

        // initViews must come before the setup calls because each of them writes into the bound
        // views.
        initViews();
        setupRecipients();
        updateIdentityField();
        setupOrders();
        HomeLayoutBuilder.setTextWithDefaultColor(messageLabel, Tr.trans("Message"));
    }

    private void handleAddContactResponse(String response) {
        ContactCore.AddContactResponse contactResponse =
            ToolsCore.jsonDecode(response, ContactCore.AddContactResponse.class);
        if (contactResponse != null) {
            if (contactResponse.hasError) {
                ToolsCore.displayErrors(ContactActivity.this, contactResponse.errors);
                return;
            }

            if (contactResponse.data != null) {
                if (!contactResponse.data.hasError) {
                    // On success only the message is cleared; the recipient, order and identity
                    // stay as they were for another message.
                    messageTextBox.setText("");
                    ToolsCore.displayInfo(contactResponse.data.message);
                    return;
                }

                ToolsCore.displayErrors(ContactActivity.this, contactResponse.data.errors);
                return;
            }
        }

        ToolsCore.operationFailed();
    }

    private void setProductsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        productLabel.setVisibility(visibility);
        productsSpinner.setVisibility(visibility);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_contact_custom);
            // Custom builds use their own layout and page header with the "contact" key; other
            // builds use the standard toolbar.
            setPageHeader(ThemedActivity.PageType.Other, pageTitle, "contact");
        } else {
            setContentView(R.layout.activity_contact);
            HomeLayoutBuilder.setupToolbar(this, pageTitle);
        }

        setupForm();
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String webService, String content) {
        if (!super.handleResponse(success, requestId, webService, content))
            return false;

        // Only "add_contact" replies are handled here; other service names are accepted and
        // ignored.
        if ("add_contact".equals(webService))
            handleAddContactResponse(content);

        return true;
    }
}
