/*
 * Shows the payment methods held in the static paymentMethods response as a list of tappable cards
 * and acts on the one the customer picks. onCreate restores that response from saved state when
 * the static field is empty, binds the views and calls populatePayments, which builds one card per
 * payment and gives it a click handler chosen by its free and is_internal flags. Free and internal
 * payments post check_free_order or internal_payment requests, whose replies come back through
 * handleResponse; other payments open a link instead. Each onResume posts check_order_exists, and
 * a reply whose data is 1 hands control to ToolsCore.afterPayment.
 */
package ir.torravel.prestashop.Activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.PaymentCore;
import ir.torravel.prestashop.CoreClasses.SimpleResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import java.util.HashMap;

import app.ui.BaseActivity;
import app.ui.CartImageLoader;
import app.ui.UiHelper;
import app.ui.WebServiceClient;

public class OrderStep5Activity extends BaseActivity {

    /**
     * Static, so it outlives any one activity instance; it must be filled before the activity
     * starts or restored from the "response" key written in onSaveInstanceState, otherwise
     * populatePayments reports failure and closes the screen.
     */
    static PaymentCore.GetPaymentMethodsResponse paymentMethods;
    private TextView paymentTopLabel;
    private TextView staticTop5Label;
    private TextView staticBottom5Label;
    private LinearLayout paymentsContainer;

    private void requestFreeOrderCheck() {
        // No parameters are sent; the reply reaches handleResponse under the action
        // "check_free_order".
        currentRequest = WebServiceClient.requestWithProgress(this, "check_free_order", null);
    }

    private void requestOrderExistsCheck() {
        HashMap<String, String> values = new HashMap<>();
        values.put("id_cart", String.valueOf(G.getCookie().id_cart));
        // The cart id from the cookie tells the server which cart to look up; the reply is routed
        // by its action name in handleResponse.
        currentRequest = WebServiceClient.requestSilently(this, "check_order_exists", values);
    }

    /**
     * Assumes paymentMethods and its data are present, which holds because it is only called after
     * the null check in populatePayments. A null or blank text hides its label, any other text is
     * rendered as HTML.
     */
    private void bindStaticLabels() {
        if (ToolsCore.isNullOrWhiteSpace(paymentMethods.data.static_top_5))
            staticTop5Label.setVisibility(View.GONE);
        else UiHelper.setHtmlContent(this, staticTop5Label, paymentMethods.data.static_top_5);

        if (ToolsCore.isNullOrWhiteSpace(paymentMethods.data.static_bottom_5))
            staticBottom5Label.setVisibility(View.GONE);
        else UiHelper.setHtmlContent(this, staticBottom5Label, paymentMethods.data.static_bottom_5);
    }

    /**
     * Every level is null-checked so onCreate can call this before populatePayments has verified
     * the response. Unlike the static labels it uses isNullOrEmpty, so a whitespace-only title_5
     * is still shown rather than replaced by the translated "Payment".
     */
    private String getPaymentTitle() {
        if (paymentMethods != null && paymentMethods.data != null && !ToolsCore.isNullOrEmpty(paymentMethods.data.title_5))
            return paymentMethods.data.title_5;
        return Tr.trans("Payment");
    }

    private void bindViews() {
        paymentTopLabel = findViewById(R.id.orderStep5LabelPaymentTop);
        staticTop5Label = findViewById(R.id.orderStep5LabelStaticTop5);
        staticBottom5Label = findViewById(R.id.orderStep5LabelStaticBottom5);
        paymentsContainer = findViewById(R.id.orderStep5PaymentsContainer);
    }

    private void requestInternalPayment(String moduleName) {
        HashMap<String, String> values = new HashMap<>();
        values.put("module_name", moduleName);
        currentRequest = WebServiceClient.requestWithProgress(this, "internal_payment", values);
    }

    private void onFreeOrderClicked(View view) {
        requestFreeOrderCheck();
    }

    /**
     * The dialog and button index are ignored; only the payment's module name is sent.
     */
    private void onInternalPaymentConfirmed(PaymentCore.Payment payment, DialogInterface dialog, int which) {
        requestInternalPayment(payment.module);
    }

    /**
     * The yes button is labelled with payment.button and is the only one given a listener here;
     * confirming it starts the internal payment request.
     */
    private void onInternalPaymentClicked(PaymentCore.Payment payment, int colorYes, int colorNo, View view) {
        ToolsCore.showDialogYesNo(this, payment.description,
                (dialog, which) -> OrderStep5Activity.this.onInternalPaymentConfirmed(payment, dialog, which),
                payment.button, Tr.trans("Choose another method"),
                colorYes, colorNo);
    }

    private void onExternalPaymentClicked(PaymentCore.Payment payment, View view) {
        openPaymentLink(payment.url);
    }

    /**
     * Reads payment_type from paymentMethods.data, so it relies on the response still being loaded
     * when a card is tapped.
     */
    private void openPaymentLink(String url) {
        ToolsCore.openLink(this, url, paymentMethods.data.payment_type, Tr.trans("Payment"));
    }


    private void populatePayments() {
        showTitle(getPaymentTitle());

        // The title is already set above because getPaymentTitle copes with a null response;
        // nothing past this check runs without one.
        if (paymentMethods == null) {
            ToolsCore.operationFailed();
            finish();
            return;
        }
        bindStaticLabels();
        if (ToolsCore.isNullOrWhiteSpace(paymentMethods.data.payment_top)) {
            paymentTopLabel.setVisibility(View.GONE);
        } else {
            UiHelper.setTextWithDefaultColor(paymentTopLabel, paymentMethods.data.payment_top);
            paymentTopLabel.setVisibility(View.VISIBLE);
        }
        // Cards are inflated without attaching and added at the end of the loop, so they appear in
        // the same order as the payments list.
        for (PaymentCore.Payment payment: paymentMethods.data.payments) {
            CardView view = (CardView) getLayoutInflater().inflate(R.layout.payment, paymentsContainer, false);
            ViewStyler.styleCard(view);
            // The free flag is tested first, so a payment with both free and is_internal equal to
            // 1 is handled as a free order.
            if (payment.free == 1)
                view.setOnClickListener(v -> onFreeOrderClicked(v));
            else if (payment.is_internal == 1) {
                // Both dialog colours are parsed once per internal card and captured by its click
                // lambda.
                int yesColor = ToolsCore.fromHtml(G.getConfiguration().colors.payment_yes_f);
                int noColor = ToolsCore.fromHtml(G.getConfiguration().colors.payment_no_f);
                view.setOnClickListener(v -> onInternalPaymentClicked(payment, yesColor, noColor, v));
            }
            else
                view.setOnClickListener(v -> onExternalPaymentClicked(payment, v));

            TextView paymentLabelName = view.findViewById(R.id.paymentLabelName);
            paymentLabelName.setText(payment.text);
            paymentLabelName.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
            TextView paymentLabelArrow = view.findViewById(R.id.paymentLabelArrow);
            // The arrow glyph follows the layout direction: is_rtl equal to 1 picks the first
            // icon-font character, any other value the second.
            paymentLabelArrow.setText(G.getLocalization().is_rtl == 1 ? "\ue80e" : "\ue80f");
            paymentLabelArrow.setTextColor(ToolsCore.fromHtml(G.isCustomApp() ? G.getConfiguration().custom_colors.cards_border : G.getConfiguration().colors.default_text_fg));
            ImageView imageView = view.findViewById(R.id.paymentImageView);
            // The default icon doubles as placeholder and error image, so a card always ends up
            // with some icon.
            if (!ToolsCore.isNullOrEmpty(payment.img))
                CartImageLoader.loadImageWithPlaceholderAndError(this, payment.img, imageView, R.mipmap.default_payment_icon, R.mipmap.default_payment_icon);
            else imageView.setImageResource(R.mipmap.default_payment_icon);
            paymentsContainer.addView(view);
        }
    }

    private void handleOrderExistsResponse(String response) {
        OrderCore.OrderExistsResponse orderExistsResponse= ToolsCore.jsonDecode(response, OrderCore.OrderExistsResponse.class);
        // Only data equal to 1 finishes the flow; an undecodable reply or any other value is
        // ignored without a message.
        if (orderExistsResponse != null && orderExistsResponse.data == 1)
            ToolsCore.afterPayment(this);
    }

    /**
     * Shared by the free-order and internal-payment replies. Checks run in order: undecodable
     * reply, top-level errors, missing data, errors inside data; only when all pass is the message
     * shown and afterPayment called.
     */
    private void handlePaymentActionResponse(String response) {
        SimpleResponseCore.SimpleResponse actionResponse = ToolsCore.jsonDecode(response, SimpleResponseCore.SimpleResponse.class);
        if (actionResponse == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (actionResponse.hasError) {
            ToolsCore.displayErrors(this, actionResponse.errors);
            return;
        }
        if (actionResponse.data == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (actionResponse.data.hasError) {
            ToolsCore.displayErrors(this, actionResponse.data.errors);
            return;
        }
        ToolsCore.displayInfo(actionResponse.data.message);
        ToolsCore.afterPayment(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        // Only the custom layout gets a page header, titled with the same fallback logic as the
        // toolbar title.
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_order_step_5_custom);
            setPageHeader(ThemedActivity.PageType.Other, getPaymentTitle(), "order_step_5");
        }
        else {
            setContentView(R.layout.activity_order_step_5);
        }
        // The saved copy is used only when the static field is null, so a response still held in
        // memory takes precedence.
        if (savedInstanceState != null) {
            if(paymentMethods == null)
                paymentMethods = ToolsCore.jsonDecode(savedInstanceState.getString("response"), PaymentCore.GetPaymentMethodsResponse.class);
        }
        bindViews();

        populatePayments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ask whether the cart has already become an order, so the payment flow can be finished
        requestOrderExistsCheck();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Encodes the whole response under "response", the key onCreate reads back after the
        // process is recreated.
        outState.putString("response", ToolsCore.jsonEncode(paymentMethods));
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // The base class decides whether the reply is processed; when it returns true, actions not
        // listed below are still reported as handled.
        if (super.handleResponse(success, requestId, action, response)) {
            switch (action) {
                case "check_order_exists":
                    handleOrderExistsResponse(response);
                    return true;
                case "check_free_order":
                case "internal_payment":
                    handlePaymentActionResponse(response);
                    return true;
            }
            return true;
        }
        return false;
    }
}
