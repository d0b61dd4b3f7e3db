/*
 * Shows the signed-in customer's account screen: a list of account options, a label with the
 * customer's display name and identity, and a logout confirmation. onCreate picks one of two
 * layouts from the custom-app flag, and each layout path assigns infoLabel before showCustomerInfo
 * fills it. Each request method starts a named web-service call with a progress indicator and
 * stores the page title in pendingRequests under that same name. handleResponse later switches on
 * the name, fetches the title and hands the JSON to a static handler, which on success sets static
 * fields on the target activity and then starts it.
 */
package ir.torravel.prestashop.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import adapters.AccountOptionAdapter;
import adapters.AccountOptionsAdapter;

import app.ui.BaseActivity;
import app.ui.CartImageLoader;
import app.ui.HomeLayoutBuilder;
import app.ui.SpacingItemDecoration;
import app.ui.WebServiceClient;

import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.Modules.KeyuppsavedcartsCore;
import ir.torravel.prestashop.Modules.LoyaltyCore;
import ir.torravel.prestashop.Modules.PrepaymentCore;
import ir.torravel.prestashop.Modules.ReferralbyphoneCore;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;
import ir.torravel.prestashop.PrestaShopClasses.CartRuleCore;

import java.util.ArrayList;

/**
 * Extends BaseActivity, which supplies currentRequest, pendingRequests and the response callback
 * that handleResponse overrides.
 */
public class AccountOptionsActivity extends BaseActivity {
    /**
     * Assigned in initInfoLabel for the standard layout or in setPage for the custom one, because
     * the two layouts use different view ids; showCustomerInfo needs one of them to have run.
     */
    private TextView infoLabel;

    /**
     * Only the standard layout uses this label; its background takes the configured primary color
     * and its text the header_icons color.
     */
    private void initInfoLabel() {
        infoLabel = findViewById(R.id.accountOptionsLabelInfo);

        infoLabel.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
        infoLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
    }

    /**
     * The signature matches DialogInterface.OnClickListener so it can be passed as
     * this::onLogoutConfirmed; both parameters are ignored. After the session is cleared it
     * returns RESULT_OK with the launching intent to the caller, then closes the screen.
     */
    private void onLogoutConfirmed(DialogInterface dialogInterface, int i) {
        CookieCore.logout();
        ToolsCore.displayInfo(Tr.trans("You have been logged out."));
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    private void setupAccountOptions() {
        // A null or empty option list leaves the RecyclerView without an adapter and, in the
        // standard layout, leaves the icon view as the layout defines it.
        if (G.getConfiguration().account_options == null) return;
        if (G.getConfiguration().account_options.size() == 0) return;
        RecyclerView recyclerView = findViewById(R.id.accountOptionsRecyclerView);
        RecyclerView.Adapter adapter = null;

        // The custom layout uses AccountOptionAdapter plus a spacing decoration that receives the
        // footer height in pixels; the standard layout uses AccountOptionsAdapter and an optional
        // account icon.
        if (G.isCustomApp()) {
            adapter = new AccountOptionAdapter(this, G.getConfiguration().account_options);

            // getDimension returns a float in pixels and the cast truncates it, e.g. 56.75 becomes
            // 56.
            int footerHeight = (int) getResources().getDimension(R.dimen.custom_app_footer_height);
            recyclerView.addItemDecoration(new SpacingItemDecoration(1, 0, footerHeight));
        } else {
            adapter = new AccountOptionsAdapter(this, G.getConfiguration().account_options);

            ImageView imageView = findViewById(R.id.accountOptionsIconImageView);
            // The icon is hidden when account_icon is absent or its url is null or empty;
            // otherwise it is loaded and shown on the primary color.
            if (G.getConfiguration().account_icon == null || ToolsCore.isNullOrEmpty(G.getConfiguration().account_icon.url)) {
                imageView.setVisibility(View.GONE);
            } else {
                CartImageLoader.loadImage(this, G.getConfiguration().account_icon.url, imageView);
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
            }
        }

        // Tells RecyclerView that adapter changes do not alter its own size, so item changes need
        // no full layout pass.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * All response handlers follow one order. A failed decode or null data gives a generic
     * failure. Top-level errors are checked before errors inside data. On success, the target
     * screen's static fields must be set before startActivity, because the new activity reads
     * them. These handlers also answer the same shortcuts in Main's drawer.
     */
    static void handleAddressesResponse(Activity activity, String json, String title) {
        AddressCore.GetAddressesResponse addressesResponse = ToolsCore.jsonDecode(json, AddressCore.GetAddressesResponse.class);

        if (addressesResponse == null) {
            ToolsCore.operationFailed();
        } else {
            if (addressesResponse.hasError) {
                ToolsCore.displayErrors(activity, addressesResponse.errors);
            } else if (addressesResponse.data == null) {
                ToolsCore.operationFailed();
            } else {
                if (addressesResponse.data.hasError) {
                    ToolsCore.displayErrors(activity, addressesResponse.data.errors);
                } else {
                    AddressesActivity.title = title;
                    AddressesActivity.addressesResponse = addressesResponse;
                    activity.startActivity(new Intent(activity, AddressesActivity.class));
                }
            }
        }
    }

    /**
     * Same order as the addresses handler with one more step: a null or empty cart_rules list
     * shows data.message as info instead of opening the discounts screen.
     */
    static void handleCartRulesResponse(Activity activity, String json, String title) {
        CartRuleCore.GetCustomerCartRulesResponse cartRulesResponse = ToolsCore.jsonDecode(json, CartRuleCore.GetCustomerCartRulesResponse.class);
        if (cartRulesResponse == null) {
            ToolsCore.operationFailed();
        } else {
            if (cartRulesResponse.hasError) {
                ToolsCore.displayErrors(activity, cartRulesResponse.errors);
            } else if (cartRulesResponse.data == null) {
                ToolsCore.operationFailed();
            } else {
                if (cartRulesResponse.data.hasError) {
                    ToolsCore.displayErrors(activity, cartRulesResponse.data.errors);
                } else {
                    if (cartRulesResponse.data.cart_rules == null || cartRulesResponse.data.cart_rules.size() == 0) {
                        ToolsCore.displayInfo(cartRulesResponse.data.message);
                    } else {
                        DiscountsActivity.title = title;
                        DiscountsActivity.cartRulesResponse = cartRulesResponse;
                        activity.startActivity(new Intent(activity, DiscountsActivity.class));
                    }
                }
            }
        }
    }

    /**
     * Like the cart-rule handler, but an empty or null carts list shows data.empty_message, and
     * the title and response go to KeyuppsavedcartsActivity.
     */
    static void handleKeyuppsavedcartsResponse(Activity activity, String json, String title) {
        KeyuppsavedcartsCore.KeyuppsavedcartsResponse keyuppsavedcartsResponse = ToolsCore.jsonDecode(json, KeyuppsavedcartsCore.KeyuppsavedcartsResponse.class);
        if (keyuppsavedcartsResponse == null) {
            ToolsCore.operationFailed();
        } else {
            if (keyuppsavedcartsResponse.hasError) {
                ToolsCore.displayErrors(activity, keyuppsavedcartsResponse.errors);
            } else if (keyuppsavedcartsResponse.data == null) {
                ToolsCore.operationFailed();
            } else {
                if (keyuppsavedcartsResponse.data.hasError) {
                    ToolsCore.displayErrors(activity, keyuppsavedcartsResponse.data.errors);
                } else {
                    if (keyuppsavedcartsResponse.data.carts == null || keyuppsavedcartsResponse.data.carts.size() == 0) {
                        ToolsCore.displayInfo(keyuppsavedcartsResponse.data.empty_message);
                    } else {
                        KeyuppsavedcartsActivity.title = title;
                        KeyuppsavedcartsActivity.response = keyuppsavedcartsResponse;
                        activity.startActivity(new Intent(activity, KeyuppsavedcartsActivity.class));
                    }
                }
            }
        }
    }

    /**
     * Opens the support-thread screen directly; neither the response JSON nor the stored title is
     * used.
     */
    static void openSupportThreads(Activity activity) {
        activity.startActivity(new Intent(activity, KfaSupportThreadActivity.class));
    }

    /**
     * An empty or null orders list shows data.empty_message; otherwise the title goes into
     * LoyaltyActivity.pageTitle rather than a field named title.
     */
    static void handleLoyaltyResponse(Activity activity, String json, String title) {
        LoyaltyCore.GetLoyaltyResponse loyaltyResponse = ToolsCore.jsonDecode(json, LoyaltyCore.GetLoyaltyResponse.class);
        if (loyaltyResponse == null) {
            ToolsCore.operationFailed();
        } else {
            if (loyaltyResponse.hasError) {
                ToolsCore.displayErrors(activity, loyaltyResponse.errors);
            } else if (loyaltyResponse.data == null) {
                ToolsCore.operationFailed();
            } else {
                if (loyaltyResponse.data.hasError) {
                    ToolsCore.displayErrors(activity, loyaltyResponse.data.errors);
                } else {
                    if (loyaltyResponse.data.orders == null || loyaltyResponse.data.orders.size() == 0) {
                        ToolsCore.displayInfo(loyaltyResponse.data.empty_message);
                    } else {
                        LoyaltyActivity.pageTitle = title;
                        LoyaltyActivity.loyaltyResponse = loyaltyResponse;
                        activity.startActivity(new Intent(activity, LoyaltyActivity.class));
                    }
                }
            }
        }
    }

    /**
     * There is no emptiness check here: any data without errors opens PrepaymentActivity, with the
     * title stored in pageName.
     */
    static void handlePrepaymentResponse(Activity activity, String json, String title) {
        PrepaymentCore.PrepaymentResponse prepaymentResponse = ToolsCore.jsonDecode(json, PrepaymentCore.PrepaymentResponse.class);
        if (prepaymentResponse == null) {
            ToolsCore.operationFailed();
        } else {
            if (prepaymentResponse.hasError) {
                ToolsCore.displayErrors(activity, prepaymentResponse.errors);
            } else if (prepaymentResponse.data == null) {
                ToolsCore.operationFailed();
            } else {
                if (prepaymentResponse.data.hasError) {
                    ToolsCore.displayErrors(activity, prepaymentResponse.data.errors);
                } else {
                    PrepaymentActivity.pageName = title;
                    PrepaymentActivity.response = prepaymentResponse;
                    activity.startActivity(new Intent(activity, PrepaymentActivity.class));
                }
            }
        }
    }

    /**
     * Like the prepayment handler, with no emptiness check; title and response go to
     * ReferralbyphoneActivity.
     */
    static void handleReferralResponse(Activity activity, String json, String title) {
        ReferralbyphoneCore.GetReferralbyphoneResponse referralResponse = ToolsCore.jsonDecode(json, ReferralbyphoneCore.GetReferralbyphoneResponse.class);
        if (referralResponse == null) {
            ToolsCore.operationFailed();
        } else {
            if (referralResponse.hasError) {
                ToolsCore.displayErrors(activity, referralResponse.errors);
            } else if (referralResponse.data == null) {
                ToolsCore.operationFailed();
            } else {
                if (referralResponse.data.hasError) {
                    ToolsCore.displayErrors(activity, referralResponse.data.errors);
                } else {
                    ReferralbyphoneActivity.title = title;
                    ReferralbyphoneActivity.referralResponse = referralResponse;
                    activity.startActivity(new Intent(activity, ReferralbyphoneActivity.class));
                }
            }
        }
    }


    /**
     * Joins the cookie's display and identity fields with CRLF so the label shows them on two
     * lines; G loads the cookie from preferences on first use.
     */
    private void showCustomerInfo() {
        CookieCore.Cookie cookie = G.getCookie();
        String customerInfo = cookie.context_customer_display + "\r\n" + cookie.context_customer_identity;
        infoLabel.setText(customerInfo);
    }

    /**
     * The request name is both the call's name and the key for the title; handleResponse uses the
     * same string to choose the handler and to find the title again.
     */
    @Override
    public void requestCustomerAddresses(String title) {
        this.currentRequest = WebServiceClient.requestWithProgress(this, "get_customer_addresses", null);
        pendingRequests.put("get_customer_addresses", title);
    }

    @Override
    public void requestCustomerCartRules(String title) {
        this.currentRequest = WebServiceClient.requestWithProgress(this, "get_customer_cart_rules", null);
        pendingRequests.put("get_customer_cart_rules", title);
    }

    /**
     * Identity opens directly instead of through a web request, with request code 1, and its
     * result comes back through onActivityResult so the info label can be refreshed.
     */
    @Override
    public void openIdentity(String title) {
        IdentityActivity.pageTitle = title;
        startActivityForResult(new Intent(this, IdentityActivity.class), 1);
    }

    @Override
    public void requestKeyuppsavedcarts(String title) {
        this.currentRequest = WebServiceClient.requestWithProgress(this, "get_keyuppsavedcarts", null);
        pendingRequests.put("get_keyuppsavedcarts", title);
    }

    /**
     * The response body is never decoded; handleResponse just opens the support-thread screen once
     * the base class accepts this call's response.
     */
    @Override
    public void requestKfasupportThreads(String title) {
        this.currentRequest = WebServiceClient.requestWithProgress(this, "get_kfasupport_threads", null);
        pendingRequests.put("get_kfasupport_threads", title);
    }

    @Override
    public void requestLoyalty(String title) {
        this.currentRequest = WebServiceClient.requestWithProgress(this, "get_loyalty", null);
        pendingRequests.put("get_loyalty", title);
    }

    @Override
    public void requestPrepayment(String title) {
        this.currentRequest = WebServiceClient.requestWithProgress(this, "get_prepayment", null);
        pendingRequests.put("get_prepayment", title);
    }

    @Override
    public void requestReferralbyphone(String title) {
        this.currentRequest = WebServiceClient.requestWithProgress(this, "get_referralbyphone", null);
        pendingRequests.put("get_referralbyphone", title);
    }


    /**
     * Started without asking for a result, so returning from the password screen does not refresh
     * the info label.
     */
    @Override
    public void openPassword(String title) {
        PasswordActivity.pageName = title;
        startActivity(new Intent(this, PasswordActivity.class));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK reloads the label, not only the identity screen's code
        // 1; cancelled results leave it unchanged.
        if (resultCode != Activity.RESULT_OK) return;
        showCustomerInfo();
    }

    /**
     * The locale direction is applied before either layout is set. Each branch assigns infoLabel
     * before setupAccountOptions and showCustomerInfo run, and showCustomerInfo needs that label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_account_options_custom);
            setPage(ThemedActivity.PageType.Account);
        } else {
            setContentView(R.layout.activity_account_options);
            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Manage account"));
            initInfoLabel();
        }
        setupAccountOptions();
        showCustomerInfo();
    }

    /**
     * For the custom layout the header comes from the base class, and infoLabel is bound to the
     * header's user-info view with the header_inner_pages_fg color from custom_colors.
     */
    @Override
    protected void setPage(ThemedActivity.PageType pageType) {
        super.applyPageHeader(pageType, Tr.trans("Manage account"));
        infoLabel = findViewById(R.id.activityAccountOptionsHeaderUserInfo);
        infoLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_fg));
    }


    /**
     * On this screen the retry callback asks the customer to confirm logout; only a positive
     * answer reaches onLogoutConfirmed.
     */
    @Override
    public void onRetryClicked() {
        ToolsCore.showDialogYesNo(this, Tr.trans("Are you sure you want to log out?"), this::onLogoutConfirmed);
    }

    /**
     * When the base class returns false, nothing is dispatched and false is passed on. Otherwise
     * the request name picks the handler and the title saved at request time is looked up by the
     * same name; unknown names fall to default and the method still returns true.
     */
    @Override
    public boolean handleResponse(boolean success, String requestId, String requestName, String json) {
        if (!super.handleResponse(success, requestId, requestName, json)) return false;

        switch (requestName) {
            case "get_customer_addresses":
                handleAddressesResponse(this, json, pendingRequests.get(requestName));
                break;
            case "get_customer_cart_rules":
                handleCartRulesResponse(this, json, pendingRequests.get(requestName));
                break;
            case "get_keyuppsavedcarts":
                handleKeyuppsavedcartsResponse(this, json, pendingRequests.get(requestName));
                break;
            case "get_kfasupport_threads":
                openSupportThreads(this);
                break;
            case "get_loyalty":
                handleLoyaltyResponse(this, json, pendingRequests.get(requestName));
                break;
            case "get_prepayment":
                handlePrepaymentResponse(this, json, pendingRequests.get(requestName));
                break;
            case "get_referralbyphone":
                handleReferralResponse(this, json, pendingRequests.get(requestName));
                break;
            default:
                break;
        }

        return true;
    }
}
