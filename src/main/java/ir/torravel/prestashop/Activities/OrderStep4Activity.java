/*
 * Runs the shipping step of checkout from the server response held in the static addressResponse.
 * It lists carriers as radio cards and shows each carrier's delivery-time slots, the gift and
 * recyclable options and a terms checkbox, then posts the choices as a get_cart_summary request.
 * onCreate must bind the views before populatePage fills them, and both read addressResponse,
 * which is either already set or restored from the saved instance state. Picking a carrier
 * rebuilds the delivery-time list and restyles the advance button through shared fields such as
 * selectedCarrier and selectedDeliveryTime. Server replies arrive in handleResponse, which routes
 * a summary to the payment step or the cart-summary step; a set_location reply patches the stored
 * carrier and its price label.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.PaymentCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.KfaDeliveryTime;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;
import ir.torravel.prestashop.PrestaShopClasses.CarrierCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import app.ui.CartImageLoader;
import app.ui.WebServiceClient;
import app.ui.SavedCartsActivity;
import app.ui.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Network members used here, such as currentRequest and handleResponse, come from the parent class
 * chain rather than from this class.
 */
public class OrderStep4Activity extends SavedCartsActivity {

    /**
     * Static and shared: onCreate uses it as it is when already set, and decodes the saved JSON
     * only when it is null. handleLocationResponse edits its carriers in place, so later reads see
     * the refreshed prices and errors.
     */
    static AddressCore.SetAddressesResponse addressResponse;
    //controls
    private TextView hintLabel;
    private TextView readTermsLabel;
    private TextView staticTopLabel;
    private TextView staticBottomLabel;
    private LinearLayout carriersContainer;
    private CheckBox recyclableCheckBox;
    private CheckBox giftCheckBox;
    private TextView giftMessageLabel;
    private EditText giftMessageBox;
    private CheckBox termsCheckBox;
    private LinearLayout deliveryTimeContainer;
    private LinearLayout deliveryTimeInnerContainer;
    private Button advanceButton;


    /**
     * Keyed by id_carrier; selectCarrierButton walks it to uncheck every button except the chosen
     * one. If two carriers share an id, only the later button stays in the map.
     */
    private SparseArray<RadioButton> carrierRadioButtons = new SparseArray<>();
    /**
     * Keyed by option value; each entry is the glyph TextView of one delivery-time card, and
     * selectDeliveryTimeOption rewrites all of them on every pick.
     */
    private HashMap<String, TextView> deliveryOptionSymbols = new HashMap<>();
    /**
     * Keyed by carrier key so that a set_location reply, which names its carrier by key, can find
     * the card whose price label it must update.
     */
    private HashMap<String, View> carrierViews = new HashMap<>();

    /**
     * Stays null until a carrier radio is checked; the virtual-cart path never sets it.
     */
    private CarrierCore.Carrier selectedCarrier;
    /**
     * Reset to null each time the delivery-time list is rebuilt, so changing carrier forces a
     * fresh pick when a time is required.
     */
    private KfaDeliveryTime.Option selectedDeliveryTime;
    /**
     * Holds the carrier between launching the place picker and onActivityResult, because the
     * returned intent carries only the place.
     */
    private int pendingCarrierId = 0;

    /**
     * Saved in the cookie so that setupTermsCheckBox restores the checked state when the page
     * opens again.
     */
    private void onTermsCheckedChanged(CompoundButton buttonView, boolean value) {
        CookieCore.Cookie cookie = G.getCookie();
        cookie.user_preferences.checkedTOS = termsCheckBox.isChecked();
        cookie.write();
    }

    private void onReadTermsClicked(View view) {
        showTermsDialog();
    }

    private void onDeliveryTimeOptionClicked(TextView view, View ignored) {
        selectDeliveryTimeOption(view);
    }

    private void onGiftCheckedChanged(CompoundButton buttonView, boolean value) {
        updateGiftMessageVisibility();
    }

    private void onAdvanceClicked(View view) {
        submitCartSummary();
    }

    /**
     * onActivityResult matches request code 1. If Play services is missing or needs repair, only
     * the stack trace is printed and no picker opens, although pendingCarrierId has already been
     * overwritten.
     */
    private void startPlacePicker(int id_carrier) {
        //get the location
        pendingCarrierId = id_carrier;
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

        try {
            startActivityForResult(builder.build(this), 1);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The reply has two error levels, the outer hasError and data.hasError, and each is shown
     * through displayErrors. Only when both are clear is the response handed to
     * OrderStep45Activity through its static fields, with the carrier key, or null for a virtual
     * cart. A reply that fails to decode or has no data ends in operationFailed.
     */
    private void handleCartResponse(String response) {
        OrderCore.GetCartResponse cartResponse = ToolsCore.jsonDecode(response, OrderCore.GetCartResponse.class);
        if (cartResponse != null) {
            if (cartResponse.hasError) {
                ToolsCore.displayErrors(this, cartResponse.errors);
                return;
            } else {
                if (cartResponse.data != null) {
                    if (!cartResponse.data.hasError) {
                        OrderStep45Activity.cartResponse = cartResponse;
                        OrderStep45Activity.carrierKey = selectedCarrier == null ? null : selectedCarrier.key;
                        startActivity(new Intent(this, OrderStep45Activity.class));
                    } else {
                        ToolsCore.displayErrors(this, cartResponse.data.errors);
                    }
                    return;
                }
            }
        }
        ToolsCore.operationFailed();
    }

    /**
     * Uses the same two-level check as handleCartResponse; a clean reply is parked in
     * OrderStep5Activity.paymentMethods before that activity starts.
     */
    private void handlePaymentResponse(String response) {
        PaymentCore.GetPaymentMethodsResponse paymentResponse = ToolsCore.jsonDecode(response, PaymentCore.GetPaymentMethodsResponse.class);
        if (paymentResponse != null) {
            if (paymentResponse.hasError) {
                ToolsCore.displayErrors(this, paymentResponse.errors);
                return;
            } else {
                if (paymentResponse.data != null) {
                    if (!paymentResponse.data.hasError) {
                        OrderStep5Activity.paymentMethods = paymentResponse;
                        startActivity(new Intent(this, OrderStep5Activity.class));
                    } else {
                        ToolsCore.displayErrors(this, paymentResponse.data.errors);
                    }
                    return;
                }
            }
        }
        ToolsCore.operationFailed();
    }

    /**
     * Reads the fields set by bindViews, so it must run after it. A missing addressResponse closes
     * the activity at once instead of showing an empty page.
     */
    private void populatePage() {
        showTitle(getPageTitle());

        if (addressResponse == null) {
            ToolsCore.operationFailed();
            finish();
            return;
        }

        //set headers and footers

        setupStaticTexts();

        //build the delivery options
        int selectedCarrierId = 0;

        // For a virtual cart the carrier id becomes -1, so the delivery-time lookups below and
        // isDeliveryTimeRequired search their maps under -1.
        if (addressResponse.data.virtual_cart == 1) {
            //the cart only holds virtual products that don't need shipping.
            hintLabel.setText(Tr.trans("No carrier is needed for this order."));
            hintLabel.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_bg));
            hintLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_fg));
            carriersContainer.setVisibility(View.GONE);
            recyclableCheckBox.setVisibility(View.GONE);
            hideGiftOptions();
            selectedCarrierId = -1;
        } else {
            hintLabel.setVisibility(View.GONE);
            buildCarrierList();

            setupGiftOptions();

            // Read after buildCarrierList, because its automatic click selects a carrier
            // synchronously through the checked-change listener. The value is 0 when nothing is
            // selected.
            selectedCarrierId = selectedCarrier == null ? 0 : selectedCarrier.id_carrier;

        }

        // For an auto-selected carrier this rebuilds the same list that setSelectedCarrier already
        // built; clearDeliveryTimeOptions at its start keeps the two passes from stacking cards.
        buildDeliveryTimeOptions(selectedCarrierId);


        //setup the terms checkbox
        if (addressResponse.data.can_display_cgv == 1) {
            // When the terms are hidden, submitCartSummary also skips the terms check, since it
            // tests the same can_display_cgv flag.
            setupTermsCheckBox();
        } else {
            termsCheckBox.setVisibility(View.GONE);
            readTermsLabel.setVisibility(View.GONE);
        }


        advanceButton.setText(addressResponse.data.cart_advance_4);

        // The button is first styled as enabled, then updateAdvanceButton restyles it from the
        // carrier state.
        ViewStyler.styleButton(advanceButton, true);
        updateAdvanceButton();

        showAddButton(addressResponse.data);
    }

    /**
     * Each radio button sits in its own inflated card, so nothing groups them, and this loop is
     * what keeps at most one checked. Its setChecked(false) calls fire onCarrierCheckedChanged
     * with false, which that method ignores.
     */
    private void selectCarrierButton(RadioButton radioButton) {
        CarrierCore.Carrier carrier = (CarrierCore.Carrier) radioButton.getTag();

        //remove all selections
        for (int i = 0; i < carrierRadioButtons.size(); i++) {
            int key = carrierRadioButtons.keyAt(i);
            // get the button by the key.
            RadioButton button = carrierRadioButtons.get(key);

            if (key != carrier.id_carrier)
                button.setChecked(false);
        }


        setSelectedCarrier(carrier);
    }

    /**
     * Decodes the text once as a plain ResponseCore only to read the error flag and flag, then
     * hands the same text to a handler that decodes it into its specific type. Flag 2 means
     * payment methods are ready; any other value is treated as a cart summary.
     */
    private void handleSummaryResponse(String response) {
        ResponseCore getSummaryResponse = ToolsCore.jsonDecode(response, ResponseCore.class);
        if (getSummaryResponse == null) {
            ToolsCore.operationFailed();
            return;
        }

        if (getSummaryResponse.hasError) {
            ToolsCore.displayErrors(this, getSummaryResponse.errors);
            return;
        }

        if (getSummaryResponse.flag == 2) {
            handlePaymentResponse(response);
        } else {
            handleCartResponse(response);
        }
    }

    /**
     * Uses only the first carrier of the reply. Its error, prices and details are copied by key
     * onto the matching carrier in addressResponse, so a later submit sees the new error. On
     * screen only the price label changes, and the radio text keeps the old details. An empty
     * carrier list counts as a failure.
     */
    private void handleLocationResponse(String response) {
        AddressCore.SetAddressesResponse refreshResponse = ToolsCore.jsonDecode(response, AddressCore.SetAddressesResponse.class);
        if (refreshResponse != null) {
            if (refreshResponse.hasError) {
                ToolsCore.displayErrors(this, refreshResponse.errors);
                return;
            }

            if (refreshResponse.data != null) {
                if (refreshResponse.data.carriers != null && refreshResponse.data.carriers.size() != 0) {
                    if (!refreshResponse.data.hasError) {
                        //we must read necessary data and change the response that we got before.
                        CarrierCore.Carrier changedCarrier = refreshResponse.data.carriers.get(0);

                        for (CarrierCore.Carrier oldCarrier : addressResponse.data.carriers) {
                            if (oldCarrier.key.equals(changedCarrier.key)) {
                                oldCarrier.error = changedCarrier.error;
                                oldCarrier.shipping_display = changedCarrier.shipping_display;
                                oldCarrier.total_shipping_display = changedCarrier.total_shipping_display;
                                oldCarrier.details = changedCarrier.details;
                                break;
                            }
                        }

                        //update UI

                        String carrierPrice = ToolsCore.isNullOrEmpty(changedCarrier.shipping_display) ? changedCarrier.total_shipping_display : changedCarrier.shipping_display;

                        // Uses the same fallback as buildCarrierList: shipping_display when it has
                        // text, otherwise total_shipping_display. If no card is found for the key,
                        // the label update is skipped silently.
                        View carrierView = carrierViews.get(changedCarrier.key);
                        if (carrierView != null) {

                            ((TextView) carrierView.findViewById(R.id.carrierLabelPrice)).setText(carrierPrice);
                        }

                    } else {
                        ToolsCore.displayErrors(this, refreshResponse.data.errors);
                    }

                    return;
                }
            }
        }
        ToolsCore.operationFailed();
    }

    /**
     * Also hides the container; buildDeliveryTimeOptions shows it again only when it has something
     * to display.
     */
    private void clearDeliveryTimeOptions() {
        selectedDeliveryTime = null;

        deliveryTimeContainer.setVisibility(View.GONE);
        deliveryTimeInnerContainer.removeAllViews();
    }

    /**
     * The coordinates are sent as decimal strings from String.valueOf, and the reply comes back
     * through handleResponse under the set_location action.
     */
    private void saveLocation(int id_carrier, double lat, double lng) {
        //send the location to the server
        HashMap<String, String> params = new HashMap<>();
        params.put("id_carrier", String.valueOf(id_carrier));
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));

        currentRequest = WebServiceClient.requestWithProgress(this, "set_location", params);

    }

    /**
     * Rebuilds the delivery-time cards for the new carrier, which also clears any earlier time
     * pick.
     */
    private void setSelectedCarrier(CarrierCore.Carrier carrier) {
        selectedCarrier = carrier;
        buildDeliveryTimeOptions(carrier.id_carrier);
        updateAdvanceButton();
    }

    /**
     * Enabled means a virtual cart or a chosen carrier. This changes only the style: the click
     * listener stays attached, and submitCartSummary runs its own checks.
     */
    private void updateAdvanceButton() {
        boolean advanceButtonEnabled = addressResponse.data.virtual_cart != 0 || selectedCarrier != null;

        ViewStyler.styleButton(advanceButton, advanceButtonEnabled);
    }

    /**
     * Inflates one card per carrier in server order and records each radio button and card for
     * later lookup.
     */
    private void buildCarrierList() {

        if (addressResponse.data.display_choose_carrier_heading == 1) {
            TextView txtChooseCarrier = carriersContainer.findViewById(R.id.orderStep4ChooseCarrierTextView);
            UiHelper.setHeadingText(txtChooseCarrier, Tr.trans("Choose a shipping method:"));
            txtChooseCarrier.setVisibility(View.VISIBLE);
        }

        RadioButton radioButton = null;

        // With exactly one carrier, that carrier is chosen even if its is_selected is 0. With
        // several carriers flagged is_selected, radioButton is overwritten each time, so the last
        // flagged one wins.
        boolean select_first_carrier = addressResponse.data.carriers.size() == 1;

        for (CarrierCore.Carrier carrier : addressResponse.data.carriers) {
            CardView carrierLayout = (CardView) this.getLayoutInflater().inflate(R.layout.carrier, carriersContainer, false);
            ViewStyler.styleCard(carrierLayout);
            ViewStyler.styleSeparator(carrierLayout.findViewById(R.id.carrierSeparator));

            TextView carrierName = carrierLayout.findViewById(R.id.carrierLabelName);
            UiHelper.setTextWithDefaultColor(carrierName, carrier.name);
            carrierName.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            carrierName.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.heading_fg));

            RadioButton btnRadio = carrierLayout.findViewById(R.id.carrierRadioButton);
            if (select_first_carrier || carrier.is_selected == 1)
                radioButton = btnRadio;

            btnRadio.setText(carrier.details);
            btnRadio.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
            btnRadio.setTag(carrier);
            carrierRadioButtons.put(carrier.id_carrier, btnRadio);
            btnRadio.setOnCheckedChangeListener(this::onCarrierCheckedChanged);
            // A tap anywhere on the card clicks the radio. The card's own click sound is turned
            // off so that only the radio's performClick plays one.
            carrierLayout.setOnClickListener((v) -> clickRadioButton(btnRadio, v));

            carrierLayout.setSoundEffectsEnabled(false);

            carriersContainer.addView(carrierLayout);

            TextView carrierLabelPrice = carrierLayout.findViewById(R.id.carrierLabelPrice);
            carrierLabelPrice.setText(ToolsCore.isNullOrEmpty(carrier.shipping_display) ? carrier.total_shipping_display : carrier.shipping_display);
            UiHelper.applyDefaultTextColor(carrierLabelPrice);

            ImageView carrierImageView = carrierLayout.findViewById(R.id.carrierImageView);
            if (!ToolsCore.isNullOrEmpty(carrier.img)) {
                CartImageLoader.loadImageWithPlaceholderAndError(this, carrier.img, carrierImageView, R.mipmap.default_carrier_icon, R.mipmap.default_carrier_icon);
            } else {
                carrierImageView.setImageResource(R.mipmap.default_carrier_icon);
            }

            CustomButton carrierButtonPickLocation = carrierLayout.findViewById(R.id.carrierButtonPickLocation);

            // Only carriers flagged need_location get a visible button, which opens the place
            // picker for that carrier id.
            if (carrier.need_location == 1) {
                carrierButtonPickLocation.setText(carrier.pick_location_text);
                UiHelper.styleCustomButton(carrierButtonPickLocation, true);
                carrierButtonPickLocation.setOnClickListener((v) -> onPickLocationClicked(carrier, v));
                carrierButtonPickLocation.setVisibility(View.VISIBLE);
            } else
                carrierButtonPickLocation.setVisibility(View.GONE);


            carrierViews.put(carrier.key, carrierLayout);
        }

        // Clicked after the loop so that every radio is already in carrierRadioButtons when
        // selectCarrierButton unchecks the rest.
        if (radioButton != null) {
            radioButton.performClick();
        }
    }

    private void setupTermsCheckBox() {
        termsCheckBox.setText(Tr.trans("I agree to the terms of service and will adhere to them unconditionally."));
        termsCheckBox.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
        termsCheckBox.setChecked(G.getCookie().user_preferences.checkedTOS);
        // The listener is attached after setChecked, so restoring the saved value does not write
        // the cookie again.
        termsCheckBox.setOnCheckedChangeListener(this::onTermsCheckedChanged);

        SpannableString linkText = new SpannableString(Tr.trans("(Read the Terms of Service)"));
        // Underlines the whole string, from index 0 to its length, with no span flags.
        linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);

        readTermsLabel.setText(linkText);

        readTermsLabel.setOnClickListener(this::onReadTermsClicked);
    }

    /**
     * Clears the old cards, then looks up this carrier's options by id. If there are none, it
     * shows a text instead: the required warning when isDeliveryTimeRequired says so, otherwise
     * the approximate time, or nothing at all, in which case the section stays hidden. Otherwise
     * it builds one card per option and selects an eligible one.
     */
    private void buildDeliveryTimeOptions(int id_carrier) {
        //clear the previous options
        clearDeliveryTimeOptions();

        //get the options
        KfaDeliveryTime.Data deliveryTimeInfo = addressResponse.data.delivery_time;
        if (deliveryTimeInfo == null)
            return;

        ArrayList<KfaDeliveryTime.Option> options = null;

        if (deliveryTimeInfo.options != null) {
            if (deliveryTimeInfo.options.containsKey(id_carrier)) {
                options = deliveryTimeInfo.options.get(id_carrier);
            }
        }

        TextView txtMessage = deliveryTimeContainer.findViewById(R.id.orderStep4DeliveryTimeMessageTextView);

        if ((options == null) || (options.size() == 0)) {
            String labelText;
            String bgColor;

            //there is no delivery time for this carrier. Display the reason.
            if (isDeliveryTimeRequired(id_carrier)) {

                labelText = addressResponse.data.delivery_time.translate(KfaDeliveryTime.NO_DELIVERY_TIME);
                txtMessage.setTextColor(ToolsCore.fromHtml(addressResponse.data.delivery_time.required_fg));
                bgColor = addressResponse.data.delivery_time.required_bg;
            } else {

                labelText = getApproximateDeliveryTime(id_carrier);
                if (labelText == null)
                    return;

                txtMessage.setTextColor(ToolsCore.fromHtml(addressResponse.data.delivery_time.approximate_fg));
                bgColor = addressResponse.data.delivery_time.approximate_bg;
            }

            txtMessage.setText(labelText);
            txtMessage.setBackground(UiHelper.createDefaultCornerBackground(bgColor));
            txtMessage.setVisibility(View.VISIBLE);

            deliveryTimeContainer.setVisibility(View.VISIBLE);
            return;
        }

        txtMessage.setVisibility(View.GONE);


        //if only one carrier has delivery time options, its enabled option is selected automatically.
        boolean selectSingleOption = addressResponse.data.delivery_time.options.size() == 1;

        // Holds the card to select after the loop. When the options map holds one carrier, every
        // enabled option qualifies, so the last enabled one wins; for example, three enabled
        // options select the third. Otherwise the last enabled option flagged selected wins.
        TextView selected_symbol = null;

        boolean use_compact_layout = addressResponse.data.delivery_time.use_compact_layout == 1;

        for (KfaDeliveryTime.Option option : options) {
            CardView optionCard = (CardView) this.getLayoutInflater().inflate(use_compact_layout ? R.layout.delivery_time_option_compact : R.layout.delivery_time_option, deliveryTimeInnerContainer, false);

            TextView txtSymbol = optionCard.findViewById(R.id.deliveryTimeOptionSymbol);
            // The first glyph marks a selected option and the second an unselected one, the same
            // pair that selectDeliveryTimeOption writes.
            txtSymbol.setText(option.selected == 1 ? "\uf192" : "\uf10c");
            txtSymbol.setTag(option);

            TextView txtTime = optionCard.findViewById(R.id.deliveryTimeOptionTime);
            txtTime.setText(option.time_display);

            TextView txtDate = optionCard.findViewById(R.id.deliveryTimeOptionDate);
            txtDate.setText(option.date_display);

            TextView txtDesc = optionCard.findViewById(R.id.deliveryTimeOptionDescription);
            if (ToolsCore.isNullOrEmpty(option.description))
                txtDesc.setVisibility(View.GONE);
            else
                txtDesc.setText(option.description);


            String fg;
            String bg;

            // A disabled card gets no click listener and is never auto-selected, yet its glyph is
            // still registered below. If the server flags it selected, it shows the selected glyph
            // while selectedDeliveryTime stays null.
            if (option.disabled == 1) {
                //disable this option
                fg = addressResponse.data.delivery_time.disabled_fg;
                bg = addressResponse.data.delivery_time.disabled_bg;

                optionCard.setEnabled(false);
            } else {
                //add the functionality to select this option

                fg = addressResponse.data.delivery_time.fg;
                bg = addressResponse.data.delivery_time.bg;

                optionCard.setOnClickListener((v) -> onDeliveryTimeOptionClicked(txtSymbol, v));

                if (selectSingleOption || option.selected == 1) {
                    selected_symbol = txtSymbol;
                }
            }

            ViewStyler.applyOptionColors(optionCard, fg, bg);

            txtSymbol.setTextColor(ToolsCore.fromHtml(fg));
            txtTime.setTextColor(ToolsCore.fromHtml(fg));
            txtDate.setTextColor(ToolsCore.fromHtml(fg));
            txtDesc.setTextColor(ToolsCore.fromHtml(fg));


            deliveryOptionSymbols.put(option.value, txtSymbol);

            deliveryTimeInnerContainer.addView(optionCard);
        }

        // Without this call selectedDeliveryTime stays null from clearDeliveryTimeOptions, even if
        // some card shows the selected glyph.
        if (selected_symbol != null) {
            selectDeliveryTimeOption(selected_symbol);
        }

        deliveryTimeContainer.setVisibility(View.VISIBLE);
    }

    private void setupGiftOptions() {
        //recyclable package

        if (addressResponse.data.recyclable_pack_allowed == 1) {
            // Initialised from the server flags. Hidden controls are left out of the submitted
            // parameters.
            recyclableCheckBox.setText(Tr.trans("I would like to receive my order in recycled packaging."));
            recyclableCheckBox.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
            recyclableCheckBox.setChecked(addressResponse.data.recyclable == 1);
        } else {
            recyclableCheckBox.setVisibility(View.GONE);
        }

        //gift wrapping

        if (addressResponse.data.gift_allowed == 1) {

            // The gift price, when present, is appended after a space, so the translated sentence
            // is followed by the display price.
            String giftCheckBoxText = Tr.trans("I would like my order to be gift wrapped.");
            if (!ToolsCore.isNullOrEmpty(addressResponse.data.gift_price_display))
                giftCheckBoxText += " " + addressResponse.data.gift_price_display;

            giftCheckBox.setText(giftCheckBoxText);
            giftCheckBox.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
            giftCheckBox.setChecked(addressResponse.data.gift == 1);
            // Run once before the listener is attached, so the note field matches the initial gift
            // flag; after that the listener keeps it in sync.
            updateGiftMessageVisibility();
            giftCheckBox.setOnCheckedChangeListener(this::onGiftCheckedChanged);

            UiHelper.setTextWithDefaultColor(giftMessageLabel, Tr.trans("If you'd like, you can add a note to the gift:"));
            giftMessageBox.setText(addressResponse.data.gift_message);
        } else {
            hideGiftOptions();
        }
    }

    private void setSelectedDeliveryTime(KfaDeliveryTime.Option option) {
        selectedDeliveryTime = option;
    }

    /**
     * Compares by option value rather than by view, so every glyph whose value matches is filled
     * and all others are emptied. The advance button is then restyled.
     */
    private void selectDeliveryTimeOption(TextView view) {
        KfaDeliveryTime.Option option = (KfaDeliveryTime.Option) view.getTag();

        for (Map.Entry<String, TextView> entry : deliveryOptionSymbols.entrySet()) {
            boolean isSelected = entry.getKey().equals(option.value);

            entry.getValue().setText(isSelected ? "\uf192" : "\uf10c");
        }

        setSelectedDeliveryTime(option);
        updateAdvanceButton();
    }

    private void showTermsDialog() {
        Spanned termsHtml;

        // FROM_HTML_MODE_LEGACY exists from API 24 on; older versions use the single-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termsHtml = Html.fromHtml(addressResponse.data.cgv_display, Html.FROM_HTML_MODE_LEGACY);
        } else {
            termsHtml = Html.fromHtml(addressResponse.data.cgv_display);
        }

        ToolsCore.showDialogOk(this, termsHtml);

    }

    // Setup static labels located above and below main page content.
    private void setupStaticTexts() {
        // Blank or whitespace-only text hides the label instead of leaving an empty gap.
        if (ToolsCore.isNullOrWhiteSpace(addressResponse.data.static_top_4))
            staticTopLabel.setVisibility(View.GONE);
        else
            UiHelper.setHtmlContent(this, staticTopLabel, addressResponse.data.static_top_4);

        if (ToolsCore.isNullOrWhiteSpace(addressResponse.data.static_bottom_4))
            staticBottomLabel.setVisibility(View.GONE);
        else
            UiHelper.setHtmlContent(this, staticBottomLabel, addressResponse.data.static_bottom_4);
    }

    /**
     * Returns null when the delivery-time data, its approximate map or this carrier's entry is
     * missing; buildDeliveryTimeOptions then leaves the section hidden.
     */
    private String getApproximateDeliveryTime(int id_carrier) {
        String result = null;

        if (addressResponse.data.delivery_time != null) {
            if (addressResponse.data.delivery_time.approximate != null) {
                if (addressResponse.data.delivery_time.approximate.containsKey(id_carrier)) {
                    result = addressResponse.data.delivery_time.approximate.get(id_carrier);
                }
            }
        }
        return result;
    }

    /**
     * Checks each level for null because onCreate calls it for the page header before populatePage
     * checks addressResponse. Falls back to the translated "Shipping".
     */
    private String getPageTitle() {
        if ((addressResponse != null) && (addressResponse.data != null) && (!ToolsCore.isNullOrEmpty(addressResponse.data.title_4))) {
            return addressResponse.data.title_4;
        }

        return Tr.trans("Shipping");
    }

    private void updateGiftMessageVisibility() {
        // The note is visible only while the gift box is checked, and that visibility also decides
        // whether gift_message is sent.
        int visibility = !giftCheckBox.isChecked() ? View.GONE : View.VISIBLE;

        giftMessageLabel.setVisibility(visibility);
        giftMessageBox.setVisibility(visibility);
    }

    /**
     * Runs its checks in order and stops at the first failure: terms accepted, a delivery time
     * chosen when the carrier requires one, and no error on the chosen carrier. Only then are the
     * parameters built and posted.
     */
    private void submitCartSummary() {
        if (addressResponse.data.can_display_cgv == 1 && !termsCheckBox.isChecked()) {
            ToolsCore.displayWarning(addressResponse.data.cgv_warning);
            return;
        }

        // Uses -1 for a virtual cart or when no carrier is chosen, the same id populatePage uses
        // for virtual carts; for example, a virtual cart is checked against required[-1].
        int id_carrier = (addressResponse.data.virtual_cart == 0 && selectedCarrier != null) ? selectedCarrier.id_carrier : -1;

        KfaDeliveryTime.Data delivery_time = addressResponse.data.delivery_time;
        if (delivery_time != null && isDeliveryTimeRequired(id_carrier) && selectedDeliveryTime == null) {
            ToolsCore.displayWarning(addressResponse.data.delivery_time.warning);
            return;
        }

        //submit the required data
        HashMap<String, String> params = new HashMap<>();
        params.put("back_to_app_action", G.appId);

        if (selectedCarrier != null) {
            // The error may come from the server's first reply or from a later set_location
            // refresh.
            if (!ToolsCore.isNullOrEmpty(selectedCarrier.error)) {
                //this delivery option is not applicable.
                //tell the user why?
                ToolsCore.displayWarning(selectedCarrier.error);
                return;
            }

            params.put("delivery_option", selectedCarrier.key);
        }

        if (selectedDeliveryTime != null) {
            params.put("selected_delivery_time_value", selectedDeliveryTime.value);
            params.put("selected_delivery_time_start", selectedDeliveryTime.date_start);
            params.put("selected_delivery_time_end", selectedDeliveryTime.date_end);
        }

        // Visibility stands for whether the server offers the option, so hidden controls send no
        // value.
        if (recyclableCheckBox.getVisibility() == View.VISIBLE) {
            params.put("recyclable", recyclableCheckBox.isChecked() ? "1" : "0");
        }

        if (giftCheckBox.getVisibility() == View.VISIBLE) {
            params.put("gift", giftCheckBox.isChecked() ? "1" : "0");
        }

        if (giftMessageBox.getVisibility() == View.VISIBLE) {
            params.put("gift_message", giftMessageBox.getText().toString());
        }


        currentRequest = WebServiceClient.requestWithProgress(this, "get_cart_summary", params);
    }

    /**
     * Looks up the carrier id in the required map, whose values are Bytes; a missing map, a
     * missing key or a null value all give false. For example, with required holding 5 mapped to
     * 1, carrier 5 gives true, and carrier 7 or -1 gives false.
     */
    private boolean isDeliveryTimeRequired(int id_carrier) {
        boolean result = false;

        if (addressResponse.data.delivery_time != null) {
            if (addressResponse.data.delivery_time.required != null) {
                Byte isRequired = null;

                if (addressResponse.data.delivery_time.required.containsKey(id_carrier)) {
                    isRequired = addressResponse.data.delivery_time.required.get(id_carrier);
                }

                if (isRequired != null) {
                    result = isRequired == 1;
                }
            }
        }

        return result;
    }

    private void hideGiftOptions() {
        giftCheckBox.setVisibility(View.GONE);
        giftMessageLabel.setVisibility(View.GONE);
        giftMessageBox.setVisibility(View.GONE);
    }

    /**
     * Runs during bindViews, so the container starts hidden. The heading is set here once rather
     * than on each rebuild, since a rebuild removes only the inner container's views.
     */
    private void bindDeliveryTimeViews() {
        deliveryTimeContainer = findViewById(R.id.orderStep4DeliveryTimeOptionsContainer);
        deliveryTimeInnerContainer = deliveryTimeContainer.findViewById(R.id.orderStep4DeliveryTimeOptionsInnerContainer);

        clearDeliveryTimeOptions();

        //set the layout:
        if (addressResponse == null || addressResponse.data.delivery_time == null)
            return;

        TextView txtDeliveryTimeHeading = deliveryTimeContainer.findViewById(R.id.orderStep4DeliveryTimeHeadingTextView);

        // display_heading 0 hides the heading; any other value shows the translated text.
        if (addressResponse.data.delivery_time.display_heading == 0)
            txtDeliveryTimeHeading.setVisibility(View.GONE);
        else {
            UiHelper.setHeadingText(txtDeliveryTimeHeading, addressResponse.data.delivery_time.translate(KfaDeliveryTime.CHOOSE_DELIVERY_TIME));
            txtDeliveryTimeHeading.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        hintLabel = findViewById(R.id.orderStep4LabelHint);
        readTermsLabel = findViewById(R.id.orderStep4LabelReadTos);
        staticTopLabel = findViewById(R.id.orderStep4LabelStaticTop4);
        staticBottomLabel = findViewById(R.id.orderStep4LabelStaticBottom4);
        carriersContainer = findViewById(R.id.orderStep4CarriersContainer);

        bindDeliveryTimeViews();

        recyclableCheckBox = findViewById(R.id.orderStep4CheckBoxRecyclable);
        giftCheckBox = findViewById(R.id.orderStep4CheckBoxGift);
        giftMessageLabel = findViewById(R.id.orderStep4LabelGiftMessageLabel);
        giftMessageBox = findViewById(R.id.orderStep4TextBoxGiftMessage);
        termsCheckBox = findViewById(R.id.orderStep4CheckBoxCgv);
        advanceButton = findViewById(R.id.orderStep4ButtonAdvance);
        advanceButton.setOnClickListener(this::onAdvanceClicked);

        // The font is applied only to the three checkboxes.
        Typeface tf = UiHelper.getIranSansFont(this);

        recyclableCheckBox.setTypeface(tf);
        giftCheckBox.setTypeface(tf);
        termsCheckBox.setTypeface(tf);

    }

    /**
     * Only checking events act. Uncheck events, including those from selectCarrierButton, are
     * dropped so that the unchecking loop does not recurse.
     */
    private void onCarrierCheckedChanged(CompoundButton view, boolean value) {
        if (value)
            selectCarrierButton((RadioButton) view);
    }

    /**
     * Static because it needs nothing from the activity; the card's view argument is unused.
     */
    private static void clickRadioButton(RadioButton btnRadio, View v) {
        btnRadio.performClick();
    }

    private void onPickLocationClicked(CarrierCore.Carrier carrier, View view) {
        startPlacePicker(carrier.id_carrier);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the place-picker request is handled, and a cancelled picker sends nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(this, data);

                saveLocation(pendingCarrierId, place.getLatLng().latitude, place.getLatLng().longitude);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiHelper.applyRtlLocale(this);

        // Custom apps get their own layout and a themed page header; the standard layout gets no
        // header here.
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_order_step_4_custom);
            setPageHeader(ThemedActivity.PageType.Other, getPageTitle(), "order_step_4");
        } else
            setContentView(R.layout.activity_order_step_4);

        if (savedInstanceState != null) {

            // Decoding only when the static field is null keeps a response still in memory,
            // including its location patches, over the saved copy.
            if (addressResponse == null)
                addressResponse = ToolsCore.jsonDecode(savedInstanceState.getString("response"), AddressCore.SetAddressesResponse.class);
        }

        bindViews();
        // bindViews must run first, since populatePage writes into the bound views.
        populatePage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as JSON so that onCreate can rebuild the response when the activity is recreated
        // with the static field empty.
        outState.putString("response", ToolsCore.jsonEncode(addressResponse));
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String responseText) {
        // When the parent rejects the reply, nothing here runs and false is passed on.
        if (!super.handleResponse(success, requestId, action, responseText))
            return false;

        // Unknown actions fall through and still return true.
        switch (action) {
            case "get_cart_summary":
                handleSummaryResponse(responseText);
                break;
            case "set_location":
                handleLocationResponse(responseText);
                break;
        }

        return true;
    }
}
