/*
 * Shows the read-only cart summary step of the checkout flow and, when the advance button is
 * pressed, fetches payment methods and opens the next step. The cart reply and chosen carrier key
 * live in static fields, so they outlive a single instance; onCreate restores them from saved
 * state only when they are null, then binds views and calls populate to fill each section. The
 * click calls requestPaymentMethods, whose reply reaches handleResponse and then
 * handlePaymentMethodsResponse. That method hands the decoded result to OrderStep5Activity through
 * its static field before starting it.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.ThemedActivity.PageType;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.PaymentCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CarrierCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import java.util.HashMap;

import app.ui.CartImageLoader;
import app.ui.OrderCartRenderer;
import app.ui.OrderStep45Renderer;
import app.ui.WebServiceClient;
import app.ui.SavedCartsActivity;
import app.ui.UiHelper;

public class OrderStep45Activity extends SavedCartsActivity {

    /**
     * Shared cart reply. It must be set before this screen starts or restored in onCreate, and
     * populate closes the screen when it is still null. Every bind method after that check reads
     * cartResponse.data without testing it for null.
     */
    static OrderCore.GetCartResponse cartResponse = null;
    /**
     * Chosen delivery option key. It is sent as "delivery_option" only when it is non-empty, and
     * is saved and restored alongside the cart reply.
     */
    static String carrierKey = null;

    private LinearLayout warningsContainer;
    private CardView discountsContainer;
    private LinearLayout bottomContainer;
    private CardView deliveryAddressCard;
    private CardView invoiceAddressCard;
    private Button advanceButton;

    private TextView totalProductsLabel;
    private TextView totalProductsDisplay;
    private TextView totalWrappingLabel;
    private TextView totalWrappingDisplay;
    private TextView totalShippingLabel;
    private TextView totalShippingDisplay;
    private TextView totalDiscountsLabel;
    private TextView totalDiscountsDisplay;
    private TextView totalBenefitLabel;
    private TextView totalBenefitDisplay;
    private TextView subTotalLabel;
    private TextView subTotalDisplay;
    private TextView taxLabel;
    private TextView taxDisplay;
    private TextView totalLabel;
    private TextView totalDisplay;
    private TextView staticTopLabel;
    private LinearLayout productsContainer;
    private TextView staticBottomLabel;

    /**
     * Paddings for warning rows, converted from dp to pixels once when the class is loaded.
     */
    private static final int horizontalPadding = ToolsCore.dpToPx(8);
    private static final int verticalPadding = ToolsCore.dpToPx(4);

    /**
     * Assigned in onCreate before populate runs, so every warning row built by bindWarnings gets
     * this font.
     */
    private Typeface typeface = null;

    /**
     * Runs in onCreate before saved state is restored and at the start of populate before the null
     * check, so it must handle a missing reply. For example, after the process is restarted,
     * cartResponse is still null when the custom header is set, so the translated fallback caption
     * is shown there.
     */
    private String computeTitle() {
        return (cartResponse != null && cartResponse.data != null && !ToolsCore.isNullOrEmpty(cartResponse.data.title_45))
                ? cartResponse.data.title_45
                : Tr.trans("Shopping-cart summary");
    }

    private void onAdvanceClicked(View v) {
        requestPaymentMethods();
    }

    /**
     * Must run after setContentView and before populate, because populate and the bind methods
     * dereference these fields without null checks.
     */
    private void bindViews() {
        advanceButton = findViewById(R.id.orderStep45ButtonAdvance);

        staticTopLabel = findViewById(R.id.orderStep45LabelStaticTop45);
        staticBottomLabel = findViewById(R.id.orderStep45LabelStaticBottom45);
        warningsContainer = findViewById(R.id.orderStep45WarningsContainer);
        productsContainer = findViewById(R.id.orderStep45ProductsContainer);

        discountsContainer = findViewById(R.id.orderStep45DiscountsContainer);
        // The vouchers card colors are applied in every build, unlike the summary card below,
        // which is recolored only in custom builds.
        ViewStyler.applyCardColors(discountsContainer,
                G.getConfiguration().custom_colors.cart_vouchers_border,
                G.getConfiguration().custom_colors.cart_vouchers_bg
        );
        bottomContainer = findViewById(R.id.orderStep45BottomContainer);
        deliveryAddressCard = findViewById(R.id.orderStep45AddressDelivery);
        invoiceAddressCard = findViewById(R.id.orderStep45AddressInvoice);

        // Each click only starts the payment-methods request, and the reply is handled
        // asynchronously in handleResponse.
        advanceButton.setOnClickListener(this::onAdvanceClicked);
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

        if (G.isCustomApp()) {
            CardView card = findViewById(R.id.cartSummary);
            ViewStyler.applyCardColors(card,
                    G.getConfiguration().custom_colors.cart_summary_border,
                    G.getConfiguration().custom_colors.cart_summary_bg
            );
        }
    }

    /**
     * In custom builds the configured summary foreground color is parsed and applied before the
     * text. Other builds delegate both colour and text to the helper's default colouring.
     */
    private void setSummaryText(TextView label, String text) {
        if (G.isCustomApp()) {
            label.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_summary_fg));
            label.setText(text);
        } else {
            UiHelper.setTextWithDefaultColor(label, text);
        }
    }

    /**
     * When totals_single_row is 1, every breakdown row receives null text, so bindTotalRow hides
     * both of its views and only the grand total remains. Otherwise each row shows the server's
     * caption and formatted amount.
     */
    private void bindTotals() {
        if (cartResponse.data.totals_single_row == 1) {
            bindTotalRow(totalProductsLabel, totalProductsDisplay, null, null);
            bindTotalRow(totalWrappingLabel, totalWrappingDisplay, null, null);
            bindTotalRow(totalShippingLabel, totalShippingDisplay, null, null);
            bindTotalRow(totalDiscountsLabel, totalDiscountsDisplay, null, null);
            bindTotalRow(totalBenefitLabel, totalBenefitDisplay, null, null);
            bindTotalRow(subTotalLabel, subTotalDisplay, null, null);
            bindTotalRow(taxLabel, taxDisplay, null, null);
        } else {
            bindTotalRow(totalProductsLabel, totalProductsDisplay, cartResponse.data.total_products_label, cartResponse.data.total_products_display);
            bindTotalRow(totalWrappingLabel, totalWrappingDisplay, cartResponse.data.total_wrapping_label, cartResponse.data.total_wrapping_display);
            bindTotalRow(totalShippingLabel, totalShippingDisplay, cartResponse.data.total_shipping_label, cartResponse.data.total_shipping_display);
            bindTotalRow(totalDiscountsLabel, totalDiscountsDisplay, cartResponse.data.total_discounts_label, cartResponse.data.total_discounts_display);
            bindTotalRow(totalBenefitLabel, totalBenefitDisplay, cartResponse.data.total_profit_label, cartResponse.data.total_profit_display);
            bindTotalRow(subTotalLabel, subTotalDisplay, cartResponse.data.sub_total_label, cartResponse.data.sub_total_display);
            bindTotalRow(taxLabel, taxDisplay, cartResponse.data.total_tax_label, cartResponse.data.total_tax_display);
        }
        // The grand total is bound in both modes, so it follows the same hiding rules as the other
        // rows.
        bindTotalRow(totalLabel, totalDisplay, cartResponse.data.total_price_label, cartResponse.data.total_price_display);
    }

    // Hides the whole row when there is no value, and only the label when the caption is empty.
    private void bindTotalRow(TextView label, TextView display, String labelText, String displayText) {
        // Trace: a null amount hides the amount and, by falling through, the caption. An amount
        // with an empty caption shows the amount and hides the caption. With both present, the
        // caption is made visible and the early return skips the final hide.
        if (ToolsCore.isNullOrEmpty(displayText)) {
            display.setVisibility(View.GONE);
        } else {
            setSummaryText(display, displayText);
            if (!ToolsCore.isNullOrEmpty(labelText)) {
                setSummaryText(label, labelText);
                label.setVisibility(View.VISIBLE);
                return;
            }
        }
        label.setVisibility(View.GONE);
    }

    /**
     * Blank or whitespace-only HTML hides a label, a stricter test than the isNullOrEmpty used for
     * totals. Otherwise the text is rendered as HTML through the helper.
     */
    private void bindStaticLabels() {
        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.static_top_45)) {
            staticTopLabel.setVisibility(View.GONE);
        } else {
            UiHelper.setHtmlContent(this, staticTopLabel, cartResponse.data.static_top_45);
        }
        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.static_bottom_45)) {
            staticBottomLabel.setVisibility(View.GONE);
        } else {
            UiHelper.setHtmlContent(this, staticBottomLabel, cartResponse.data.static_bottom_45);
        }
    }

    /**
     * Adds one colored, padded TextView per warning string. Nothing is removed first, so it relies
     * on running once against a freshly inflated layout, as populate does. A null or empty list
     * hides the whole container.
     */
    private void bindWarnings() {
        if (cartResponse.data.warnings != null && cartResponse.data.warnings.size() > 0) {
            // One LayoutParams instance is shared by all the warning views, giving each full width
            // and wrapped height.
            ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (String s : cartResponse.data.warnings) {
                TextView t = new TextView(this);
                t.setText(s);
                t.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_bg));
                t.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_fg));
                t.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                t.setTypeface(typeface);
                t.setLayoutParams(p);
                warningsContainer.addView(t);
            }
            warningsContainer.setVisibility(View.VISIBLE);
        } else {
            warningsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the loyalty card when the text is null or whitespace. Otherwise it sets the text and
     * separate configured colors for the text and the symbol before styling the card.
     */
    private void bindLoyalty() {
        CardView loyaltyCardView = findViewById(R.id.loyaltyCardView);
        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.loyalty)) {
            loyaltyCardView.setVisibility(View.GONE);
            return;
        }
        TextView loyaltyText = findViewById(R.id.loyaltyText);
        loyaltyText.setText(cartResponse.data.loyalty);
        loyaltyText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.cart_loyalty_text_fg));
        TextView loyaltySymbol = findViewById(R.id.loyaltySymbol);
        loyaltySymbol.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.cart_loyalty_symbol_fg));
        loyaltyCardView.setVisibility(View.VISIBLE);
        ViewStyler.styleCard(loyaltyCardView);
    }

    /**
     * With no delivery time it returns without touching the container, so the container keeps
     * whatever visibility the layout gives it. Card styling applies only in custom builds, while
     * both text views always get the default text color.
     */
    private void bindDeliveryTime() {
        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.delivery_time)) {
            return;
        }
        int textColor = ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg);
        CardView deliveryTimeContainer = findViewById(R.id.orderStep45DeliveryTimeContainer);
        if (G.isCustomApp()) {
            ViewStyler.styleCard(deliveryTimeContainer);
        }
        TextView icon = deliveryTimeContainer.findViewById(R.id.orderStep45DeliveryTimeIcon);
        icon.setTextColor(textColor);
        TextView label = deliveryTimeContainer.findViewById(R.id.orderStep45DeliveryTimeLabel);
        label.setTextColor(textColor);
        label.setText(cartResponse.data.delivery_time);
        deliveryTimeContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The carrier card is hidden when there is no carrier or its is_selected flag is 0. Name and
     * details are joined with CRLF into one text. The price prefers shipping_display and falls
     * back to total_shipping_display when that is empty.
     */
    private void bindCarrier() {
        CardView carrierOptionContainer = findViewById(R.id.carrierReadOnlyCardView);
        if (cartResponse.data.carrier == null || cartResponse.data.carrier.is_selected == 0) {
            carrierOptionContainer.setVisibility(View.GONE);
            return;
        }
        ViewStyler.styleCard(carrierOptionContainer);
        if (G.isCustomApp()) {
            ViewStyler.styleSeparator(carrierOptionContainer.findViewById(R.id.carrierReadOnlySeparator));
        }
        CarrierCore.Carrier c = cartResponse.data.carrier;
        TextView labelTitle = carrierOptionContainer.findViewById(R.id.carrierReadOnlyLabelTitle);
        TextView info = carrierOptionContainer.findViewById(R.id.carrierReadOnlyInfo);
        TextView price = carrierOptionContainer.findViewById(R.id.carrierReadOnlyPrice);
        UiHelper.setHeadingText(labelTitle, Tr.trans("Shipping method"));
        UiHelper.setTextWithDefaultColor(info, c.name + "\r\n" + c.details);
        price.setText(!ToolsCore.isNullOrEmpty(c.shipping_display) ? c.shipping_display : c.total_shipping_display);
        UiHelper.applyDefaultTextColor(price);
        // The image loads only when a URL is present, with the default carrier icon used both as
        // placeholder and on error.
        if (!ToolsCore.isNullOrEmpty(c.img)) {
            ImageView img = carrierOptionContainer.findViewById(R.id.carrierReadOnlyImageView);
            CartImageLoader.loadImageWithPlaceholderAndError(this, c.img, img, R.mipmap.default_carrier_icon, R.mipmap.default_carrier_icon);
        }
    }

    /**
     * An empty or null address text hides the whole card. A missing caption hides only the title
     * and separator while the address text is still shown.
     */
    private void bindAddressCard(CardView addressContainer, String addressLabelCaption, String addressLabelText) {
        if (ToolsCore.isNullOrEmpty(addressLabelText)) {
            addressContainer.setVisibility(View.GONE);
            return;
        }
        TextView labelTitle = addressContainer.findViewById(R.id.addressReadOnlyLabelTitle);
        TextView labelDisplay = addressContainer.findViewById(R.id.addressReadOnlyLabelDisplay);
        View sep = addressContainer.findViewById(R.id.addressReadOnlySeparator);
        ViewStyler.styleCard(addressContainer);
        if (G.isCustomApp()) {
            ViewStyler.styleSeparator(sep);
        }
        UiHelper.setTextWithDefaultColor(labelDisplay, addressLabelText);
        if (ToolsCore.isNullOrEmpty(addressLabelCaption)) {
            labelTitle.setVisibility(View.GONE);
            sep.setVisibility(View.GONE);
        } else {
            UiHelper.setHeadingText(labelTitle, addressLabelCaption);
        }
    }

    private void bindAddresses() {
        bindAddressCard(deliveryAddressCard, cartResponse.data.delivery_title, cartResponse.data.delivery_display);
        // A flag of 1 hides the invoice card without binding it; any other value binds it like the
        // delivery card.
        if (cartResponse.data.remove_invoice_address == 1) {
            invoiceAddressCard.setVisibility(View.GONE);
        } else {
            bindAddressCard(invoiceAddressCard, cartResponse.data.invoice_title, cartResponse.data.invoice_display);
        }
    }

    /**
     * Sets the title before checking the reply, so the fallback caption appears even when the
     * screen is about to close after reporting the failure.
     */
    private void populate() {
        showTitle(computeTitle());
        if (cartResponse == null) {
            ToolsCore.operationFailed();
            finish();
            return;
        }
        advanceButton.setText(cartResponse.data.cart_advance_45);
        // In catalog mode, or when the cart has a warning, the button is restyled as inactive
        // after being styled active in bindViews.
        if (cartResponse.data.ps_catalog_mode == 1 || cartResponse.data.hasWarning) {
            ViewStyler.styleButton(advanceButton, false);
        }
        bindWarnings();
        bindStaticLabels();
        bindLoyalty();
        bindDeliveryTime();
        // An empty cart still shows warnings, static texts, loyalty and delivery time, which are
        // bound above. It hides products, vouchers and the bottom block, and skips totals,
        // carrier, addresses and the add button.
        if (cartResponse.data.noProducts()) {
            productsContainer.setVisibility(View.GONE);
            discountsContainer.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
            return;
        }
        bindTotals();
        // Custom builds and other builds use different renderers, but both receive the same reply
        // and fill the same two containers.
        if (G.isCustomApp()) {
            OrderStep45Renderer orderRenderer = new OrderStep45Renderer(this, cartResponse);
            orderRenderer.renderProducts(productsContainer);
            orderRenderer.renderDiscounts(discountsContainer);
        } else {
            OrderCartRenderer orderRenderer = new OrderCartRenderer(this, cartResponse);
            orderRenderer.renderProducts(productsContainer);
            orderRenderer.renderDiscounts(discountsContainer);
        }
        bindCarrier();
        bindAddresses();
        // Hands the cart data to the base class to decide on the add button. It is reached only
        // for a non-empty cart.
        showAddButton(cartResponse.data);
    }

    /**
     * Builds the request arguments: the delivery option only when a carrier key exists, and the
     * app id always as the return action. The handle is kept in the inherited currentRequest
     * field.
     */
    private void requestPaymentMethods() {
        HashMap<String, String> args = new HashMap<>();
        if (!ToolsCore.isNullOrEmpty(carrierKey)) {
            args.put("delivery_option", carrierKey);
        }
        args.put("back_to_app_action", G.appId);
        // The action must equal the one checked in handleResponse, or the reply is never
        // routed to handlePaymentMethodsResponse.
        currentRequest = WebServiceClient.requestWithProgress(this, "get_payment_methods", args);
    }

    /**
     * Checks run in order: undecodable text, then a top-level error, then missing data, then an
     * error inside data. Each failure reports and stops, so the next step opens only for a fully
     * valid reply.
     */
    private void handlePaymentMethodsResponse(String responseText) {
        PaymentCore.GetPaymentMethodsResponse paymentMethodsResponse = ToolsCore.jsonDecode(responseText, PaymentCore.GetPaymentMethodsResponse.class);
        if (paymentMethodsResponse == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (paymentMethodsResponse.hasError) {
            ToolsCore.displayErrors(this, paymentMethodsResponse.errors);
            return;
        }
        if (paymentMethodsResponse.data == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (paymentMethodsResponse.data.hasError) {
            ToolsCore.displayErrors(this, paymentMethodsResponse.data.errors);
            return;
        }
        // The static field is set before startActivity, so the step 5 screen can read it when it
        // is created.
        OrderStep5Activity.paymentMethods = paymentMethodsResponse;
        startActivity(new Intent(this, OrderStep5Activity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated, so the views are created under that
        // direction.
        UiHelper.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_order_step_45_custom);
            setPageHeader(PageType.Other, computeTitle(), "order_step_45");
        } else {
            setContentView(R.layout.activity_order_step_45);
        }
        typeface = UiHelper.getIranSansFont(this);
        // Saved values are used only when the statics are null. If the process survived, the
        // in-memory reply is kept and the saved JSON is ignored.
        if (savedInstanceState != null) {
            if (cartResponse == null) {
                cartResponse = ToolsCore.jsonDecode(savedInstanceState.getString("response"), OrderCore.GetCartResponse.class);
            }
            if (carrierKey == null) {
                carrierKey = savedInstanceState.getString("carrierKey");
            }
        }
        bindViews();
        populate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole reply is stored as JSON so onCreate can decode it after the process is
        // recreated.
        outState.putString("response", ToolsCore.jsonEncode(cartResponse));
        outState.putString("carrierKey", carrierKey);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String responseText) {
        // Only replies the base class accepts are processed; any accepted reply returns true,
        // including actions other than "get_payment_methods".
        if (super.handleResponse(success, requestId, action, responseText)) {
            if ("get_payment_methods".equals(action)) {
                handlePaymentMethodsResponse(responseText);
            }
            return true;
        }
        return false;
    }
}
