/*
 * Shows one order's details from a static response object that the caller sets before this screen
 * starts. onCreate closes the screen at once if that object or its data is null. Otherwise it
 * picks a layout, finds the fixed views and sets the shared typeface, spacing and inflater. It
 * then lets bindOrderDetails fill every section in a fixed order, hiding sections with empty data
 * and inflating cards for lists. Two user actions send web requests, adding a message and
 * reordering. handleResponse routes each reply by action name to a handler that updates the
 * message list, opens the next checkout step or shows errors.
 */
package ir.torravel.prestashop.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jamedad.R;

import app.ui.BaseActivity;
import app.ui.CartImageLoader;
import app.ui.WebServiceClient;
import app.ui.UiHelper;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.PaymentCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.PrestaShopClasses.CustomizationCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderDetailCore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every bind method reads the static orderDetailResponse rather than intent extras. The view
 * fields are filled once by bindViews, or by bindMessageForm for the spinner and input, before any
 * method that uses them runs.
 */
public class OrderDetailActivity extends BaseActivity {
    private TextView totalProductsLabel;
    private TextView totalProductsDisplay;
    private TextView totalProductsNoTaxLabel;
    private TextView totalProductsNoTaxDisplay;
    /**
     * Stays null until onCreate loads the font, and is applied to the text views created in code
     * for history rows and customization texts.
     */
    private Typeface typeface = null;
    /**
     * Pixel value of 8dp, computed in onCreate and used as the top and start margin of every
     * history table cell.
     */
    private int spacing;
    private CustomButton invoiceButton;
    private LinearLayout productsContainer;
    private CustomButton reorderButton;
    private TextView totalDiscountsLabel;
    private TextView totalDiscountsDisplay;
    private TextView totalWrappingLabel;
    private TextView totalWrappingDisplay;
    private TextView totalShippingLabel;
    private TextView totalShippingDisplay;
    private TextView totalPriceLabel;
    private TextView totalPriceDisplay;
    /**
     * Read by sendMessage and cleared only after the server confirms the message, so the typed
     * text survives a failed send.
     */
    private EditText messageInput;
    /**
     * Hidden by bindMessages when the order has no messages, and made visible again by
     * handleAddMessageResponse when the first message is added.
     */
    private LinearLayout messagesContainer;
    /**
     * Set in onCreate before bindOrderDetails, because carrier, product, customization and message
     * cards are all inflated through it.
     */
    private LayoutInflater inflater;
    /**
     * Position 0 holds the "None" entry and each later position holds one order product, in the
     * same order as data.products.
     */
    private Spinner productSpinner;
    // Maps a spinner position to the id of the product shown there (0 for none)
    private SparseIntArray spinnerProductIds = new SparseIntArray();

    /**
     * Static, so it is shared by every instance of this screen and keeps its value after the
     * screen closes. It must be non-null with non-null data before onCreate, or the screen
     * finishes without showing anything.
     */
    static OrderDetailCore.GetOrderDetailResponse orderDetailResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is set up first, so finish() in the guard below runs on a fully created
        // activity.
        super.onCreate(savedInstanceState);

        // With no response data there is nothing to bind, and every later method dereferences
        // orderDetailResponse.data without further checks.
        if (orderDetailResponse == null || orderDetailResponse.data == null) {
            finish();
            return;
        }

        // Runs before setContentView, so the layout below is inflated after the locale has been
        // applied.
        UiHelper.applyRtlLocale(this);

        // The two branches use different layouts and header setups. Both layouts are expected to
        // contain every id that bindViews and the bind methods look up.
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_order_detail_custom);
            applyPageHeader(ThemedActivity.PageType.Other, Tr.trans("Order detail"));
        } else {
            setContentView(R.layout.activity_order_detail);
            UiHelper.setupToolbar(this, Tr.trans("Order detail"));
        }

        // Must run before bindOrderDetails, which writes into these fields without null checks.
        bindViews();

        // The typeface, spacing and inflater are all set before bindOrderDetails, because
        // bindHistory, addCustomizations and the card builders read them.
        typeface = UiHelper.getIranSansFont(this);

        spacing = ToolsCore.dpToPx(8);

        inflater = getLayoutInflater();

        bindOrderDetails();
    }

    private void bindViews() {
        invoiceButton = findViewById(R.id.orderDetailButtonInvoice);
        reorderButton = findViewById(R.id.orderDetailButtonReorder);
        productsContainer = findViewById(R.id.orderDetailProductsContainer);
        messagesContainer = findViewById(R.id.orderDetailMessagesContainer);
        totalProductsNoTaxLabel = findViewById(R.id.orderDetailTotalsLabelTotalProductsNoTaxLabel);
        totalProductsNoTaxDisplay = findViewById(R.id.orderDetailTotalsLabelTotalProductsNoTaxDisplay);
        totalProductsLabel = findViewById(R.id.orderDetailTotalsLabelTotalProductsLabel);
        totalProductsDisplay = findViewById(R.id.orderDetailTotalsLabelTotalProductsDisplay);
        totalDiscountsLabel = findViewById(R.id.orderDetailTotalsLabelTotalDiscountsLabel);
        totalDiscountsDisplay = findViewById(R.id.orderDetailTotalsLabelTotalDiscountsDisplay);
        totalWrappingLabel = findViewById(R.id.orderDetailTotalsLabelTotalWrappingLabel);
        totalWrappingDisplay = findViewById(R.id.orderDetailTotalsLabelTotalWrappingDisplay);
        totalShippingLabel = findViewById(R.id.orderDetailTotalsLabelTotalShippingLabel);
        totalShippingDisplay = findViewById(R.id.orderDetailTotalsLabelTotalShippingDisplay);
        totalPriceLabel = findViewById(R.id.orderDetailTotalsLabelTotalLabel);
        totalPriceDisplay = findViewById(R.id.orderDetailTotalsLabelTotalDisplay);
    }

    /**
     * Fills the header fields directly, then calls one bind method per section. bindMessageForm
     * must run before any click can reach sendMessage, because it sets productSpinner and
     * messageInput.
     */
    private void bindOrderDetails() {
        UiHelper.applyDefaultTextColor(findViewById(R.id.orderDetailLabelReferenceIcon));
        UiHelper.setTextWithDefaultColor(findViewById(R.id.orderDetailLabelReference), orderDetailResponse.data.reference);
        UiHelper.setTextWithDefaultColor(findViewById(R.id.orderDetailLabelDateAdd), orderDetailResponse.data.date_add_display);
        // The invoice button appears only when has_invoice is exactly 1 and an invoice URL is
        // present; any other combination hides it.
        if (orderDetailResponse.data.has_invoice == 1 && !ToolsCore.isNullOrEmpty(orderDetailResponse.data.invoice_url)) {
            invoiceButton.setLabel(Tr.trans("Invoice"), "\uf0f6");
            UiHelper.styleCustomButton(invoiceButton, true);
            invoiceButton.setOnClickListener((this::onInvoiceClick));
        } else {
            invoiceButton.setVisibility(View.GONE);
        }

        ViewGroup carriersContainer = findViewById(R.id.orderDetailCarrierContainer);
        // This single carrier name uses its own container, separate from the per-shipment list
        // that bindCarriers builds.
        if (ToolsCore.isNullOrEmpty(orderDetailResponse.data.carrier)) {
            carriersContainer.setVisibility(View.GONE);
        } else {
            UiHelper.setTextWithDefaultColor(carriersContainer.findViewById(R.id.orderDetailLabelCarrierLabel), Tr.trans("Carrier"));
            UiHelper.applyDefaultTextColor(carriersContainer.findViewById(R.id.orderDetailLabelCarrierIcon));
            UiHelper.setTextWithDefaultColor(carriersContainer.findViewById(R.id.orderDetailLabelCarrier), orderDetailResponse.data.carrier);
        }

        ViewGroup deliveryTimeContainer = findViewById(R.id.orderDetailDeliveryTimeContainer);
        if (ToolsCore.isNullOrEmpty(orderDetailResponse.data.delivery_time)) {
            deliveryTimeContainer.setVisibility(View.GONE);
        } else {
            // The delivery time text goes into the view named as a label; no separate value view
            // is filled for this section.
            UiHelper.setTextWithDefaultColor(deliveryTimeContainer.findViewById(R.id.orderDetailLabelDeliveryTimeLabel), orderDetailResponse.data.delivery_time);
            UiHelper.applyDefaultTextColor(deliveryTimeContainer.findViewById(R.id.orderDetailLabelDeliveryTimeIcon));
        }

        UiHelper.setTextWithDefaultColor(findViewById(R.id.orderDetailLabelPaymentLabel), Tr.trans("Payment method"));
        UiHelper.applyDefaultTextColor(findViewById(R.id.orderDetailLabelPaymentIcon));
        UiHelper.setTextWithDefaultColor(findViewById(R.id.orderDetailLabelPayment), orderDetailResponse.data.payment);

        bindRecyclable();
        bindGift();
        bindHistory();
        bindFollowupButton();
        bindAddresses();
        bindPayments();
        bindCartProducts();
        bindDiscounts();
        bindTotals();
        bindCarriers();
        bindMessages();
        bindMessageForm();
        bindReorderButton();
    }

    private void bindReorderButton() {
        // Only the value 0 hides the button; any other value shows it.
        if (orderDetailResponse.data.reordering_allowed == 0) {
            reorderButton.setVisibility(View.GONE);
        } else {
            // The button icon depends on the localization's is_rtl flag.
            reorderButton.setLabel(Tr.trans("Reorder"), (G.getLocalization().is_rtl == 1 ? "\ue817" : "\ue819"));
            UiHelper.styleCustomButton(reorderButton, true);
            reorderButton.setOnClickListener((this::onReorderClick));
        }
    }

    /**
     * Builds the add-message form. It fills the product spinner and the position-to-id map that
     * sendMessage later reads.
     */
    private void bindMessageForm() {
        final CardView cardView = findViewById(R.id.orderDetailMessageForm);
        ViewStyler.styleCard(cardView);

        TextView addMessageLabel = findViewById(R.id.orderDetailMessageFormLabelAddMessage);
        TextView productLabel = findViewById(R.id.orderDetailMessageFormLabelProduct);
        productSpinner = findViewById(R.id.orderDetailMessageFormSpinnerProducts);
        messageInput = findViewById(R.id.orderDetailMessageFormTextBoxMessage);
        CustomButton sendMessage = findViewById(R.id.orderDetailMessageFormButtonSend);

        UiHelper.setTextWithDefaultColor(addMessageLabel, Tr.trans("If you would like to add a comment about your order, please write it in the field below."));

        UiHelper.setTextWithDefaultColor(productLabel, Tr.trans("Product"));

        // The dropdown uses a single-choice row layout, while the closed spinner uses the simple
        // item layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
        adapter.add(Tr.trans("None"));
        // Entry 0 maps to id 0, which sendMessage treats as "no product".
        spinnerProductIds.put(0, 0);
        // Worked example: with products A (id 7) and B (id 9), the spinner shows None, A, B and
        // the map holds 0→0, 1→7, 2→9. If one product id appears on two lines, both spinner
        // entries map to the same id.
        int i = 1;
        // data.products is iterated without a null check, so it must be non-null here and in
        // bindCartProducts.
        for (OrderDetailCore.Product product : orderDetailResponse.data.products) {
            adapter.add(product.name);
            spinnerProductIds.put(i++, product.id_product);
        }
        productSpinner.setAdapter(adapter);

        sendMessage.setText(Tr.trans("Send message"));
        UiHelper.styleCustomButton(sendMessage, true);
        sendMessage.setOnClickListener((this::onSendMessageClick));
    }

    private void bindMessages() {
        TextView messagesLabel = findViewById(R.id.orderDetailLabelMessages);
        UiHelper.setHeadingText(messagesLabel, Tr.trans("Messages"));

        // A null or empty list hides the whole container. The container is kept, not removed, so a
        // message added later can be appended and shown.
        if (orderDetailResponse.data.messages == null || orderDetailResponse.data.messages.size() == 0) {
            messagesContainer.setVisibility(View.GONE);
        } else {
            for (OrderDetailCore.Message message : orderDetailResponse.data.messages) {
                View messageView = createMessageView(message);
                messagesContainer.addView(messageView);
            }
        }
    }

    /**
     * Builds one card per shipment entry, with date, weight, cost and, when present, a tracking
     * number. The whole section is hidden when the list is null or empty.
     */
    private void bindCarriers() {
        final ViewGroup carriersContainer = findViewById(R.id.orderDetailCarriersContainer);
        if (orderDetailResponse.data.carriers == null || orderDetailResponse.data.carriers.size() == 0) {
            carriersContainer.setVisibility(View.GONE);
        } else {
            TextView carriersLabel = findViewById(R.id.orderDetailLabelShippingHistory);
            UiHelper.setHeadingText(carriersLabel, Tr.trans("Shipping history"));
            for (final OrderDetailCore.Shipping carrier : orderDetailResponse.data.carriers) {
                CardView cardView = (CardView) inflater.inflate(R.layout.order_detail_carrier, carriersContainer, false);
                ViewStyler.styleCard(cardView);
                ViewStyler.styleSeparator(cardView.findViewById(R.id.orderDetailCarrierSeparator));

                TextView carrierNameLabel = cardView.findViewById(R.id.orderDetailMessageLabelName);
                TextView dateTextLabel = cardView.findViewById(R.id.orderDetailMessageLabelMessage);
                TextView dateLabel = cardView.findViewById(R.id.orderDetailMessageLabelDateAdd);
                TextView weightTextLabel = cardView.findViewById(R.id.orderDetailCarrierLabelWeightLabel);
                TextView weightLabel = cardView.findViewById(R.id.orderDetailCarrierLabelWeight);
                TextView shippingCostTextLabel = cardView.findViewById(R.id.orderDetailCarrierLabelShippingCostLabel);
                TextView shippingCostLabel = cardView.findViewById(R.id.orderDetailCarrierLabelShippingCost);
                TextView trackingNumberTextLabel = cardView.findViewById(R.id.orderDetailCarrierLabelTrackingNumberLabel);
                TextView trackingNumberLabel = cardView.findViewById(R.id.orderDetailCarrierLabelTrackingNumber);

                UiHelper.setTextWithDefaultColor(carrierNameLabel, carrier.carrier_name);
                UiHelper.setTextWithDefaultColor(dateTextLabel, Tr.trans("Date"));
                UiHelper.setTextWithDefaultColor(dateLabel, carrier.date_add_display);
                UiHelper.setTextWithDefaultColor(weightTextLabel, Tr.trans("Weight"));
                UiHelper.setTextWithDefaultColor(weightLabel, carrier.weight_display);
                UiHelper.setTextWithDefaultColor(shippingCostTextLabel, Tr.trans("Shipping cost"));
                UiHelper.setTextWithDefaultColor(shippingCostLabel, carrier.shipping_cost_display);

                // With no tracking number, both the caption and the value are hidden and no click
                // listener is attached.
                if (ToolsCore.isNullOrEmpty(carrier.tracking_number)) {
                    trackingNumberTextLabel.setVisibility(View.GONE);
                    trackingNumberLabel.setVisibility(View.GONE);
                } else {
                    UiHelper.setTextWithDefaultColor(trackingNumberTextLabel, Tr.trans("Tracking number"));
                    String[] options;
                    // Without a tracking URL, the number is shown as plain text with only the copy
                    // option. With a URL, it is underlined and gets three options whose order must
                    // match the index handling in onTrackingOptionSelected.
                    if (ToolsCore.isNullOrEmpty(carrier.tracking_url)) {
                        UiHelper.setTextWithDefaultColor(trackingNumberLabel, carrier.tracking_number);
                        options = new String[]{
                                Tr.trans("Copy tracking number")
                        };
                    } else {
                        options = new String[]{
                                Tr.trans("Copy tracking number"),
                                Tr.trans("Copy tracking link"),
                                Tr.trans("Open tracking link")
                        };

                        SpannableString content = new SpannableString(carrier.tracking_number);
                        // The underline spans the whole string, from index 0 to its length, with
                        // no span flags.
                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                        trackingNumberLabel.setText(content);
                    }
                    String[] optionsForClick = options;
                    // Each card's listener captures its own carrier and option array, so tapping a
                    // number acts on that shipment only.
                    trackingNumberLabel.setOnClickListener((view) -> showTrackingOptions(optionsForClick, carrier, view));
                }

                carriersContainer.addView(cardView);
            }
        }
    }

    /**
     * The dialog lists the given option strings and passes the tapped index to
     * onTrackingOptionSelected together with the captured carrier.
     */
    private void showTrackingOptions(String[] options, OrderDetailCore.Shipping carrier, View ignored) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, ((dialog, which) -> onTrackingOptionSelected(carrier, dialog, which))).create().show();
    }

    private void onTrackingOptionSelected(OrderDetailCore.Shipping carrier, DialogInterface dialog, int which) {
        // 0: copy tracking number, 1: copy tracking link, otherwise open tracking link
        String text;
        // When only the single copy option was offered, the index is always 0, so the URL branches
        // are reached only for carriers that have a tracking URL.
        if (which == 0) {
            text = carrier.tracking_number;
            ToolsCore.copyToClipboard(this, text);
        } else if (which == 1) {
            text = carrier.tracking_url;
            ToolsCore.copyToClipboard(this, text);
        } else {
            text = carrier.tracking_url;
            // Passes 0 and null as the extra openLink arguments, the same as the invoice,
            // follow-up and download links.
            ToolsCore.openLink(this, text, 0, null);
        }
    }

    /**
     * Adapts the button's View-based click signature to sendMessage.
     */
    private void onSendMessageClick(View view) {
        sendMessage();
    }

    /**
     * Adapts the button's View-based click signature to requestReorder.
     */
    private void onReorderClick(View view) {
        requestReorder();
    }

    /**
     * The product total, shipping and grand total rows are always filled. The no-tax, discount and
     * wrapping rows are hidden whenever their display string is null or empty, whatever their
     * label holds.
     */
    private void bindTotals() {
        final CardView cardView = findViewById(R.id.orderDetailTotalsContainer);
        ViewStyler.styleCard(cardView);

        if (ToolsCore.isNullOrEmpty(orderDetailResponse.data.total_products_no_tax_display)) {
            totalProductsNoTaxLabel.setVisibility(View.GONE);
            totalProductsNoTaxDisplay.setVisibility(View.GONE);
        } else {
            UiHelper.setTextWithDefaultColor(totalProductsNoTaxLabel, orderDetailResponse.data.total_products_no_tax_label);
            UiHelper.setTextWithDefaultColor(totalProductsNoTaxDisplay, orderDetailResponse.data.total_products_no_tax_display);
        }

        UiHelper.setTextWithDefaultColor(totalProductsLabel, orderDetailResponse.data.total_products_label);
        UiHelper.setTextWithDefaultColor(totalProductsDisplay, orderDetailResponse.data.total_products_display);

        if (ToolsCore.isNullOrEmpty(orderDetailResponse.data.total_discounts_display)) {
            totalDiscountsLabel.setVisibility(View.GONE);
            totalDiscountsDisplay.setVisibility(View.GONE);
        } else {
            UiHelper.setTextWithDefaultColor(totalDiscountsLabel, orderDetailResponse.data.total_discounts_label);
            UiHelper.setTextWithDefaultColor(totalDiscountsDisplay, orderDetailResponse.data.total_discounts_display);
        }

        if (ToolsCore.isNullOrEmpty(orderDetailResponse.data.total_wrapping_display)) {
            totalWrappingLabel.setVisibility(View.GONE);
            totalWrappingDisplay.setVisibility(View.GONE);
        } else {
            UiHelper.setTextWithDefaultColor(totalWrappingLabel, orderDetailResponse.data.total_wrapping_label);
            UiHelper.setTextWithDefaultColor(totalWrappingDisplay, orderDetailResponse.data.total_wrapping_display);
        }

        UiHelper.setTextWithDefaultColor(totalShippingLabel, orderDetailResponse.data.total_shipping_label);
        UiHelper.setTextWithDefaultColor(totalShippingDisplay, orderDetailResponse.data.total_shipping_display);

        UiHelper.setTextWithDefaultColor(totalPriceLabel, orderDetailResponse.data.total_price_label);
        UiHelper.setTextWithDefaultColor(totalPriceDisplay, orderDetailResponse.data.total_price_display);
    }

    private void bindDiscounts() {
        final CardView discountsCardView = findViewById(R.id.orderDetailDiscountsContainer);
        // A null or empty discount list hides the card. Otherwise it gets a "Vouchers" heading and
        // one read-only row per discount.
        if (orderDetailResponse.data.discounts == null || orderDetailResponse.data.discounts.size() == 0) {
            discountsCardView.setVisibility(View.GONE);
        } else {
            ViewStyler.styleCard(discountsCardView);

            TextView discountsLabel = findViewById(R.id.orderDetailLabelDiscountsHeading);
            UiHelper.setHeadingText(discountsLabel, Tr.trans("Vouchers"));

            ViewGroup discountsInnerContainer = findViewById(R.id.orderDetailDiscountsInnerContainer);

            for (OrderDetailCore.Discount discount : orderDetailResponse.data.discounts) {
                // Rows are inflated against the inner container for layout params without
                // attaching, then added explicitly, so each appears exactly once.
                ViewGroup cartDiscountView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.cart_discount_readonly, discountsInnerContainer, false);
                UiHelper.setTextWithDefaultColor(cartDiscountView.findViewById(R.id.cartDiscountLabelName), discount.name);
                UiHelper.setTextWithDefaultColor(cartDiscountView.findViewById(R.id.cartDiscountLabelPrice), discount.value);
                discountsInnerContainer.addView(cartDiscountView);
            }
        }
    }

    /**
     * One order line can produce up to two cards: one for its customized units and one for the
     * rest. Example: product_quantity 5 with customization_total_quantity 2 gives a customized
     * card with quantity 2 and a plain card with quantity 3. With 5 and 5, only the customized
     * card is made.
     */
    private void bindCartProducts() {
        TextView cartProductTitle = findViewById(R.id.orderDetailLabelCart);
        UiHelper.setHeadingText(cartProductTitle, Tr.trans("Shopping cart"));
        for (OrderDetailCore.Product product : orderDetailResponse.data.products) {
            // Customized cards show the customization blocks and use customization_total_display
            // as their total.
            if (product.isCustomization()) {
                final CardView customizedCardView = (CardView) inflater.inflate(R.layout.order_detail_product, productsContainer, false);
                ViewStyler.styleCard(customizedCardView);
                bindProductView(customizedCardView, product);
                ViewGroup customizationContainer = customizedCardView.findViewById(R.id.orderDetailProductCustomizationContainer);
                addCustomizations(customizationContainer, product);
                bindProductTotals(customizedCardView, product, product.customization_total_quantity, product.customization_total_display);
                productsContainer.addView(customizedCardView);
            }

            // Computed for every product, so a product without customizations (total 0) gets a
            // single plain card with its full quantity. A zero or negative result adds no plain
            // card.
            int nonCustomizedQuantity = product.product_quantity - product.customization_total_quantity;
            if (nonCustomizedQuantity > 0) {
                final CardView plainCardView = (CardView) inflater.inflate(R.layout.order_detail_product, productsContainer, false);
                ViewStyler.styleCard(plainCardView);
                ViewGroup customizationContainer = plainCardView.findViewById(R.id.orderDetailProductCustomizationContainer);
                // Plain cards hide the customization area, since those units carry no
                // customization data.
                customizationContainer.setVisibility(View.GONE);
                bindProductView(plainCardView, product);
                // The plain card's total is the line's total_display, passed as given, while its
                // quantity is the non-customized count.
                bindProductTotals(plainCardView, product, nonCustomizedQuantity, product.total_display);
                productsContainer.addView(plainCardView);
            }
        }
    }

    /**
     * Shows payment choices for the order's checkout data. The heading, message and list are made
     * visible only here, after checking that the checkout data and its payment list exist and are
     * non-empty.
     */
    private void bindPayments() {
        if (orderDetailResponse.data.checkout_data == null || orderDetailResponse.data.checkout_data.payments == null || orderDetailResponse.data.checkout_data.payments.size() == 0) {
            return;
        }

        TextView checkoutLabel = findViewById(R.id.orderDetailLabelCheckout);
        UiHelper.setHeadingText(checkoutLabel, Tr.trans("Checkout"));
        checkoutLabel.setVisibility(View.VISIBLE);

        TextView checkoutMessage = findViewById(R.id.orderDetailLabelCheckoutMessage);
        UiHelper.setTextWithDefaultColor(checkoutMessage, orderDetailResponse.data.checkout_data.message);
        checkoutMessage.setVisibility(View.VISIBLE);

        LinearLayout paymentsContainer = findViewById(R.id.orderDetailPaymentsContainer);
        for (final PaymentCore.Payment payment : orderDetailResponse.data.checkout_data.payments) {
            final CardView paymentCardView = (CardView) getLayoutInflater().inflate(R.layout.payment, paymentsContainer, false);

            ViewStyler.styleCard(paymentCardView);
            // Each card's click handler captures its own payment, so a tap opens that payment's
            // URL.
            paymentCardView.setOnClickListener((view -> onPaymentClick(payment, view)));

            TextView label = paymentCardView.findViewById(R.id.paymentLabelName);
            label.setText(payment.text);
            label.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));

            TextView arrowLabel = paymentCardView.findViewById(R.id.paymentLabelArrow);
            // The arrow glyph is picked by the localization's is_rtl flag.
            arrowLabel.setText((G.getLocalization().is_rtl == 1) ? "\ue80e" : "\ue80f");
            arrowLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));

            ImageView paymentImageView = paymentCardView.findViewById(R.id.paymentImageView);
            // An empty image URL uses the default icon directly. Otherwise the same default serves
            // as both placeholder and error image while the URL loads.
            if (!ToolsCore.isNullOrEmpty(payment.img))
                CartImageLoader.loadImageWithPlaceholderAndError(this, payment.img, paymentImageView, R.mipmap.default_payment_icon, R.mipmap.default_payment_icon);
            else
                paymentImageView.setImageResource(R.mipmap.default_payment_icon);

            paymentsContainer.addView(paymentCardView);
        }
        paymentsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Delivery and invoice addresses are handled independently; each container is hidden when its
     * display text is null or empty, and the title shown only with it.
     */
    private void bindAddresses() {
        if (ToolsCore.isNullOrEmpty(orderDetailResponse.data.address_delivery_display)) {
            findViewById(R.id.orderDetailAddressDeliveryContainer).setVisibility(View.GONE);
        } else {
            TextView labelDeliveryTitle = findViewById(R.id.orderDetailLabelAddressDeliveryTitle);
            TextView labelDeliveryDisplay = findViewById(R.id.orderDetailLabelAddressDeliveryDisplay);

            UiHelper.setHeadingText(labelDeliveryTitle, orderDetailResponse.data.address_delivery_title);
            UiHelper.setTextWithDefaultColor(labelDeliveryDisplay, orderDetailResponse.data.address_delivery_display);
        }

        if (ToolsCore.isNullOrEmpty(orderDetailResponse.data.address_invoice_display)) {
            findViewById(R.id.orderDetailAddressInvoiceContainer).setVisibility(View.GONE);
        } else {
            TextView labelInvoiceTitle = findViewById(R.id.orderDetailLabelAddressInvoiceTitle);
            TextView labelInvoiceDisplay = findViewById(R.id.orderDetailLabelAddressInvoiceDisplay);

            UiHelper.setHeadingText(labelInvoiceTitle, orderDetailResponse.data.address_invoice_title);
            UiHelper.setTextWithDefaultColor(labelInvoiceDisplay, orderDetailResponse.data.address_invoice_display);
        }
    }

    private void bindFollowupButton() {
        CustomButton followupButton = findViewById(R.id.orderDetailButtonFollowup);
        // The button needs both a text and a URL; missing either hides it.
        if (ToolsCore.isNullOrEmpty(orderDetailResponse.data.followup_text) || ToolsCore.isNullOrEmpty(orderDetailResponse.data.followup_url)) {
            followupButton.setVisibility(View.GONE);
        } else {
            followupButton.setLabel(orderDetailResponse.data.followup_text, "\ue806");
            UiHelper.styleCustomButton(followupButton, true);
            followupButton.setOnClickListener(this::onFollowupClick);
        }
    }

    /**
     * Fills the status history table with one row per entry: the date text and a status badge
     * coloured with the entry's own background and text colours. The container is hidden when the
     * list is null or empty.
     */
    private void bindHistory() {
        if (orderDetailResponse.data.history == null || orderDetailResponse.data.history.size() == 0) {
            findViewById(R.id.orderDetailHistoryContainer).setVisibility(View.GONE);
        } else {
            TextView historyTitle = findViewById(R.id.orderDetailLabelHistoryTitle);
            TextView dateLabel = findViewById(R.id.orderDetailLabelDateLabel);
            TextView statusLabel = findViewById(R.id.orderDetailLabelStatusLabel);
            TableLayout historyTable = findViewById(R.id.orderDetailTableHistory);

            UiHelper.setHeadingText(historyTitle, orderDetailResponse.data.history_title);
            UiHelper.setTextWithDefaultColor(dateLabel, Tr.trans("Date"));
            UiHelper.setTextWithDefaultColor(statusLabel, Tr.trans("Status"));

            // One params object is shared by both cells of every row. It gives each cell a top
            // margin and a start margin of spacing (8dp), so changing it changes all cells.
            TableRow.LayoutParams defaultLp = new TableRow.LayoutParams();
            defaultLp.setMargins(0, spacing, 0, 0);
            defaultLp.setMarginStart(spacing);

            for (OrderDetailCore.History history : orderDetailResponse.data.history) {
                TextView dateText = new TextView(this);
                dateText.setTypeface(typeface);
                dateText.setLayoutParams(defaultLp);
                UiHelper.setTextWithDefaultColor(dateText, history.date_add_display);

                TextView statusText = new TextView(this);
                statusText.setTypeface(typeface);
                // The badge gets 4dp of horizontal and 2dp of vertical padding around the status
                // text.
                statusText.setPadding(ToolsCore.dpToPx(4), ToolsCore.dpToPx(2), ToolsCore.dpToPx(4), ToolsCore.dpToPx(2));
                statusText.setLayoutParams(defaultLp);
                statusText.setText(history.state);
                statusText.setBackground(UiHelper.createDefaultCornerBackground(history.state_color_bg));
                statusText.setTextColor(ToolsCore.fromHtml(history.state_color_fg));

                TableRow tableRow = new TableRow(this);
                tableRow.addView(dateText);
                tableRow.addView(statusText);

                historyTable.addView(tableRow);
            }
        }
    }

    private void bindGift() {
        // Hidden when gift_display is null or empty; otherwise the text and icon colour are set.
        if (ToolsCore.isNullOrEmpty(orderDetailResponse.data.gift_display)) {
            findViewById(R.id.orderDetailAddressGiftContainer).setVisibility(View.GONE);
        } else {
            UiHelper.setTextWithDefaultColor(findViewById(R.id.orderDetailLabelGift), orderDetailResponse.data.gift_display);
            UiHelper.applyDefaultTextColor(findViewById(R.id.orderDetailLabelGiftIcon));
        }
    }

    private void bindRecyclable() {
        // Hidden when the recyclable text is null or empty; otherwise the text and icon colour are
        // set.
        if (ToolsCore.isNullOrEmpty(orderDetailResponse.data.recyclable)) {
            findViewById(R.id.orderDetailAddressRecyclableContainer).setVisibility(View.GONE);
        } else {
            UiHelper.setTextWithDefaultColor(findViewById(R.id.orderDetailLabelRecyclable), orderDetailResponse.data.recyclable);
            UiHelper.applyDefaultTextColor(findViewById(R.id.orderDetailLabelRecyclableIcon));
        }
    }

    /**
     * Shared by customized and plain cards for the same order line, so both show the same cover,
     * name, reference and download button.
     */
    private void bindProductView(View cardView, final OrderDetailCore.Product product) {
        bindProductCover(cardView, product);

        TextView labelProductName = cardView.findViewById(R.id.orderDetailProductLabelName);
        UiHelper.setTextWithDefaultColor(labelProductName, product.name);
        // Names open the product page only when name_clickable is exactly 1.
        if (orderDetailResponse.data.name_clickable == 1) {
            labelProductName.setOnClickListener((view) -> onProductNameClick(product, view));
        }

        TextView reference = cardView.findViewById(R.id.orderDetailProductLabelReference);
        if (!ToolsCore.isNullOrEmpty(product.reference)) {
            UiHelper.setTextWithDefaultColor(reference, product.reference);
        } else {
            reference.setVisibility(View.GONE);
        }

        // The download button is made visible only when the product has a download URL.
        if (!ToolsCore.isNullOrEmpty(product.download_url)) {
            CustomButton downloadButton = cardView.findViewById(R.id.orderDetailProductButtonDownload);
            downloadButton.setLabel(Tr.trans("Download product"), "\ue805");
            UiHelper.styleCustomButton(downloadButton, true);
            downloadButton.setOnClickListener((view) -> onDownloadClick(product, view));
            downloadButton.setVisibility(View.VISIBLE);
        }
    }

    private void onDownloadClick(OrderDetailCore.Product product, View ignored) {
        ToolsCore.openLink(this, product.download_url, 0, null);
    }

    /**
     * Opens the product page with the product id, attribute id and name, the same as a cover tap.
     */
    private void onProductNameClick(OrderDetailCore.Product product, View ignored) {
        openProductPage(product.id_product, product.id_product_attribute, product.name);
    }

    /**
     * Looks up the configured image type for "small" and uses it as the key into the product's
     * cover map. A missing map or key hides the image view. A key that maps to null leaves the
     * view visible without loading anything.
     */
    private void bindProductCover(View cardView, final OrderDetailCore.Product product) {
        ImageView imageView = cardView.findViewById(R.id.orderDetailProductCover);
        String targetKey = G.getConfiguration().image_types.get("small");
        if (product.cover == null || !product.cover.containsKey(targetKey)) {
            imageView.setVisibility(View.GONE);
        } else {
            ImageCore.Image image = product.cover.get(targetKey);
            if (image != null)
                CartImageLoader.loadImageWithPlaceholder(this, image.url, imageView, R.drawable.placeholder);

            // Covers open the product page only when cover_clickable is exactly 1, independent of
            // the name's setting.
            if (orderDetailResponse.data.cover_clickable == 1) {
                imageView.setOnClickListener((view) -> onProductCoverClick(product, view));
            }
        }
    }

    private void onProductCoverClick(OrderDetailCore.Product product, View ignored) {
        openProductPage(product.id_product, product.id_product_attribute, product.name);
    }

    /**
     * The caller supplies the quantity and total because they differ between the customized and
     * plain card of one line. The unit price and the returned count come from the product itself,
     * so both cards of a line show the same returned quantity when has_return is 1.
     */
    private void bindProductTotals(View cardView, final OrderDetailCore.Product product, int targetQuantity, String targetPrice) {
        if (orderDetailResponse.data.has_return == 1) {
            UiHelper.setTextWithDefaultColor(cardView.findViewById(R.id.orderDetailProductLabelReturnedLabel), Tr.trans("Returned"));
            UiHelper.setTextWithDefaultColor(cardView.findViewById(R.id.orderDetailProductLabelReturned), String.valueOf(product.returned_quantity));
            cardView.findViewById(R.id.orderDetailProductReturnedContainer).setVisibility(View.VISIBLE);
        }

        UiHelper.setTextWithDefaultColor(cardView.findViewById(R.id.orderDetailProductLabelQuantityLabel), Tr.trans("Quantity"));
        UiHelper.setTextWithDefaultColor(cardView.findViewById(R.id.orderDetailProductLabelQuantity), ToolsCore.displayDigits(String.valueOf(targetQuantity)));

        UiHelper.setTextWithDefaultColor(cardView.findViewById(R.id.orderDetailProductLabelUnitPriceLabel), Tr.trans("Unit price"));
        UiHelper.setTextWithDefaultColor(cardView.findViewById(R.id.orderDetailProductLabelUnitPrice), product.price_display);

        UiHelper.setTextWithDefaultColor(cardView.findViewById(R.id.orderDetailProductLabelTotalLabel), Tr.trans("Total"));
        UiHelper.setTextWithDefaultColor(cardView.findViewById(R.id.orderDetailProductLabelTotal), targetPrice);
    }

    /**
     * Called only for products where isCustomization() is true, and iterates product.customization
     * without a null check. Each customization becomes a rounded block holding its pictures first,
     * then its text fields, then its quantity.
     */
    private void addCustomizations(ViewGroup customizationContainer, final OrderDetailCore.Product product) {
        for (OrderDetailCore.Customization customization : product.customization) {
            final ConstraintLayout customizationLayout = (ConstraintLayout) inflater.inflate(R.layout.order_detail_customization, customizationContainer, false);

            customizationLayout.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.cart_customization_bg));

            LinearLayout fieldsContainer = customizationLayout.findViewById(R.id.orderDetailCustomizationFieldsContainer);

            ArrayList<CustomizationCore.CustomizationField> pictures = customization.picture;
            if (pictures != null) {
                for (CustomizationCore.CustomizationField customizationField : pictures) {
                    ImageView imageView = new ImageView(this);
                    // Picture width and height come from the configuration in dp and are converted
                    // to pixels.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(ToolsCore.dpToPx(G.getConfiguration().cart_customization_image_width), ToolsCore.dpToPx(G.getConfiguration().cart_customization_image_height)));
                    CartImageLoader.loadImage(this, customizationField.url, imageView);
                    fieldsContainer.addView(imageView);
                }
            }
            ArrayList<CustomizationCore.CustomizationField> texts = customization.text;
            if (texts != null) {
                for (CustomizationCore.CustomizationField customizationField : texts) {
                    TextView textView = new TextView(this);
                    // Each text field's name and value are combined into one label by
                    // buildCustomizationFieldLabel.
                    UiHelper.setTextWithDefaultColor(textView, ToolsCore.buildCustomizationFieldLabel(customizationField.name, customizationField.value));
                    textView.setTypeface(typeface);
                    fieldsContainer.addView(textView);
                }
            }

            UiHelper.setTextWithDefaultColor(customizationLayout.findViewById(R.id.orderDetailCustomizationQuantityLabel), Tr.trans("Quantity"));
            UiHelper.setTextWithDefaultColor(customizationLayout.findViewById(R.id.orderDetailCustomizationQuantity), ToolsCore.displayDigits(String.valueOf(customization.quantity)));

            customizationContainer.addView(customizationLayout);
        }
    }

    private void onInvoiceClick(View ignored) {
        ToolsCore.openLink(this, orderDetailResponse.data.invoice_url, 0, null);
    }

    /**
     * Unlike the other links, this passes the checkout payment_type and a "Payment" title to
     * openLink.
     */
    private void onPaymentClick(PaymentCore.Payment payment, View ignored) {
        ToolsCore.openLink(this, payment.url, orderDetailResponse.data.checkout_data.payment_type, Tr.trans("Payment"));
    }

    private void onFollowupClick(View ignored) {
        ToolsCore.openLink(this, orderDetailResponse.data.followup_url, 0, null);
    }

    /**
     * Builds a message card without attaching it. Both the initial list and a newly added message
     * use it, and the caller adds the returned view to messagesContainer.
     */
    private View createMessageView(OrderDetailCore.Message message) {
        CardView cardView = (CardView) inflater.inflate(R.layout.order_detail_message, messagesContainer, false);
        ViewStyler.styleCard(cardView);
        ViewStyler.styleSeparator(cardView.findViewById(R.id.orderDetailMessageSeparator));

        TextView name = cardView.findViewById(R.id.orderDetailMessageLabelName);
        TextView date = cardView.findViewById(R.id.orderDetailMessageLabelDateAdd);
        TextView messageLabel = cardView.findViewById(R.id.orderDetailMessageLabelMessage);

        UiHelper.setTextWithDefaultColor(name, message.name);
        UiHelper.setTextWithDefaultColor(date, message.date_add_display);
        UiHelper.setTextWithDefaultColor(messageLabel, message.message);

        return cardView;
    }

    /**
     * Sends the typed message for this order, tied to the spinner's selected product when one is
     * chosen.
     */
    private void sendMessage() {
        String text = messageInput.getText().toString();

        // Blank or whitespace-only text sends nothing and moves focus to the input instead.
        if (ToolsCore.isNullOrWhiteSpace(text)) {
            messageInput.requestFocus();
            return;
        }

        int index = productSpinner.getSelectedItemPosition();
        // The map's default of 0 also covers a spinner with no selection, whose position is -1.
        // Example: position 2 in the earlier example gives 9, and position 0 gives 0.
        int productId = spinnerProductIds.get(index, 0);

        HashMap<String, String> params = new HashMap<>();
        params.put("id_order", String.valueOf(orderDetailResponse.data.id_order));
        params.put("message", text);
        // Only a positive id adds id_product, so "None" sends just the order id and message.
        if (productId > 0)
            params.put("id_product", String.valueOf(productId));
        // The request is kept in currentRequest and its reply arrives in handleResponse under the
        // action name "add_message_to_order".
        currentRequest = WebServiceClient.requestWithProgress(this, "add_message_to_order", params);
    }

    private void requestReorder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_order", String.valueOf(orderDetailResponse.data.id_order));
        // Only the order id is sent; the reply is routed by the "reorder" action name.
        currentRequest = WebServiceClient.requestWithProgress(this, "reorder", params);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String responseText) {
        // The base class sees every reply first. When it returns false, no action handler runs and
        // false is passed on.
        if (!super.handleResponse(success, requestId, action, responseText))
            return false;

        // Unknown action names fall through without handling, and the method still returns true.
        switch (action) {
            case "add_message_to_order":
                handleAddMessageResponse(responseText);
                break;
            case "reorder":
                handleGetCartResponse(responseText);
                break;
        }

        return true;
    }

    /**
     * Decodes the reorder reply. A top-level error or an error inside data shows that error list,
     * and a clean data object opens order step 1 with the decoded cart. A reply that fails to
     * decode or has no data ends in operationFailed.
     */
    private void handleGetCartResponse(final String responseText) {
        final OrderCore.GetCartResponse getCartResponse = ToolsCore.jsonDecode(responseText, OrderCore.GetCartResponse.class);
        if (getCartResponse != null) {
            if (getCartResponse.hasError) {
                ToolsCore.displayErrors(OrderDetailActivity.this, getCartResponse.errors);
                return;
            } else if (getCartResponse.data != null) {
                if (!getCartResponse.data.hasError) {
                    openOrderStep1(getCartResponse);
                } else {
                    ToolsCore.displayErrors(OrderDetailActivity.this, getCartResponse.data.errors);
                }
                return;
            }
        }

        ToolsCore.operationFailed();
    }

    /**
     * Decodes the add-message reply with the same error layers as the reorder handler. It falls
     * back to operationFailed when decoding fails or data is missing.
     */
    private void handleAddMessageResponse(String responseText) {
        final OrderDetailCore.AddMessageResponse addMessageResponse = ToolsCore.jsonDecode(responseText, OrderDetailCore.AddMessageResponse.class);
        if (addMessageResponse != null) {
            if (addMessageResponse.hasError) {
                ToolsCore.displayErrors(OrderDetailActivity.this, addMessageResponse.errors);
                return;
            } else if (addMessageResponse.data != null) {
                if (!addMessageResponse.data.hasError) {
                    // On success the input is cleared and the server's copy of the message is
                    // appended as a new card.
                    messageInput.setText("");

                    View messageView = createMessageView(addMessageResponse.data.added_message);
                    messagesContainer.addView(messageView);

                    // Unhides the container that bindMessages hid when the order started with no
                    // messages.
                    if (messagesContainer.getVisibility() != View.VISIBLE) {
                        messagesContainer.setVisibility(View.VISIBLE);
                    }

                    // Shows the server's confirmation text.
                    ToolsCore.displayInfo(addMessageResponse.data.message);
                } else {
                    ToolsCore.displayErrors(OrderDetailActivity.this, addMessageResponse.data.errors);
                }
                return;
            }
        }

        ToolsCore.operationFailed();
    }
}
