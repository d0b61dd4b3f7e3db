/*
 * Shows the shopping cart as the first checkout step and turns the user's actions on it into
 * web-service calls. The cart lives in the static cartResponse. onCreate renders it if it is
 * already set, or requests get_cart if not. Each reply without errors replaces it, updates
 * CookieCore and the badges, and rebuilds the screen through showCart. Cart-changing actions post
 * through sendRequest and come back through handleResponse, which routes get_cart, get_addresses
 * and the five cart actions to their handlers. Advancing fetches addresses, opens LoginActivity
 * with request code 1 when the address data carries an error, and otherwise hands the reply to
 * OrderStep3Activity.
 */
package ir.torravel.prestashop.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.HashMap;

import app.ui.CartProductsRenderer;
import app.ui.UiHelper;
import app.ui.OrderStep1Renderer;
import app.ui.SavedCartsActivity;
import app.ui.WebServiceClient;

public class OrderStep1Activity extends SavedCartsActivity
{
    /**
     * Shared by every instance of this activity and kept after it closes. onCreate renders it
     * directly when it is set, and only the two cart handlers assign it, after a reply with no
     * error at either level.
     */
    public static OrderCore.GetCartResponse cartResponse;

    private ScrollView scrollView;
    private LinearLayout mainContainer;
    private LinearLayout productsContainer, bottomContainer, warningsContainer;
    private CustomButton emptyCartButton, restrictionButton;
    private Button advanceButton;
    private LinearLayout offersContainer;
    private TextView vouchersLabel;
    private TextView offersLabel;
    private TextView staticTopLabel, staticBottomLabel;
    private EditText discountNameInput;
    private CustomButton addDiscountButton;
    /**
     * Null until onCreate loads the font from UiHelper. The warning rows and the separate-package
     * checkbox use it.
     */
    private Typeface typeface = null;
    /**
     * Set when a restriction link is opened, so that onResume reloads the cart once on return.
     */
    private boolean returnedFromLink = false;
    private ViewGroup discountsContainer;
    CardView vouchersCard;

    private TextView totalProductsLabel, totalProductsDisplay;
    private TextView totalWrappingLabel, totalWrappingDisplay;
    private TextView totalShippingLabel, totalShippingDisplay;
    private TextView totalDiscountsLabel, totalDiscountsDisplay;
    private TextView totalBenefitLabel, totalBenefitDisplay;
    private TextView subTotalLabel, subTotalDisplay;
    private TextView taxLabel, taxDisplay;
    private TextView totalLabel, totalDisplay;
    private CheckBox separatePackageCheckBox;
    /**
     * Converted from dp once, when the class loads, and used as the padding of each warning row.
     */
    private static final int paddingHorizontal = ToolsCore.dpToPx(8);
    private static final int paddingVertical = ToolsCore.dpToPx(4);

    /**
     * Called after the empty or retry view is shown. The vouchers card is hidden on its own
     * because placeVouchersCard adds it to mainContainer apart from productsContainer.
     */
    private void hideContent()
    {
        emptyCartButton.setVisibility(View.GONE);
        vouchersCard.setVisibility(View.GONE);
        productsContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        advanceButton.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Colours one summary cell. Custom apps use the configured cart_summary_fg colour; other apps
     * go through UiHelper's default colour.
     */
    private void setStyledText(TextView textView, String text)
    {
        if (G.isCustomApp())
        {
            textView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_summary_fg));
            textView.setText(text);
        }
        else
        {
            UiHelper.setTextWithDefaultColor(textView, text);
        }
    }

    /**
     * Binds the views and listeners once per onCreate. bindCommonViews runs first, so the shared
     * empty button is rebound before anything else. The vouchers card is inflated with
     * attachToRoot false and only enters mainContainer in placeVouchersCard.
     */
    private void initViews()
    {
        bindCommonViews();

        scrollView = findViewById(R.id.orderStep1ScrollView);
        mainContainer = findViewById(R.id.orderStepMainContainer);

        productsContainer = findViewById(R.id.orderStep1ProductsContainer);
        if (G.isCustomApp())
        {
            // For custom apps the discounts list lives inside the inflated card, so it is looked
            // up there. Otherwise it is looked up in the activity layout.
            vouchersCard = (CardView) getLayoutInflater().inflate(R.layout.order_step_1_vouchers_custom, mainContainer, false);
            ViewStyler.applyCardColors(vouchersCard,
                G.getConfiguration().custom_colors.cart_vouchers_border,
                G.getConfiguration().custom_colors.cart_vouchers_bg);
            discountsContainer = vouchersCard.findViewById(R.id.orderStep1DiscountsContainer);
        }
        else
        {
            vouchersCard = (CardView) getLayoutInflater().inflate(R.layout.order_step_1_vouchers, mainContainer, false);
            discountsContainer = findViewById(R.id.orderStep1DiscountsContainer);
        }
        offersContainer = vouchersCard.findViewById(R.id.orderStep1OffersContainer);
        vouchersLabel = vouchersCard.findViewById(R.id.orderStep1LabelVouchers);
        offersLabel = vouchersCard.findViewById(R.id.orderStep1LabelOffers);
        staticTopLabel = findViewById(R.id.orderStep1LabelStaticTop1);
        staticBottomLabel = findViewById(R.id.orderStep1LabelStaticBottom1);

        discountNameInput = vouchersCard.findViewById(R.id.orderStep1TextBoxDiscountName);
        if (G.isCustomApp())
        {
            // Custom apps get a white input with a 1 dp border in the configured colour and 5 dp
            // corners.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setStroke(ToolsCore.dpToPx(1), ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_input_border));
            bg.setCornerRadius(ToolsCore.dpToPx(5));
            discountNameInput.setBackground(bg);
        }
        emptyCartButton = findViewById(R.id.orderStep1EmptyCartButton);
        restrictionButton = findViewById(R.id.orderStep1ButtonRestrictionAction);
        addDiscountButton = vouchersCard.findViewById(R.id.orderStep1ButtonSubmitAddDiscount);
        advanceButton = findViewById(R.id.orderStep1ButtonAdvance);
        separatePackageCheckBox = findViewById(R.id.orderStep1CheckBoxAllowSeparatePackage);
        warningsContainer = findViewById(R.id.orderStep1WarningsContainer);
        bottomContainer = findViewById(R.id.orderStep1BottomContainer);

        emptyCartButton.setOnClickListener(this::onEmptyCartClick);
        UiHelper.styleCustomButton(emptyCartButton, true);

        addDiscountButton.setOnClickListener(this::onAddDiscountClick);

        UiHelper.styleCustomButton(addDiscountButton, true);
        advanceButton.setOnClickListener(this::onAdvanceClick);
        ViewStyler.styleButton(advanceButton, true);

        totalProductsLabel = findViewById(R.id.cartSummaryLabelTotalProductsLabel);
        totalProductsDisplay = findViewById(R.id.cartSummaryLabelTotalProductsDisplay);
        totalWrappingLabel = findViewById(R.id.cartSummaryLabelTotalWrappingLabel);
        totalWrappingDisplay = findViewById(R.id.cartSummaryLabelTotalWrappingDisplay);
        totalShippingLabel = findViewById(R.id.cartSummaryLabelTotalShippingLabel);
        totalShippingDisplay = findViewById(R.id.cartSummaryLabelTotalShippingDisplay);
        totalDiscountsLabel = findViewById(R.id.cartSummaryLabelTotalDiscountsLabel);
        totalDiscountsDisplay = findViewById(R.id.cartSummaryLabelTotalDiscountsDisplay);
        totalBenefitLabel = findViewById(R.id.cartSummaryLabelTotalBenefitLabel);
        totalBenefitDisplay = findViewById(R.id.cartSummaryLabelTotalBenefitDisplay);
        subTotalLabel = findViewById(R.id.cartSummaryLabelSubTotalLabel);
        subTotalDisplay = findViewById(R.id.cartSummaryLabelSubTotalDisplay);
        taxLabel = findViewById(R.id.cartSummaryLabelTaxLabel);
        taxDisplay = findViewById(R.id.cartSummaryLabelTaxDisplay);
        totalLabel = findViewById(R.id.cartSummaryLabelTotalLabel);
        totalDisplay = findViewById(R.id.cartSummaryLabelTotalDisplay);
        if (G.isCustomApp())
        {
            ViewStyler.applyCardColors(findViewById(R.id.cartSummary),
                G.getConfiguration().custom_colors.cart_summary_border,
                G.getConfiguration().custom_colors.cart_summary_bg);
        }
    }

    /**
     * Reinserts the card on every showCart. Removing it first matters because ViewGroup.addView
     * throws when the child already has a parent, and it also means the target index is read after
     * removal.
     */
    private void placeVouchersCard()
    {
        if (mainContainer.indexOfChild(vouchersCard) != -1)
        {
            mainContainer.removeView(vouchersCard);
        }
        // If the looked-up view is not a direct child of mainContainer, indexOfChild returns -1.
        // Used as is, that index appends the card at the end; with +1 it becomes 0, the top.
        int index;
        if (G.isCustomApp())
        {
            // Custom apps place the card just before the advance button, whatever voucher_position
            // says.
            index = mainContainer.indexOfChild(advanceButton);
        }
        else if (cartResponse.data.voucher_position == 0)
        {
            // voucher_position 0 takes the products' slot and pushes the products down. 1 puts the
            // card right after the products. Any other value puts it after the discounts
            // container.
            index = mainContainer.indexOfChild(productsContainer);
        }
        else if (cartResponse.data.voucher_position != 1)
        {
            index = mainContainer.indexOfChild(discountsContainer) + 1;
        }
        else
        {
            index = mainContainer.indexOfChild(productsContainer) + 1;
        }
        mainContainer.addView(vouchersCard, index);
    }

    /**
     * Copies the highlighted rule's code into the discount input. Nothing is sent until
     * addDiscount runs on OK.
     */
    private void fillCodeFromRule(OrderCore.CartRule cartRule, View view)
    {
        discountNameInput.setText(cartRule.code);
    }

    /**
     * Same as fillCodeFromRule, bound to the custom offer rows.
     */
    private void fillCodeFromCustomRule(OrderCore.CartRule cartRule, View view)
    {
        discountNameInput.setText(cartRule.code);
    }

    /**
     * Runs on Yes in confirmDeleteDiscount and sends the index as deleteDiscount. The reply goes
     * through handleCartResponse.
     */
    private void deleteDiscount(int index, DialogInterface di, int i)
    {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("deleteDiscount", String.valueOf(index));
        sendRequest("delete_discount", parameters);
    }

    /**
     * Sends the four ids that identify one cart line, as strings. The reply re-renders the cart
     * through handleCartResponse.
     */
    private void deleteProductFromCart(int productId, int productAttributeId, int addressId, int customizationId, DialogInterface di, int i)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_product", String.valueOf(productId));
        params.put("id_product_attribute", String.valueOf(productAttributeId));
        params.put("id_address_delivery", String.valueOf(addressId));
        params.put("id_customization", String.valueOf(customizationId));
        sendRequest("delete_from_cart", params);
    }

    /**
     * Yes in the empty-cart dialog. The request carries no parameters, so null is passed.
     */
    private void emptyCart(DialogInterface di, int i)
    {
        sendRequest("empty_cart", null);
    }

    /**
     * Click on the shared empty-view button. viewState 0 pairs with the Back/Login label that
     * showCart gives an empty cart: with a customer display the activity closes, and otherwise
     * login opens with request code 2 so that onActivityResult reloads the cart. viewState 1
     * retries loadCart, and other values do nothing.
     */
    private void onEmptyButtonClick(View v)
    {
        if (viewState == 0)
        {
            if (G.hasCustomerDisplay()) finish();
            else openLoginForResult(2);
        }
        else if (viewState == 1)
        {
            loadCart();
        }
    }

    private void onEmptyCartClick(View view)
    {
        confirmEmptyCart();
    }

    private void onAddDiscountClick(View view)
    {
        addDiscount();
    }

    private void onAdvanceClick(View view)
    {
        requestAddresses();
    }

    /**
     * The mode argument is 0 only for url_browser and 1 otherwise, so url_app gives 1.
     * customer_centric 1 becomes true. The flag is set after opening so that the return triggers a
     * reload.
     */
    private void onRestrictionClick(View v)
    {
        ToolsCore.openLink(this, cartResponse.data.restriction.url, !cartResponse.data.restriction.action.equals("url_browser") ? 1 : 0, cartResponse.data.restriction.text, cartResponse.data.restriction.customer_centric == 1);
        returnedFromLink = true;
    }

    /**
     * Positive button of the quantity dialog. Only a whole number above zero is sent, as a direct
     * quantity: "12" calls addToCart with qty 12, while "0", "-3", "" or "abc" close the dialog
     * with no request. minimal_quantity appears in the label but is not checked here.
     */
    private void applyQuantityInput(EditText editText, ProductCore.CartProduct p, DialogInterface dialog, int which)
    {
        String val = editText.getText().toString();
        try
        {
            int qty = Integer.parseInt(val);
            if (qty > 0)
            {
                addToCart(p.id_product, p.id_product_attribute, p.id_address_delivery, p.id_customization, "direct", qty);
            }
        }
        catch (NumberFormatException ignored)
        {
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }

    /**
     * Keyboard action in the quantity field. The dialog is dismissed first, whatever the input.
     * The result is true only when a valid quantity was sent; for any other input the action is
     * reported as not handled.
     */
    private boolean onQuantityEditorAction(AlertDialog dialog, EditText editText, ProductCore.CartProduct p, TextView v, int id, KeyEvent e)
    {
        dialog.dismiss();
        String val = editText.getText().toString();
        try
        {
            int qty = Integer.parseInt(val);
            if (qty > 0)
            {
                addToCart(p.id_product, p.id_product_attribute, p.id_address_delivery, p.id_customization, "direct", qty);
                return true;
            }
        }
        catch (NumberFormatException ignored)
        {
            return false;
        }
        return false;
    }

    /**
     * Rebuilds the screen from cartResponse, which must be non-null with data set. The containers
     * are cleared first because warnings and offers are appended below. The advance button is
     * shown here and hidden again by hideContent if the empty state takes over.
     */
    private void showCart()
    {
        showTitle(getCartTitle());
        clearContainers();

        placeVouchersCard();

        scrollView.setVisibility(View.VISIBLE);
        advanceButton.setVisibility(View.VISIBLE);
        // When noProducts is true, warnings must hold at least one entry, since its first item
        // becomes the empty-state message. The button text follows the same hasCustomerDisplay
        // test that onEmptyButtonClick uses to pick finish or login.
        if (cartResponse.data.noProducts())
        {
            showEmptyWithButton(cartResponse.data.warnings.get(0), Tr.trans(G.hasCustomerDisplay() ? "Back" : "Login"), null);
        }
        else
        {
            advanceButton.setText(cartResponse.data.cart_advance_1);
            // Catalog mode or any warning gives the advance button the style chosen by false
            // instead of true. Its click listener stays set either way.
            if (cartResponse.data.ps_catalog_mode == 1 || cartResponse.data.hasWarning)
            {
                ViewStyler.styleButton(advanceButton, false);
            }
            else
            {
                ViewStyler.styleButton(advanceButton, true);
            }
            // empty_cart_icon is passed along with the label for the CustomButton to show.
            if (cartResponse.data.empty_cart_allowed == 1)
            {
                emptyCartButton.setVisibility(View.VISIBLE);
                emptyCartButton.setLabel(Tr.trans("Empty cart"), cartResponse.data.empty_cart_icon);
            }
            else
            {
                emptyCartButton.setVisibility(View.GONE);
            }
            productsContainer.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
            hideEmptyContainer();
            setupWarnings();
            setupRestriction();
            setupStaticLabels();
            setupTotals();
            setupLoyalty();
            setupSeparatePackage();
            setupVouchers();
            // Both renderers get this activity and the same cartResponse, and fill the products
            // and then the discounts.
            if (G.isCustomApp())
            {
                CartProductsRenderer renderer = new CartProductsRenderer(this, cartResponse);
                renderer.renderProducts(productsContainer);
                renderer.renderDiscounts(discountsContainer);
            }
            else
            {
                OrderStep1Renderer renderer = new OrderStep1Renderer(this, cartResponse);
                renderer.renderProducts(productsContainer);
                renderer.renderDiscounts(discountsContainer);
            }
            showAddButton(cartResponse.data);
        }
    }

    /**
     * Shows the restriction button only for the actions url_app and url_browser. A null
     * restriction, an empty action or any other action hides it, and so does any exception thrown
     * while reading the restriction.
     */
    private void setupRestriction()
    {
        try
        {
            boolean showRestriction = false;
            if (cartResponse.data.restriction != null && !ToolsCore.isNullOrEmpty(cartResponse.data.restriction.action))
            {
                switch (cartResponse.data.restriction.action)
                {
                    case "url_app":
                    case "url_browser":
                        showRestriction = true;
                        restrictionButton.setOnClickListener(this::onRestrictionClick);
                        break;
                }
            }
            if (showRestriction && cartResponse.data.restriction != null)
            {
                UiHelper.styleCustomButton(restrictionButton, true);
                restrictionButton.setText(cartResponse.data.restriction.text);
                restrictionButton.setVisibility(View.VISIBLE);
            }
            else
            {
                restrictionButton.setVisibility(View.GONE);
            }
        }
        catch (Exception ignored)
        {
            restrictionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only when show_option_allow_separate_package is 1, and checked when
     * allow_separated_package is 1. requestAddresses reads the box only while it is visible.
     */
    private void setupSeparatePackage()
    {
        if (cartResponse.data.show_option_allow_separate_package == 1)
        {
            separatePackageCheckBox.setText(cartResponse.data.allow_separated_package_label);
            if (cartResponse.data.allow_separated_package == 1)
            {
                separatePackageCheckBox.setChecked(true);
            }
            else
            {
                separatePackageCheckBox.setChecked(false);
            }
            separatePackageCheckBox.setVisibility(View.VISIBLE);
            separatePackageCheckBox.setTypeface(typeface);
        }
        else
        {
            separatePackageCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * A voucher_allowed other than 1 hides the whole card and returns before any label is set.
     */
    private void setupVouchers()
    {
        if (cartResponse.data.voucher_allowed != 1)
        {
            vouchersCard.setVisibility(View.GONE);
            return;
        }
        if (G.isCustomApp())
        {
            vouchersLabel.setText(Tr.trans("Discount code:"));
            vouchersLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_fg));
            // No background, so only the text and icon show.
            addDiscountButton.setBackgroundColor(Color.TRANSPARENT);
            addDiscountButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_fg));
            addDiscountButton.setLabel(Tr.trans("OK"), "\ue804");
            addDiscountButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            addDiscountButton.setMinimumWidth(0);

            offersLabel.setText(Tr.trans("Take advantage of our exclusive offers:"));
            offersLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_fg));
        }
        else
        {
            UiHelper.setTextWithDefaultColor(vouchersLabel, Tr.trans("Vouchers"));
            addDiscountButton.setText(Tr.trans("OK"));
            UiHelper.setTextWithDefaultColor(offersLabel, Tr.trans("Take advantage of our exclusive offers:"));
        }
        // Rules with an empty code get no row. The offers label still shows whenever the list is
        // non-empty, so a list of two code-less rules shows the label over an empty container.
        if (cartResponse.data.highlighted_vouchers != null && cartResponse.data.highlighted_vouchers.size() > 0)
        {
            for (OrderCore.CartRule cartRule : cartResponse.data.highlighted_vouchers)
            {
                if (ToolsCore.isNullOrEmpty(cartRule.code))
                {
                    continue;
                }
                if (G.isCustomApp())
                {
                    addCustomHighlightVoucher(cartRule);
                }
                else
                {
                    addHighlightVoucher(cartRule);
                }
            }
            offersLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            offersLabel.setVisibility(View.GONE);
        }
        vouchersCard.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the replies of the five cart-changing actions. A null decode, or a reply with no
     * error and no data, ends in operationFailed.
     */
    private void handleCartResponse(String data)
    {
        // Only a good reply replaces the shared cart; an error leaves the shown cart in place.
        OrderCore.GetCartResponse response = ToolsCore.jsonDecode(data, OrderCore.GetCartResponse.class);
        if (response != null)
        {
            if (response.hasError)
            {
                ToolsCore.displayErrors(this, response.errors);
                return;
            }
            if (response.data != null)
            {
                if (response.data.hasError)
                {
                    ToolsCore.displayErrors(this, response.data.errors);
                    return;
                }
                // The new reply replaces the shared cart before CookieCore, the badges and
                // showCart read it.
                cartResponse = response;
                CookieCore.update(cartResponse);
                updateBadges();
                showCart();
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    /**
     * A top-level error is shown as is. An error inside data opens LoginActivity with request code
     * 1, after which onActivityResult repeats requestAddresses. On success the reply goes through
     * OrderStep3Activity's static field, set before startActivity so that the new screen can read
     * it.
     */
    private void handleAddressesResponse(String data)
    {
        AddressCore.GetAddressesResponse addressesResponse = ToolsCore.jsonDecode(data, AddressCore.GetAddressesResponse.class);
        if (addressesResponse != null)
        {
            if (addressesResponse.hasError)
            {
                ToolsCore.displayErrors(this, addressesResponse.errors);
                return;
            }
            else if (addressesResponse.data != null)
            {
                if (addressesResponse.data.hasError)
                {
                    openLoginForResult(1);
                }
                else
                {
                    OrderStep3Activity.addressesResponse = addressesResponse;
                    startActivity(new Intent(this, OrderStep3Activity.class));
                }
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    /**
     * Like handleCartResponse, but for get_cart. It hides the progress bar first, and on each
     * failure path it also hides the empty container.
     */
    private void handleGetCartResponse(String data)
    {
        hideProgressBar();
        // Only a good reply replaces the shared cart; an error leaves the shown cart in place.
        OrderCore.GetCartResponse response = ToolsCore.jsonDecode(data, OrderCore.GetCartResponse.class);
        if (response != null)
        {
            if (response.hasError)
            {
                hideEmptyContainer();
                ToolsCore.displayErrors(this, response.errors);
                return;
            }
            if (response.data != null)
            {
                if (response.data.hasError)
                {
                    hideEmptyContainer();
                    ToolsCore.displayErrors(this, response.data.errors);
                    return;
                }
                cartResponse = response;
                CookieCore.update(cartResponse);
                updateBadges();
                showCart();
                return;
            }
        }
        hideEmptyContainer();
        ToolsCore.operationFailed();
    }

    /**
     * When offline, goes straight to the retry view with no request. Otherwise the scroll view
     * becomes INVISIBLE rather than GONE, so it keeps its layout space while the progress bar
     * shows. get_cart goes out through requestSilently, and handleResponse routes its reply to
     * handleGetCartResponse.
     */
    private void loadCart()
    {
        if (WebServiceClient.isOffline(this))
        {
            showEmptyWithRetry(Tr.trans("Please check your internet connection."));
        }
        else
        {
            hideEmptyContainer();
            showProgressBar();
            scrollView.setVisibility(View.INVISIBLE);
            currentRequest = WebServiceClient.requestSilently(this, "get_cart", null);
        }
    }

    /**
     * Input that is empty or only spaces just focuses the field. " ABC " is sent trimmed, as
     * discount_name "ABC".
     */
    private void addDiscount()
    {
        String text = discountNameInput.getText().toString().trim();
        if (ToolsCore.isNullOrEmpty(text))
        {
            discountNameInput.requestFocus();
            return;
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("discount_name", text);
        sendRequest("add_discount", parameters);
    }

    /**
     * Keeps the new request in currentRequest; each call replaces the previous reference.
     */
    private void sendRequest(String method, HashMap<String, String> parameters)
    {
        currentRequest = WebServiceClient.requestWithProgress(this, method, parameters);
    }

    /**
     * Clears the three containers that showCart refills. discountsContainer is not cleared here.
     */
    private void clearContainers()
    {
        warningsContainer.removeAllViews();
        offersContainer.removeAllViews();
        productsContainer.removeAllViews();
    }

    /**
     * Offer row for non-custom apps: the rule name, in RTL or LTR direction from the
     * localization's is_rtl flag, and an Insert code button that fills the input.
     */
    private void addHighlightVoucher(OrderCore.CartRule cartRule)
    {
        View view = getLayoutInflater().inflate(R.layout.cart_highlight_voucher, offersContainer, false);
        TextView text = view.findViewById(R.id.cartHighlightVoucherLabel);
        CustomButton button = view.findViewById(R.id.cartHighlightVoucherButton);
        UiHelper.setTextWithDefaultColor(text, cartRule.name);
        text.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        button.setText(Tr.trans("Insert code"));
        UiHelper.styleCustomButton(button, true);
        button.setOnClickListener((v) -> fillCodeFromRule(cartRule, v));
        offersContainer.addView(view);
    }

    /**
     * The custom offer row is a single transparent CustomButton showing the rule name and an icon
     * glyph; tapping it fills the input.
     */
    private void addCustomHighlightVoucher(OrderCore.CartRule cartRule)
    {
        CustomButton view = (CustomButton) getLayoutInflater().inflate(R.layout.cart_highlight_voucher_custom, offersContainer, false);
        view.setLabel(cartRule.name, "\ue814");
        view.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_fg));
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setOnClickListener((v) -> fillCodeFromCustomRule(cartRule, v));
        offersContainer.addView(view);
    }

    /**
     * Loyalty text that is null or whitespace hides the card. Otherwise the text and the symbol
     * take their colours from the configuration's colors, not custom_colors.
     */
    private void setupLoyalty()
    {
        CardView loyaltyBar = findViewById(R.id.loyaltyCardView);
        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.loyalty))
        {
            loyaltyBar.setVisibility(View.GONE);
        }
        else
        {
            ViewStyler.styleCard(loyaltyBar);
            TextView loyaltyText = findViewById(R.id.loyaltyText);
            loyaltyText.setText(cartResponse.data.loyalty);
            loyaltyText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.cart_loyalty_text_fg));
            ((TextView) findViewById(R.id.loyaltySymbol)).setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.cart_loyalty_symbol_fg));
            loyaltyBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets one summary row. An empty value hides both cells, so a null total_wrapping_display
     * removes the whole wrapping row, and a value with an empty label shows the value alone. With
     * a label, totals_position 0 aligns the label to the view end and any other value aligns it to
     * the start.
     */
    private void setTotalRow(TextView label, TextView value, String labelText, String valueText)
    {
        if (ToolsCore.isNullOrEmpty(valueText))
        {
            value.setVisibility(View.GONE);
        }
        else
        {
            setStyledText(value, valueText);
            value.setVisibility(View.VISIBLE);
            if (!ToolsCore.isNullOrEmpty(labelText))
            {
                setStyledText(label, labelText);
                label.setVisibility(View.VISIBLE);
                label.setTextAlignment(cartResponse.data.totals_position == 0 ?
                    View.TEXT_ALIGNMENT_VIEW_END : View.TEXT_ALIGNMENT_VIEW_START);
                return;
            }
        }
        label.setVisibility(View.GONE);
    }

    /**
     * Each static block is hidden when it is null or whitespace; otherwise its HTML goes through
     * UiHelper.setHtmlContent.
     */
    private void setupStaticLabels()
    {
        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.static_top_1))
        {
            staticTopLabel.setVisibility(View.GONE);
        }
        else
        {
            UiHelper.setHtmlContent(this, staticTopLabel, cartResponse.data.static_top_1);
        }
        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.static_bottom_1))
        {
            staticBottomLabel.setVisibility(View.GONE);
        }
        else
        {
            UiHelper.setHtmlContent(this, staticBottomLabel, cartResponse.data.static_bottom_1);
        }
    }

    /**
     * totals_single_row 1 passes null values to hide the seven detail rows, leaving only the grand
     * total, which is set in both modes.
     */
    private void setupTotals()
    {
        if (cartResponse.data.totals_single_row == 1)
        {
            setTotalRow(totalProductsLabel, totalProductsDisplay, null, null);
            setTotalRow(totalWrappingLabel, totalWrappingDisplay, null, null);
            setTotalRow(totalShippingLabel, totalShippingDisplay, null, null);
            setTotalRow(totalDiscountsLabel, totalDiscountsDisplay, null, null);
            setTotalRow(totalBenefitLabel, totalBenefitDisplay, null, null);
            setTotalRow(subTotalLabel, subTotalDisplay, null, null);
            setTotalRow(taxLabel, taxDisplay, null, null);
        }
        else
        {
            setTotalRow(totalProductsLabel, totalProductsDisplay, cartResponse.data.total_products_label, cartResponse.data.total_products_display);
            setTotalRow(totalWrappingLabel, totalWrappingDisplay, cartResponse.data.total_wrapping_label, cartResponse.data.total_wrapping_display);
            setTotalRow(totalShippingLabel, totalShippingDisplay, cartResponse.data.total_shipping_label, cartResponse.data.total_shipping_display);
            setTotalRow(totalDiscountsLabel, totalDiscountsDisplay, cartResponse.data.total_discounts_label, cartResponse.data.total_discounts_display);
            setTotalRow(totalBenefitLabel, totalBenefitDisplay, cartResponse.data.total_profit_label, cartResponse.data.total_profit_display);
            setTotalRow(subTotalLabel, subTotalDisplay, cartResponse.data.sub_total_label, cartResponse.data.sub_total_display);
            setTotalRow(taxLabel, taxDisplay, cartResponse.data.total_tax_label, cartResponse.data.total_tax_display);
        }
        setTotalRow(totalLabel, totalDisplay, cartResponse.data.total_price_label, cartResponse.data.total_price_display);
    }

    /**
     * Appends one padded, coloured row per non-empty warning. The container shows whenever the
     * list has entries, even if every entry was skipped.
     */
    private void setupWarnings()
    {
        if (cartResponse.data.warnings != null && cartResponse.data.warnings.size() > 0)
        {
            for (String warning : cartResponse.data.warnings)
            {
                if (ToolsCore.isNullOrEmpty(warning)) continue;
                TextView textView = new TextView(this);
                textView.setText(warning);
                textView.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_bg));
                textView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_fg));
                textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                textView.setTypeface(typeface);
                warningsContainer.addView(textView);
            }
            warningsContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            warningsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Yes runs emptyCart.
     */
    private void confirmEmptyCart()
    {
        ToolsCore.showDialogYesNo(this, Tr.trans("Empty cart?"), this::emptyCart);
    }

    /**
     * Works before any cart is loaded, as in onCreate. It falls back to the translated default
     * when the cart, its data or title_1 is missing or empty.
     */
    private String getCartTitle()
    {
        return cartResponse != null && cartResponse.data != null && !ToolsCore.isNullOrEmpty(cartResponse.data.title_1)
            ? cartResponse.data.title_1 : Tr.trans("Your shopping cart");
    }

    /**
     * The request code tells onActivityResult what to resume: 1 repeats requestAddresses and 2
     * reloads the cart.
     */
    private void openLoginForResult(int requestCode)
    {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * allow_separated_package is sent only while the checkbox is visible, as "1" when checked and
     * "0" when not. Otherwise the map goes out empty.
     */
    private void requestAddresses()
    {
        HashMap<String, String> params = new HashMap<>();
        if (separatePackageCheckBox.getVisibility() == View.VISIBLE)
        {
            params.put("allow_separated_package", separatePackageCheckBox.isChecked() ? "1" : "0");
        }
        currentRequest = WebServiceClient.requestWithProgress(this, "get_addresses", params);
    }

    /**
     * Hides the cart after the base shows the empty view. An exception from either step is
     * dropped, so hideContent is skipped if the base call throws.
     */
    @Override
    protected void showEmptyWithButton(String message, String actionText, String actionUrl)
    {
        try
        {
            super.showEmptyWithButton(message, actionText, actionUrl);
            hideContent();
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Same pairing as showEmptyWithButton, with no exception caught.
     */
    @Override
    protected void showEmptyWithRetry(String message)
    {
        super.showEmptyWithRetry(message);
        hideContent();
    }

    /**
     * Sends one cart-line update with mod "update". operation becomes the op value, such as
     * "direct" from the quantity dialog.
     */
    public void addToCart(int productId, int productAttributeId, int addressId, int customizationId, String operation, int quantity)
    {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("id_product", String.valueOf(productId));
        parameters.put("id_product_attribute", String.valueOf(productAttributeId));
        parameters.put("id_address_delivery", String.valueOf(addressId));
        parameters.put("id_customization", String.valueOf(customizationId));
        parameters.put("op", operation);
        parameters.put("qty", String.valueOf(quantity));
        parameters.put("mod", "update");
        sendRequest("add_to_cart", parameters);
    }

    /**
     * Builds a quantity editor from the get_identity layout. The label mentions minimal_quantity
     * only when it is above 1: 3 gives the "At least" text with 3 put through displayDigits, and 1
     * gives plain Quantity. The field starts at the current quantity, all selected, so typing
     * replaces it.
     */
    public void showQuantityDialog(ProductCore.CartProduct p)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated with no parent because the dialog takes the view through setView; the lint
        // warning for that is suppressed.
        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.get_identity, null);
        TextView label = view.findViewById(R.id.getIdentityLabel);
        UiHelper.setTextWithDefaultColor(label, p.minimal_quantity > 1 ?
            String.format(Tr.trans("Quantity (At least %s items)"), ToolsCore.displayDigits(String.valueOf(p.minimal_quantity))) : Tr.trans("Quantity"));
        EditText editText = view.findViewById(R.id.getIdentityEditText);
        editText.setText(String.valueOf(p.quantity));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.requestFocus();
        editText.selectAll();
        builder.setView(view);
        builder.setPositiveButton(Tr.trans("OK"), (d, w) -> applyQuantityInput(editText, p, d, w));
        builder.setNegativeButton(Tr.trans("Cancel"), OrderStep1Activity::cancelDialog);
        AlertDialog dlg = builder.create();
        UiHelper.showDialog(dlg, true);
        // The editor listener needs dlg to dismiss it, so it is attached after create.
        editText.setOnEditorActionListener((v, id, event) -> onQuantityEditorAction(dlg, editText, p, v, id, event));
    }

    /**
     * Only RESULT_OK continues; a cancelled login leaves the screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // 1: login requested while fetching addresses, 2: login requested from the empty cart
        if (requestCode == 1)
        {
            requestAddresses();
        }
        else if (requestCode == 2)
        {
            // This get_cart goes through requestWithProgress rather than loadCart, so the empty
            // view is not hidden first. The reply still reaches handleGetCartResponse.
            currentRequest = WebServiceClient.requestWithProgress(this, "get_cart", null);
        }
    }

    /**
     * The RTL locale is applied before setContentView, and the typeface is loaded before initViews
     * and any showCart. A cached cart is shown at once with no request; otherwise the default
     * title is shown and the cart is fetched.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        if (G.isCustomApp())
        {
            setContentView(R.layout.activity_order_step_1_custom);
            // Custom apps set the page header with the title known at this point, which is the
            // cached title_1 or the default.
            setPageHeader(ThemedActivity.PageType.Other, getCartTitle(), "order_step_1");
        }
        else
        {
            setContentView(R.layout.activity_order_step_1);
        }
        typeface = UiHelper.getIranSansFont(this);
        initViews();
        if (cartResponse == null)
        {
            showTitle(getCartTitle());
            loadCart();
        }
        else
        {
            showCart();
        }
    }

    /**
     * Reloads once after returning from a restriction link. The flag is cleared first, so later
     * resumes do not reload.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (returnedFromLink)
        {
            returnedFromLink = false;
            loadCart();
        }
    }

    /**
     * Yes sends delete_discount with this index.
     */
    public void confirmDeleteDiscount(int index)
    {
        ToolsCore.showDialogYesNo(this, Tr.trans("Remove cart rule?"), (d, w) -> deleteDiscount(index, d, w));
    }

    /**
     * Yes sends delete_from_cart with the four line ids.
     */
    public void confirmDeleteProduct(int productId, int productAttributeId, int addressId, int customizationId)
    {
        ToolsCore.showDialogYesNo(this, Tr.trans("Remove product?"), (d, w) -> deleteProductFromCart(productId, productAttributeId, addressId, customizationId, d, w));
    }

    /**
     * The shared empty-view button is bound here so it follows onEmptyButtonClick instead of the
     * base behaviour.
     */
    @Override
    protected void bindCommonViews()
    {
        super.bindCommonViews();
        emptyButton.setOnClickListener(this::onEmptyButtonClick);
    }

    /**
     * When the base handler reports failure, a failed get_cart shows the retry view, because there
     * may be no cart on screen. Other actions only show a failure message over the current cart.
     */
    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response)
    {
        if (!super.handleResponse(success, requestId, action, response))
        {
            if (action.equals("get_cart"))
                showEmptyWithRetry(Tr.trans("Operation failed."));
            else ToolsCore.operationFailed();
            return false;
        }
        // Actions not listed here fall through and still return true.
        switch (action)
        {
            case "get_cart":
                handleGetCartResponse(response);
                break;
            case "get_addresses":
                handleAddressesResponse(response);
                break;
            case "delete_discount":
            case "delete_from_cart":
            case "add_to_cart":
            case "empty_cart":
            case "add_discount":
                handleCartResponse(response);
                break;
        }
        return true;
    }
}
