/*
 * Shows one saved cart from the static `pendingResponse` and `pendingTitle`, which the list screen
 * sets just before starting it. The cart's name, number, total and date are filled in, and three
 * buttons are set up: Load, Download and Delete. Load and Delete each show a yes/no dialog, send a
 * web request and handle the reply in `handleResponse`. A successful delete returns the cart id
 * with `RESULT_OK` and closes the screen, so the caller can drop that row. A successful load goes
 * to the inherited `openOrderStep1`. Product tiles are built only after layout, because they need
 * the container's measured width.
 */
package ir.torravel.prestashop.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.Modules.KeyuppsavedcartsCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import java.util.HashMap;

import app.ui.CartActivity;
import app.ui.HomeLayoutBuilder;
import app.ui.WebServiceClient;

public class KeyuppsavedcartsDetailActivity extends CartActivity {
    /**
     * Set by the list activity before it launches this screen; every view and every action here
     * reads from it.
     */
    static KeyuppsavedcartsCore.KeyuppsavedcartsGetInvoiceResponse pendingResponse;
    static String pendingTitle;

    private TextView nameLabel;
    private TextView numberLabel;
    private TextView numberValue;
    private TextView totalLabel;
    private TextView totalValue;
    private TextView dateLabel;
    private TextView dateValue;
    private CustomButton loadButton;
    private CustomButton downloadButton;
    private CustomButton deleteButton;
    private ViewGroup productsContainer;
    private TextView productsHeading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check runs before `setContentView`, so a missing response closes the screen without
        // inflating the layout.
        if (pendingResponse == null || pendingResponse.data == null) {
            finish();
            return;
        }

        HomeLayoutBuilder.applyRtlLocale(this);
        setContentView(R.layout.activity_keyuppsavedcarts_detail);
        HomeLayoutBuilder.setupToolbar(this, pendingTitle);
        bindViews();
        populateViews();
    }

    private void bindViews() {
        nameLabel = findViewById(R.id.keyuppsavedcartsDetailLabelName);
        numberLabel = findViewById(R.id.keyuppsavedcartsDetailLabelNumberLabel);
        numberValue = findViewById(R.id.keyuppsavedcartsDetailLabelNumber);
        totalLabel = findViewById(R.id.keyuppsavedcartsDetailLabelTotalLabel);
        totalValue = findViewById(R.id.keyuppsavedcartsDetailLabelTotal);
        dateLabel = findViewById(R.id.keyuppsavedcartsDetailLabelDateLabel);
        dateValue = findViewById(R.id.keyuppsavedcartsDetailLabelDate);
        loadButton = findViewById(R.id.keyuppsavedcartsDetailButtonLoad);
        downloadButton = findViewById(R.id.keyuppsavedcartsDetailButtonDownload);
        deleteButton = findViewById(R.id.keyuppsavedcartsDetailButtonDelete);
        productsContainer = findViewById(R.id.keyuppsavedcartsDetailProductsContainer);
        productsHeading = findViewById(R.id.keyuppsavedcartsLabelProductsHeading);
    }

    private void populateViews() {
        HomeLayoutBuilder.setHeadingText(nameLabel, pendingResponse.data.cart.name);
        // Labels come from `data.translate`, using the server's translations rather than
        // `Tr.trans`.
        HomeLayoutBuilder.setTextWithDefaultColor(numberLabel, pendingResponse.data.translate("Number"));
        // The Number row shows `cart.id_cart`, while every action uses `cart.id_keyuppsavedcarts`.
        HomeLayoutBuilder.setTextWithDefaultColor(numberValue, String.valueOf(pendingResponse.data.cart.id_cart));
        HomeLayoutBuilder.setTextWithDefaultColor(totalLabel, pendingResponse.data.translate("Total"));
        HomeLayoutBuilder.setTextWithDefaultColor(totalValue, pendingResponse.data.cart.total_display);
        HomeLayoutBuilder.setTextWithDefaultColor(dateLabel, pendingResponse.data.translate("Date"));
        HomeLayoutBuilder.setTextWithDefaultColor(dateValue, pendingResponse.data.cart.date_add_display);
        // Each button gets a translated label plus a second string passed to `setLabel` as its
        // icon argument.
        loadButton.setLabel(pendingResponse.data.translate("Load"), "\ue802");
        downloadButton.setLabel(pendingResponse.data.translate("Download"), "\ue805");
        deleteButton.setLabel(pendingResponse.data.translate("Delete"), "\ue807");
        HomeLayoutBuilder.styleCustomButton(loadButton, true);
        HomeLayoutBuilder.styleCustomButton(downloadButton, true);
        HomeLayoutBuilder.styleCustomButton(deleteButton, true);
        loadButton.setOnClickListener(this::onLoadClicked);
        downloadButton.setOnClickListener(this::onDownloadClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);

        // The products section is hidden when there is no layout, no products list or an empty
        // one.
        if (pendingResponse.data.layout == null || pendingResponse.data.layout.products == null || pendingResponse.data.layout.products.size() == 0) {
            productsContainer.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setHeadingText(productsHeading, pendingResponse.data.layout.name);
            // `post` delays rendering until after the layout pass, so `getWidth()` in
            // `renderProducts` returns the measured width instead of 0.
            productsContainer.post(this::renderProducts);
        }
    }

    private void onLoadClicked(View view) {
        confirmLoad(pendingResponse.data.cart.id_keyuppsavedcarts);
    }

    public void confirmLoad(int id_keyuppsavedcarts) {
        ToolsCore.showDialogYesNo(this, pendingResponse.data.load_warning,
                (dialog, which) -> sendLoadRequest(id_keyuppsavedcarts, dialog, which));
    }

    private void sendLoadRequest(int id_keyuppsavedcarts, DialogInterface dialog, int which) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_keyuppsavedcarts", String.valueOf(id_keyuppsavedcarts));
        // The reply is handled by `handleCartResponse` through `handleResponse`.
        currentRequest = WebServiceClient.requestWithProgress(this, "load_keyuppsavedcarts", params);
    }

    private void onDownloadClicked(View view) {
        // The Download button opens the cart's `url` through `ToolsCore.openLink`, with the cart
        // name as the last argument.
        ToolsCore.openLink(this, pendingResponse.data.cart.url, 0, pendingResponse.data.cart.name);
    }

    private void onDeleteClicked(View view) {
        confirmDelete(pendingResponse.data.cart.id_keyuppsavedcarts, pendingResponse.data.cart.name);
    }

    public void confirmDelete(int id_keyuppsavedcarts, String name) {
        ToolsCore.showDialogYesNo(this, String.format(Tr.trans("Delete \"%s\"?"), name),
                (dialog, which) -> sendDeleteRequest(id_keyuppsavedcarts, dialog, which));
    }

    private void sendDeleteRequest(int id_keyuppsavedcarts, DialogInterface dialog, int which) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_keyuppsavedcarts", String.valueOf(id_keyuppsavedcarts));
        currentRequest = WebServiceClient.requestWithProgress(this, "delete_keyuppsavedcarts", params);
    }

    @Override
    public boolean handleResponse(boolean success, String tag, String action, String response) {
        // Only load and delete are routed here, because the invoice data is already in
        // `pendingResponse`.
        if (!super.handleResponse(success, tag, action, response)) {
            return false;
        }

        switch (action) {
            case "load_keyuppsavedcarts":
                handleCartResponse(response);
                break;

            case "delete_keyuppsavedcarts":
                handleDeleteResponse(response);
                break;
        }

        return true;
    }

    private void handleCartResponse(String webResponce) {
        OrderCore.GetCartResponse res = ToolsCore.jsonDecode(webResponce, OrderCore.GetCartResponse.class);

        if (res != null) {
            if (res.hasError) {
                ToolsCore.displayErrors(this, res.errors);
                return;
            }
            if (res.data != null) {
                if (!res.data.hasError) {
                    openOrderStep1(res);
                    return;
                } else {
                    ToolsCore.displayErrors(this, res.data.errors);
                    return;
                }
            }
        }

        ToolsCore.operationFailed();
    }

    private void handleDeleteResponse(String webResponce) {
        KeyuppsavedcartsCore.KeyuppsavedcartsDeleteResponse res = ToolsCore.jsonDecode(webResponce, KeyuppsavedcartsCore.KeyuppsavedcartsDeleteResponse.class);

        if (res != null) {
            if (res.hasError) {
                ToolsCore.displayErrors(this, res.errors);
                return;
            }
            if (res.data != null) {
                if (!res.data.hasError) {
                    ToolsCore.displayInfo(res.data.message);
                    // The extra key must match what `KeyuppsavedcartsActivity.onActivityResult`
                    // reads. Together with `RESULT_OK`, it lets the list screen remove the row for
                    // this id.
                    Intent intent = new Intent();
                    intent.putExtra("id_keyuppsavedcarts", res.data.id_keyuppsavedcarts);
                    setResult(Activity.RESULT_OK, intent);
                    // Closing here sends the result back to the caller that used request code 1.
                    finish();
                    return;
                } else {
                    ToolsCore.displayErrors(this, res.data.errors);
                    return;
                }
            }
        }

        ToolsCore.operationFailed();
    }

    private void renderProducts() {
        int width = productsContainer.getWidth();
        // Passes the detected screen size and the measured container width to
        // `buildProductSlider`, along with two zero arguments.
        HomeLayoutBuilder.buildProductSlider(this, productsContainer, pendingResponse.data.layout, ToolsCore.detectScreenSize(this), width, 0, 0);
    }
}
