/*
 * Base screen that shows shared empty-state and progress views, a wait dialog styled from the
 * loading configuration, and a request/response loop for account shortcuts. Each request method
 * starts a web request through WebServiceClient.requestWithProgress, keeps the returned tag in
 * currentRequest and stores a screen title in pendingRequests under the request name.
 * handleResponse accepts only the response whose tag matches currentRequest. It closes the wait
 * dialog, keeps the cookie's guest id in step with the server, then sends the body to a handler
 * picked by message. Each handler decodes the JSON and either shows a message or hands the decoded
 * response to a target activity through static fields before starting it. Clearing currentRequest,
 * as dialog cancel and the long back press do, makes handleResponse turn away any late response.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jamedad.R;

import ir.torravel.prestashop.Activities.AlertsActivity;
import ir.torravel.prestashop.Activities.ContactActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.OrderHistoryActivity;
import ir.torravel.prestashop.Activities.OrderStep1Activity;
import ir.torravel.prestashop.Activities.ProductPageActivity;
import ir.torravel.prestashop.Activities.UpdateActivity;
import ir.torravel.prestashop.Activities.WishProductsActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.ConfigurationCore;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.CoreClasses.WebServiceCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.ProductAlert;
import ir.torravel.prestashop.Modules.WishProduct;
import ir.torravel.prestashop.PrestaShopClasses.ContactCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderHistoryCore;

import java.util.HashMap;

/**
 * Common Activity class
 */
public class BaseActivity extends ThemedActivity {

    /**
     * Value showEmptyWithButton stores in viewState; showEmptyWithRetry stores 1 instead, so
     * subclasses can tell which action the empty button stands for.
     */
    public static final int VIEW_STATE_NONE = 0;

    /**
     * Which empty state was shown last: 0 after showEmptyWithButton, 1 after showEmptyWithRetry.
     */
    protected int viewState;
    /**
     * These views are looked up by bindCommonViews and stay null before that call or when the
     * layout lacks the id, which is why every show and hide helper checks for null.
     */
    private TextView emptyLabel;
    private ViewGroup emptyContainer;
    protected CustomButton emptyButton;
    protected View progressBar;

    /**
     * Tag of the single request whose response this screen will handle; null makes handleResponse
     * return false for every response.
     */
    protected String currentRequest = null;
    /**
     * Title per request name, read back by the response handlers to title the target screen; a
     * second request with the same name overwrites the earlier title.
     */
    protected HashMap<String, String> pendingRequests = new HashMap<>();
    /**
     * Built on the first showWaitDialog call and reused afterwards.
     */
    private AlertDialog waitDialog;

    protected void hideEmptyContainer() {
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Also hides the progress bar, so the empty state and the spinner never show together through
     * this method.
     */
    protected void showEmptyContainer() {
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
        hideProgressBar();
    }

    protected void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after the content view is set, since findViewById searches the current layout;
     * styling is applied to whatever views were found.
     */
    protected void bindCommonViews() {
        emptyContainer = findViewById(R.id.emptyViewContainer);
        emptyLabel = findViewById(R.id.emptyViewLabel);
        emptyButton = findViewById(R.id.emptyViewButton);
        progressBar = findViewById(R.id.commonProgressBar);
        UiHelper.applyDefaultTextColor(emptyLabel);
        UiHelper.styleCustomButton(emptyButton, true);
    }

    /**
     * SRC_IN replaces the spinner drawable's colours with the configured colour while keeping its
     * alpha; the colour string is parsed by ToolsCore.fromHtml.
     */
    private static void tintProgressBar(ProgressBar bar, ConfigurationCore.Loading config) {
        Drawable drawable = bar.getIndeterminateDrawable();
        if (drawable != null) {
            int color = ToolsCore.fromHtml(config.progress_bar_color).intValue();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            bar.setIndeterminateDrawable(drawable);
        }
    }


    /**
     * Only the first call builds and styles the dialog; later calls show the same instance, so
     * loading settings changed after that first build do not reach it.
     */
    void showWaitDialog() {
        if (waitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
            builder.setView(dialogView);
            waitDialog = builder.create();

            ConfigurationCore.Loading loading = G.getConfiguration().loading;
            // A null or empty configured background falls back to white.
            String backgroundColor = ToolsCore.isNullOrEmpty(loading.bg)
                    ? "#FFFFFF"
                    : loading.bg;
            View container = dialogView.findViewById(R.id.waitDialogContainer);
            // The container gets a 16dp rounded shape wrapped in a shadow drawable; the window
            // background is made transparent further down so only this shape is visible.
            GradientDrawable containerDrawable = new GradientDrawable();
            containerDrawable.setColor(ToolsCore.fromHtml(backgroundColor).intValue());
            containerDrawable.setCornerRadius(ToolsCore.dpToPx(16));

            container.setBackground(
                    DrawableFactory.createShadowDrawable(
                            containerDrawable,
                            0,
                            8,
                            ToolsCore.dpToPx(16),
                            1,
                            2,
                            0,
                            0,
                            true
                    )
            );

            // Only a value of 0 hides the image; any other value leaves it shown.
            if (loading.show_image == 0) {
                dialogView.findViewById(R.id.waitDialogImageView).setVisibility(View.GONE);
            }
            ProgressBar progressBar = dialogView.findViewById(R.id.waitDialogProgressBar);
            // A value of 0 hides the spinner; otherwise tinting is posted to the view's queue, so
            // it runs later on the UI thread instead of during the build.
            if (loading.show_progress_bar == 0) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.post(() -> {
                    tintProgressBar(progressBar, loading);
                });


            }

            TextView tvText = dialogView.findViewById(R.id.waitDialogTextView);
            // Null or empty text hides the label; otherwise it is shown in the configured
            // foreground colour.
            if (ToolsCore.isNullOrEmpty(loading.text)) {
                tvText.setVisibility(View.GONE);
            } else {
                tvText.setText(loading.text);
                tvText.setTextColor(ToolsCore.fromHtml(loading.fg).intValue());
            }

            CustomButton button = dialogView.findViewById(R.id.waitDialogButton);
            // With no cancel text there is no button. Tapping the content, tapping outside, or
            // cancelling closes the dialog, and each path clears currentRequest so the late
            // response is ignored. Back cancels the dialog with or without a button.
            waitDialog.setOnCancelListener(this::onWaitDialogCancel);
            if (ToolsCore.isNullOrEmpty(loading.cancel_text)) {
                dialogView.setOnClickListener(this::onWaitDialogContainerClick);
                waitDialog.setCanceledOnTouchOutside(true);
                button.setVisibility(View.GONE);
            } else {
                // With a cancel button, touching outside no longer closes the dialog, so the
                // button or Back are the ways out.
                waitDialog.setCanceledOnTouchOutside(false);
                button.setText(loading.cancel_text);
                button.setBackground(UiHelper.createDefaultCornerBackground(loading.cancel_bg));
                button.setTextColor(ToolsCore.fromHtml(loading.cancel_fg));
                button.setOnClickListener(this::onWaitDialogButtonClick);
            }

            // A transparent window background removes the default dialog frame around the rounded
            // container.
            Window window = waitDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        waitDialog.show();
    }

    /**
     * dismiss() does not fire the cancel listener, so this click handler clears currentRequest
     * itself before closing.
     */
    private void onWaitDialogButtonClick(View view) {
        currentRequest = null;
        waitDialog.dismiss();
    }

    /**
     * Runs on Back and on an outside touch when that is enabled; clearing currentRequest makes
     * handleResponse reject the response when it arrives.
     */
    private void onWaitDialogCancel(DialogInterface dialog) {
        currentRequest = null;
    }

    /**
     * Same effect as the cancel button, used when the dialog has no button: tapping the content
     * clears the request and dismisses.
     */
    private void onWaitDialogContainerClick(View view) {
        currentRequest = null;
        waitDialog.dismiss();
    }

    /**
     * Sets viewState to VIEW_STATE_NONE, puts the text and icon on the empty button and shows the
     * container, which also hides the progress bar.
     */
    protected void showEmptyWithButton(String label, String buttonText, String buttonIcon) {
        viewState = VIEW_STATE_NONE;
        if (emptyLabel != null) {
            emptyLabel.setText(label);
        }
        if (emptyButton != null) {
            emptyButton.setLabel(buttonText, buttonIcon);
        }
        showEmptyContainer();
    }

    /**
     * Sets viewState to 1 and labels the button with the translated "Retry"; unlike
     * showEmptyWithButton, the button's icon is left as it is.
     */
    protected void showEmptyWithRetry(String label) {
        viewState = 1;
        if (emptyLabel != null) {
            emptyLabel.setText(label);
        }
        if (emptyButton != null) {
            emptyButton.setText(Tr.trans("Retry"));
        }
        showEmptyContainer();
    }

    /**
     * Hands the launch intent's extras to DeepLinkHandler; the boolean that handle() returns is
     * only logged and does not change control flow.
     */
    protected void handleIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        DeepLinkHandler handler = new DeepLinkHandler(this, intent.getExtras());
        Log.d("Handle Bundle",
                handler.handle() ? "RequestSupportActivity: Custom data found" : "RequestSupportActivity: No custom data");
    }

    /**
     * Empty hook; confirmLogout calls it, and subclasses override it to give the empty button or
     * logout a real action.
     */
    public void onRetryClicked() {
    }

    /**
     * The logout shortcut of the account options. Screens that implement logout as their retry
     * action get it through onRetryClicked; MainActivity overrides this with its own confirmation.
     */
    public void confirmLogout() {
        onRetryClicked();
    }

    /**
     * No title is stored for this request because the version handler opens the update screen
     * without one.
     */
    public void requestVersionInfo() {
        currentRequest = WebServiceClient.requestWithProgress(this, "get_version_info", null);
    }

    /**
     * Empty here, like the other empty request and open methods; screens that offer the shortcut
     * override it.
     */
    public void requestCustomerAddresses(String title) {
    }

    /**
     * Decoding failure or missing data ends in operationFailed. A top-level or data-level error
     * shows that level's error list. A null version_info shows an up-to-date message; otherwise
     * the whole response goes to StarterActivity.shopInfo and UpdateActivity opens.
     */
    private void handleVersionInfoResponse(String body) {
        WebServiceCore.GetShopInfoResponse getShopInfoResponse = ToolsCore.jsonDecode(body, WebServiceCore.GetShopInfoResponse.class);
        if (getShopInfoResponse != null) {
            if (getShopInfoResponse.hasError) {
                ToolsCore.displayErrors(this, getShopInfoResponse.errors);
                return;
            }
            WebServiceCore.GetShopInfoData getShopInfoData = getShopInfoResponse.data;
            if (getShopInfoData != null) {
                if (!getShopInfoData.hasError) {
                    if (getShopInfoData.version_info == null) {
                        ToolsCore.displayInfo(getShopInfoData.translate("You are using latest version of this application."));
                        return;
                    } else {
                        StarterActivity.shopInfo = getShopInfoResponse;
                        startActivity(new Intent(this, UpdateActivity.class));
                        return;
                    }
                }
                ToolsCore.displayErrors(this, getShopInfoData.errors);
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    public void requestAlerts(String title) {
        currentRequest = WebServiceClient.requestWithProgress(this, "get_alerts", null);
        pendingRequests.put("get_alerts", title);
    }

    public void openIdentity(String title) {
    }

    /**
     * Same error ladder as the version handler; an empty or null product list shows the server's
     * empty message, otherwise the title and response go into AlertsActivity's static fields
     * before it starts.
     */
    private void handleAlertsResponse(String body, String type) {
        ProductAlert.GetAlertsResponse alertsResponse = ToolsCore.jsonDecode(body, ProductAlert.GetAlertsResponse.class);
        if (alertsResponse != null) {
            if (alertsResponse.hasError) {
                ToolsCore.displayErrors(this, alertsResponse.errors);
                return;
            }
            ProductAlert.GetAlertsData data = alertsResponse.data;
            if (data != null) {
                if (!data.hasError) {
                    if (data.products == null || data.products.size() == 0) {
                        ToolsCore.displayInfo(alertsResponse.data.empty_message);
                        return;
                    } else {
                        // type is the dispatch message, "get_alerts", which is the key
                        // requestAlerts stored the title under.
                        AlertsActivity.title = pendingRequests.get(type);
                        AlertsActivity.alertsResponse = alertsResponse;
                        startActivity(new Intent(this, AlertsActivity.class));
                        return;
                    }
                }
                ToolsCore.displayErrors(this, data.errors);
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    public void requestContact(String title) {
        currentRequest = WebServiceClient.requestWithProgress(this, "get_contact", null);
        pendingRequests.put("get_contact", title);
    }

    public void requestCustomerCartRules(String title) {
    }

    /**
     * The contact data has no list to check, so any error-free data opens ContactActivity directly
     * with the stored title and response.
     */
    private void handleContactResponse(String body, String type) {
        ContactCore.GetContactResponse contactResponse = ToolsCore.jsonDecode(body, ContactCore.GetContactResponse.class);
        if (contactResponse != null) {
            if (contactResponse.hasError) {
                ToolsCore.displayErrors(this, contactResponse.errors);
                return;
            }
            DataCore data = contactResponse.data;
            if (data != null) {
                if (!data.hasError) {
                    ContactActivity.pageTitle = pendingRequests.get(type);
                    ContactActivity.contactResponse = contactResponse;
                    startActivity(new Intent(this, ContactActivity.class));
                    return;
                }
                ToolsCore.displayErrors(this, data.errors);
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    /**
     * Sends the app id as back_to_app_action, the only request here with post values.
     */
    public void requestIprestapaymentOrders(String title) {
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("back_to_app_action", G.appId);
        currentRequest = WebServiceClient.requestWithProgress(this, "get_iprestapayment_orders", postValues);
        pendingRequests.put("get_iprestapayment_orders", title);
    }

    public void requestPrepayment(String title) {
    }

    /**
     * On success it opens the same OrderHistoryActivity as the customer-orders handler, through
     * the same static field.
     */
    private void handleIprestapaymentOrdersResponse(String body) {
        OrderHistoryCore.GetOrdersResponse ordersResponse = ToolsCore.jsonDecode(body, OrderHistoryCore.GetOrdersResponse.class);
        if (ordersResponse != null) {
            if (ordersResponse.hasError) {
                ToolsCore.displayErrors(this, ordersResponse.errors);
                return;
            }
            OrderHistoryCore.GetOrdersData getOrdersData = ordersResponse.data;
            if (getOrdersData != null) {
                if (!getOrdersData.hasError) {
                    if (getOrdersData.orders == null || ordersResponse.data.orders.size() == 0) {
                        ToolsCore.displayInfo(ordersResponse.data.message);
                        return;
                    } else {
                        OrderHistoryActivity.ordersResponse = ordersResponse;
                        startActivity(new Intent(this, OrderHistoryActivity.class));
                        return;
                    }
                }
                ToolsCore.displayErrors(this, getOrdersData.errors);
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    public void requestCustomerOrders(String title) {
        currentRequest = WebServiceClient.requestWithProgress(this, "get_customer_orders", null);
        pendingRequests.put("get_customer_orders", title);
    }

    public void requestLoyalty(String title) {
    }

    /**
     * Same flow as the handler above: an empty or null orders list shows data.message, otherwise
     * OrderHistoryActivity starts with the response.
     */
    private void handleCustomerOrdersResponse(String body) {
        OrderHistoryCore.GetOrdersResponse ordersResponse = ToolsCore.jsonDecode(body, OrderHistoryCore.GetOrdersResponse.class);
        if (ordersResponse != null) {
            if (ordersResponse.hasError) {
                ToolsCore.displayErrors(this, ordersResponse.errors);
                return;
            }
            OrderHistoryCore.GetOrdersData getOrdersData = ordersResponse.data;
            if (getOrdersData != null) {
                if (!getOrdersData.hasError) {
                    if (getOrdersData.orders == null || ordersResponse.data.orders.size() == 0) {
                        ToolsCore.displayInfo(ordersResponse.data.message);
                        return;
                    } else {
                        OrderHistoryActivity.ordersResponse = ordersResponse;
                        startActivity(new Intent(this, OrderHistoryActivity.class));
                        return;
                    }
                }
                ToolsCore.displayErrors(this, getOrdersData.errors);
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    public void requestWishProducts(String title) {
        currentRequest = WebServiceClient.requestWithProgress(this, "get_wish_products", null);
        pendingRequests.put("get_wish_products", title);
    }

    public void requestKfasupportThreads(String title) {
    }

    /**
     * Mirrors the alerts handler: an empty list shows empty_message, otherwise
     * WishProductsActivity gets the stored title and the response.
     */
    private void handleWishProductsResponse(String body, String type) {
        WishProduct.GetWishProductsResponse productsResponse = ToolsCore.jsonDecode(body, WishProduct.GetWishProductsResponse.class);
        if (productsResponse != null) {
            if (productsResponse.hasError) {
                ToolsCore.displayErrors(this, productsResponse.errors);
                return;
            }
            WishProduct.GetWishProductsData data = productsResponse.data;
            if (data != null) {
                if (!data.hasError) {
                    if (data.products == null || data.products.size() == 0) {
                        ToolsCore.displayInfo(productsResponse.data.empty_message);
                        return;
                    } else {
                        WishProductsActivity.title = pendingRequests.get(type);
                        WishProductsActivity.response = productsResponse;
                        startActivity(new Intent(this, WishProductsActivity.class));
                        return;
                    }
                }
                ToolsCore.displayErrors(this, data.errors);
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    public void requestReferralbyphone(String title) {
    }

    public void requestKeyuppsavedcarts(String title) {
    }

    /**
     * Opens the product with attribute id 0.
     */
    public void openProductPageById(int idProduct, String name) {
        openProductPage(idProduct, 0, name);
    }

    public void openProductPage(int idProduct, int idProductAttribute, String name) {
        Intent intent = new Intent(this, ProductPageActivity.class);
        intent.putExtra("id_product", idProduct);
        intent.putExtra("id_product_attribute", idProductAttribute);
        // A null name becomes an empty string, so the "name" extra is never null.
        if (name == null) {
            name = "";
        }
        intent.putExtra("name", name);
        startActivity(intent);
    }


    public void openPassword(String title) {
    }

    /**
     * The cookie is updated from the cart data before the step-one screen reads the response from
     * its static field.
     */
    protected void openOrderStep1(OrderCore.GetCartResponse data) {
        CookieCore.update(data);
        OrderStep1Activity.cartResponse = data;
        startActivity(new Intent(this, OrderStep1Activity.class));
    }

    /**
     * Returns false when the tag is not the current request, when the call failed, or when the
     * body does not decode; otherwise returns true, even for a message that no case matches.
     * Example: with currentRequest "a" and tag "b" it returns false at once and leaves the wait
     * dialog open.
     */
    public boolean handleResponse(boolean isSuccess, String tag, String message, String body) {
        if (currentRequest == null || !currentRequest.equals(tag)) {
            return false;
        }
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        if (!isSuccess) {
            // A failed call with a blank body gets the generic failure notice; any other body is
            // shown as a warning.
            if (ToolsCore.isNullOrWhiteSpace(body)) {
                ToolsCore.operationFailed();
            } else {
                ToolsCore.displayWarning(body);
            }
            return false;
        }
        ResponseCore generalResponse = ToolsCore.jsonDecode(body, ResponseCore.class);
        if (generalResponse == null) {
            return false;
        }
        // The guest id from the response replaces the cookie's and is written only when the two
        // differ, so unchanged ids cause no write.
        if (G.getCookie().id_guest != generalResponse.context_id_guest) {
            G.getCookie().id_guest = generalResponse.context_id_guest;
            G.getCookie().write();
        }
        // Dispatch uses message, not tag; the alerts, contact and wish handlers receive message as
        // the key for the stored title.
        switch (message) {
            case "get_customer_orders":
                handleCustomerOrdersResponse(body);
                break;
            case "get_wish_products":
                handleWishProductsResponse(body, message);
                break;
            case "get_version_info":
                handleVersionInfoResponse(body);
                break;
            case "get_iprestapayment_orders":
                handleIprestapaymentOrdersResponse(body);
                break;
            case "get_alerts":
                handleAlertsResponse(body, message);
                break;
            case "get_contact":
                handleContactResponse(body, message);
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long Back press on any screen other than MainActivity, while MainActivity's visible
        // flag is set, drops the pending request and returns to MainActivity.
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above it in the task.
        if (keyCode == KeyEvent.KEYCODE_BACK && !getClass().equals(MainActivity.class) && MainActivity.isActivityVisible) {
            currentRequest = null;
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the screen, and the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the Back handling, so subclasses that change Back also change Up.
        onBackPressed();
        return true;
    }
}
