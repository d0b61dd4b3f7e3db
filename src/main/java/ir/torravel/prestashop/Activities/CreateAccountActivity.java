/*
 * Shows a registration form whose sections and fields are switched on or off by two server
 * responses held in static fields, then posts the entered data as a register_customer request.
 * onCreate picks a layout and binds the views. setupScreen then either fills the form or closes
 * the screen if either response is missing. The country, state and city spinners are chained: a
 * country choice rebuilds the state list and toggles the city, zip and tax fields, and a state
 * choice rebuilds the city list. The getSelected helpers map spinner positions back into the
 * response lists, and handleRegisterResponse stores the new login in the cookie and closes with
 * RESULT_OK.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jamedad.R;

import app.ui.BaseActivity;
import app.ui.HomeLayoutBuilder;
import app.ui.WebServiceClient;

import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;
import ir.torravel.prestashop.PrestaShopClasses.CustomerCore;

import java.util.HashMap;

public class CreateAccountActivity extends BaseActivity {

    /**
     * Supplies the email, the mobile and the identity type that decide which contact fields are
     * shown and sent; it must hold a response before the activity starts, or setupScreen closes
     * the screen.
     */
    static CustomerCore.SendVerificationCodeResponse verificationResponse;
    /**
     * Supplies every flag, gender list and country list the form reads; it must be non-null before
     * the activity starts, or setupScreen closes the screen.
     */
    static CustomerCore.SendVerificationCodeResponse formDataResponse;

    /**
     * Loaded in onCreate before setupScreen runs, and applied only to the newsletter and optin
     * check boxes.
     */
    private Typeface typeface = null;

    private TextView identityHeading, titleLabel, firstNameLabel, lastNameLabel, passwordLabel, confirmLabel;
    private EditText firstNameBox, lastNameBox, passwordBox, confirmBox;
    private CheckBox newsletterCheck, optinCheck;
    private Spinner genderSpinner, countrySpinner, stateSpinner, citySpinner;
    private View genderContainer, countryContainer, stateContainer, cityContainer;

    private LinearLayout addressContainer;
    private TextView addressHeading, address1Label, postCodeLabel, countryLabel, stateLabel, cityLabel,
            phoneLabel, mobilePhoneLabel, otherLabel, aliasLabel;
    private EditText address1Box, postCodeBox, cityBox, phoneBox, mobilePhoneBox,
            otherBox, aliasBox;

    private LinearLayout taxContainer;
    private TextView taxHeading, dniLabel;
    private EditText dniBox;

    private TextView sponsorCodeLabel;
    private EditText sponsorCodeBox;

    /**
     * setContentView must come before bindViews, because every findViewById there needs an
     * inflated layout; only the custom-app layout gets the page header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);

        HomeLayoutBuilder.styleToolbar(this);

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_create_account_custom);
            applyPageHeader(ThemedActivity.PageType.Other, Tr.trans("Register"));
        } else {
            setContentView(R.layout.activity_create_account);
        }

        typeface = HomeLayoutBuilder.getIranSansFont(this);

        bindViews();
        setupScreen();
    }

    /**
     * Looks up every form view once into fields and wires the register button; it must run before
     * setupScreen, which only labels and toggles these fields.
     */
    private void bindViews() {

        final View labelFirstName = findViewById(R.id.addressLabelFirstName),
                boxFirstName = findViewById(R.id.addressTextBoxFirstName),
                labelLastName = findViewById(R.id.addressLabelLastName),
                boxLastName = findViewById(R.id.addressTextBoxLastName);
        // The address block's own name fields are hidden because submitRegistration reads first
        // and last name only from the identity boxes.
        labelFirstName.setVisibility(View.GONE);
        boxFirstName.setVisibility(View.GONE);
        labelLastName.setVisibility(View.GONE);
        boxLastName.setVisibility(View.GONE);

        identityHeading = findViewById(R.id.identityLabelHeading);
        titleLabel= findViewById(R.id.identityLabelTitle);
        genderContainer= findViewById(R.id.identitySpinnerGenderContainer);
        genderSpinner = findViewById(R.id.identitySpinnerGender);
        firstNameLabel= findViewById(R.id.identityLabelFirstName);
        firstNameBox = findViewById(R.id.identityTextBoxFirstName);
        lastNameLabel= findViewById(R.id.identityLabelLastName);
        lastNameBox = findViewById(R.id.identityTextBoxLastName);
        passwordLabel= findViewById(R.id.identityLabelPassword);
        passwordBox = findViewById(R.id.identityTextBoxPassword);
        confirmLabel= findViewById(R.id.identityLabelConfirm);
        confirmBox = findViewById(R.id.identityTextBoxConfirm);
        newsletterCheck = findViewById(R.id.identityCheckBoxNewsletter);
        optinCheck = findViewById(R.id.identityCheckBoxOptin);

        addressContainer= findViewById(R.id.createAccountAddressContainer);
        addressHeading= findViewById(R.id.addressLabelHeading);
        address1Label= findViewById(R.id.addressLabelAddress1);
        address1Box = findViewById(R.id.addressTextBoxAddress1);
        postCodeLabel= findViewById(R.id.addressLabelPostCode);
        postCodeBox= findViewById(R.id.addressTextBoxPostCode);
        countryLabel= findViewById(R.id.addressLabelCountry);
        countrySpinner = findViewById(R.id.addressSpinnerCountry);
        countryContainer= findViewById(R.id.addressSpinnerCountryContainer);
        stateLabel= findViewById(R.id.addressLabelState);
        stateSpinner = findViewById(R.id.addressSpinnerState);
        stateContainer= findViewById(R.id.addressSpinnerStateContainer);
        cityLabel= findViewById(R.id.addressLabelCity);
        cityBox = findViewById(R.id.addressTextBoxCity);
        citySpinner = findViewById(R.id.addressSpinnerCity);
        cityContainer= findViewById(R.id.addressSpinnerCityContainer);
        phoneLabel= findViewById(R.id.addressLabelPhone);
        phoneBox= findViewById(R.id.addressTextBoxPhone);
        mobilePhoneLabel= findViewById(R.id.addressLabelPhoneMobile);
        mobilePhoneBox= findViewById(R.id.addressTextBoxPhoneMobile);
        otherLabel= findViewById(R.id.addressLabelOther);
        otherBox= findViewById(R.id.addressTextBoxOther);
        aliasLabel= findViewById(R.id.addressLabelAlias);
        aliasBox = findViewById(R.id.addressTextBoxAlias);

        taxContainer= findViewById(R.id.taxContainer);
        taxHeading= findViewById(R.id.taxLabelHeading);
        dniLabel= findViewById(R.id.taxLabelDni);
        dniBox = findViewById(R.id.taxTextBoxDni);

        sponsorCodeLabel= findViewById(R.id.referralLabelSponsorCode);
        sponsorCodeBox = findViewById(R.id.referralTextBoxSponsorCode);

        final Button advanceButton = findViewById(R.id.createAccountButtonAdvance);
        advanceButton.setText(Tr.trans("Register"));
        // Each tap runs submitRegistration, which checks the passwords and builds the request.
        advanceButton.setOnClickListener(this::onAdvanceClick);
        ViewStyler.styleButton(advanceButton, true);
        address1Box.setHint(Tr.trans("Street name, number"));
        phoneBox.setHint(Tr.trans("02100000000"));
        mobilePhoneBox.setHint(Tr.trans("09120000000"));
    }

    private void onAdvanceClick(View v) {
        submitRegistration();
    }

    /**
     * The guard comes first because every later step dereferences both responses. With
     * register_address equal to 1 the country spinner is filled before the labels; otherwise the
     * address and tax blocks are hidden and only the identity fields remain.
     */
    private void setupScreen() {
        if (verificationResponse == null || formDataResponse == null) {
            ToolsCore.operationFailed();
            finish();
            return;
        }

        if (formDataResponse.data.register_address == 1) {
            setupCountrySpinner();
            setupFormLabels(true);
        } else {
            addressContainer.setVisibility(View.GONE);
            taxContainer.setVisibility(View.GONE);
            setupFormLabels(false);
        }

        // The alias gets a default even when its field is hidden; it is sent only when
        // register_address and need_alias are both 1.
        aliasBox.setText(Tr.trans("My address"));
    }

    /**
     * Adds the countries in response order and preselects the one whose id equals
     * id_country_default. For example, ids 5, 9, 12 with a default of 9 give index 1. With no
     * match the index stays 0, and if an id repeats, the last match wins.
     */
    private void setupCountrySpinner() {
        if (formDataResponse.data.countries != null) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                    R.layout.simple_spinner_dropdown_item);
            dataAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
            int defaultIndex = 0;
            for (int i = 0; i < formDataResponse.data.countries.size(); i++) {
                AddressCore.Country country = formDataResponse.data.countries.get(i);
                dataAdapter.add(country.name);
                if (country.id_country == formDataResponse.data.id_country_default)
                    defaultIndex = i;
            }

            countrySpinner.setAdapter(dataAdapter);
            countrySpinner.setSelection(defaultIndex);
            // This direct call is the only refresh when there is exactly one country, because the
            // listener below is attached only in the other case.
            refreshAddressFields();

            // A single country needs no choice, so its picker is hidden but stays at index 0,
            // which getSelectedCountry still reads. An empty list falls into the else branch and
            // leaves getSelectedCountry returning null.
            if (formDataResponse.data.countries.size() == 1) {
                countryLabel.setVisibility(View.GONE);
                countryContainer.setVisibility(View.GONE);
            } else {
                countrySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int pos, long id) {
                        refreshAddressFields();
                    }

                    @Override
                    public void onNothingSelected(android.widget.AdapterView<?> parent) {
                        refreshAddressFields();
                    }
                });
            }
        }
        // This is attached even when countries is null. Each state change, or loss of selection,
        // rebuilds the city list from the state now selected.
        stateSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int pos, long id) {
                updateCitySpinner();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                updateCitySpinner();
            }
        });
    }

    /**
     * Sets the label texts and hides each optional field whose flag in formDataResponse turns it
     * off. registerAddress gates only the address labels; the country-dependent fields are toggled
     * in refreshAddressFields.
     */
    private void setupFormLabels(boolean registerAddress) {
        HomeLayoutBuilder.setHeadingText(identityHeading, Tr.trans("Your personal information"));

        // A null or empty gender list hides the title row, and getSelectedGender then returns
        // null, so no id_gender is sent.
        if (formDataResponse.data.genders != null && formDataResponse.data.genders.size() > 0) {
            HomeLayoutBuilder.setTextWithDefaultColor(titleLabel, Tr.trans("Title"));
            fillGenderSpinner();
        } else {
            titleLabel.setVisibility(View.GONE);
            genderContainer.setVisibility(View.GONE);
        }

        HomeLayoutBuilder.setTextWithDefaultColor(firstNameLabel, Tr.trans("First name"));
        HomeLayoutBuilder.setTextWithDefaultColor(lastNameLabel, Tr.trans("Last name"));

        HomeLayoutBuilder.setTextWithDefaultColor(passwordLabel, Tr.trans("Password"));
        // With confirmation skipped, the confirm pair is hidden and removing the transformation
        // method shows the password as plain text; submitRegistration skips the equality check
        // under the same flag.
        if (formDataResponse.data.ignore_password_confirmation == 1) {
            confirmLabel.setVisibility(View.GONE);
            confirmBox.setVisibility(View.GONE);
            passwordBox.setTransformationMethod(null);
        } else
            HomeLayoutBuilder.setTextWithDefaultColor(confirmLabel, Tr.trans("Confirmation"));

        // The mobile phone field is only asked for when the identity does not already carry a mobile number
        int idType = verificationResponse.data.getIdentityType();
        if (idType == 1 || idType == 2) {
            mobilePhoneLabel.setVisibility(View.GONE);
            mobilePhoneBox.setVisibility(View.GONE);
        } else
            HomeLayoutBuilder.setTextWithDefaultColor(mobilePhoneLabel, Tr.trans("Mobile phone"));

        // Only a value of exactly 0 hides each box; when shown, its text colour comes from the
        // configured default foreground.
        if (formDataResponse.data.newsletter == 0) {
            newsletterCheck.setVisibility(View.GONE);
        } else {
            newsletterCheck.setText(Tr.trans("Sign up for our newsletter!"));
            newsletterCheck.setTextColor(
                    ToolsCore.fromHtml(
                            G.getConfiguration().colors.default_text_fg
                    ));
            newsletterCheck.setTypeface(typeface);
        }

        if (formDataResponse.data.optin == 0)
            optinCheck.setVisibility(View.GONE);
        else {
            optinCheck.setText(Tr.trans("Receive special offers from our partners!"));
            optinCheck.setTextColor(
                    ToolsCore.fromHtml(
                            G.getConfiguration().colors.default_text_fg
                    ));
            optinCheck.setTypeface(typeface);
        }

        if (registerAddress) {

            HomeLayoutBuilder.setHeadingText(addressHeading, Tr.trans("Your address"));
            HomeLayoutBuilder.setTextWithDefaultColor(address1Label, Tr.trans("Address"));
            HomeLayoutBuilder.setTextWithDefaultColor(postCodeLabel, Tr.trans("Zip/Postal Code"));
            HomeLayoutBuilder.setTextWithDefaultColor(countryLabel, Tr.trans("Country"));
            HomeLayoutBuilder.setTextWithDefaultColor(stateLabel, Tr.trans("State"));
            HomeLayoutBuilder.setTextWithDefaultColor(cityLabel, Tr.trans("City"));

            // need_phone equal to 1 shows the home phone pair, and submitRegistration sends phone
            // only under that same value.
            if (formDataResponse.data.need_phone == 1)
                HomeLayoutBuilder.setTextWithDefaultColor(phoneLabel, Tr.trans("Home phone"));
            else {
                phoneLabel.setVisibility(View.GONE);
                phoneBox.setVisibility(View.GONE);
            }

            if (formDataResponse.data.need_other == 1)
                HomeLayoutBuilder.setTextWithDefaultColor(otherLabel, Tr.trans("Other"));
            else {
                otherLabel.setVisibility(View.GONE);
                otherBox.setVisibility(View.GONE);
            }

            if (formDataResponse.data.need_alias == 1)
                HomeLayoutBuilder.setTextWithDefaultColor(aliasLabel, Tr.trans("Address alias"));
            else {
                aliasLabel.setVisibility(View.GONE);
                aliasBox.setVisibility(View.GONE);
            }

            // The tax labels are set here whatever the country, but the tax block is shown or
            // hidden by the selected country's need_identification_number in refreshAddressFields.
            HomeLayoutBuilder.setHeadingText(taxHeading, Tr.trans("Tax identification"));
            HomeLayoutBuilder.setTextWithDefaultColor(dniLabel, Tr.trans("Identification number"));

        }

        // The hint and default text are applied only when non-empty, so the layout's own values
        // stay otherwise; sponsor_code is sent under the same flag.
        if (formDataResponse.data.module_referralbyphone_enabled == 1) {
            HomeLayoutBuilder.setTextWithDefaultColor(sponsorCodeLabel, Tr.trans("Sponsor code"));

            if (!ToolsCore.isNullOrEmpty(formDataResponse.data.referralbyphone_field_hint))
                sponsorCodeBox.setHint(formDataResponse.data.referralbyphone_field_hint);
            if (!ToolsCore.isNullOrEmpty(formDataResponse.data.referralbyphone_field_default))
                sponsorCodeBox.setText(formDataResponse.data.referralbyphone_field_default);
        } else {
            sponsorCodeLabel.setVisibility(View.GONE);
            sponsorCodeBox.setVisibility(View.GONE);
        }

    }

    /**
     * Adapter positions equal list indexes, which getSelectedGender relies on to map the chosen
     * row back to a Gender; nothing is preselected, so the spinner starts at the first gender.
     */
    private void fillGenderSpinner() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.simple_spinner_dropdown_item);
        dataAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
        for (int i = 0; i < formDataResponse.data.genders.size(); i++)
            dataAdapter.add(formDataResponse.data.genders.get(i).name);
        genderSpinner.setAdapter(dataAdapter);
    }

    /**
     * Reapplies the selected country's rules. A country with states gets a fresh state list that
     * preselects id_state_default, a country with cities swaps the city text box for the picker,
     * and the zip and tax fields follow need_zip_code and need_identification_number. A null
     * country hides the states, zip and tax and shows the free-text city box.
     */
    private void refreshAddressFields() {
        final AddressCore.Country country = getSelectedCountry();
        if (country != null && country.contains_states == 1) {
            final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                    R.layout.simple_spinner_dropdown_item);
            dataAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
            int defaultIndex = 0;
            // With contains_states set but no states list, the spinner is shown empty, so
            // getSelectedState returns null and 0 is sent as the state id.
            if (country.states != null)
                for (int i = 0; i < country.states.size(); i++) {
                    AddressCore.State state = country.states.get(i);
                    dataAdapter.add(state.name);
                    if (state.id_state == country.id_state_default)
                        defaultIndex = i;
                }

            stateSpinner.setAdapter(dataAdapter);
            stateSpinner.setSelection(defaultIndex);
            stateLabel.setVisibility(View.VISIBLE);
            stateContainer.setVisibility(View.VISIBLE);
        } else {
            stateLabel.setVisibility(View.GONE);
            stateContainer.setVisibility(View.GONE);
        }
        // In city-picker mode submitRegistration ignores cityBox and sends the country's
        // city_default plus the selected state and city ids.
        if (country != null && country.contains_cities == 1) {
            cityBox.setVisibility(View.GONE);
            cityContainer.setVisibility(View.VISIBLE);
        } else {
            cityBox.setVisibility(View.VISIBLE);
            cityContainer.setVisibility(View.GONE);
        }
        if (country != null && country.need_zip_code == 1) {
            // The country's zip_code_format becomes the hint, showing the expected pattern.
            postCodeBox.setHint(country.zip_code_format);
            postCodeLabel.setVisibility(View.VISIBLE);
            postCodeBox.setVisibility(View.VISIBLE);
        } else {
            postCodeLabel.setVisibility(View.GONE);
            postCodeBox.setVisibility(View.GONE);
        }
        if (country != null && country.need_identification_number == 1)
            taxContainer.setVisibility(View.VISIBLE);
        else
            taxContainer.setVisibility(View.GONE);
    }

    /**
     * Builds the request only after the password check passes. Each optional key is added under
     * the flag in formDataResponse, or the setting on the selected country, that governs it. The
     * stored login is then cleared and the request is sent.
     */
    private void submitRegistration() {
        // A mismatch returns before any parameters are built or the cookie is touched.
        if (formDataResponse.data.ignore_password_confirmation == 0 && !passwordBox.getText().toString().equals(confirmBox.getText().toString())) {
            ToolsCore.displayWarning(Tr.trans("Password and confirmation are not equal."));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("firstname", firstNameBox.getText().toString());
        params.put("lastname", lastNameBox.getText().toString());
        params.put("passwd", passwordBox.getText().toString());
        // Gender is optional: with no list or no valid selection, id_gender is left out.
        CustomerCore.Gender selectedGender = getSelectedGender();
        if (selectedGender != null) {
            params.put("id_gender", String.valueOf(selectedGender.id_gender));
        }
        if (formDataResponse.data.module_referralbyphone_enabled == 1) {
            params.put("sponsor_code", sponsorCodeBox.getText().toString());
        }
        if (formDataResponse.data.newsletter == 1) {
            params.put("newsletter", newsletterCheck.isChecked() ? "1" : "0");
        }
        if (formDataResponse.data.optin == 1) {
            params.put("optin", optinCheck.isChecked() ? "1" : "0");
        }

        // 0: email only, 1: mobile only, anything else: both fields
        switch (verificationResponse.data.getIdentityType()) {
            case 0:
                params.put("email", verificationResponse.data.email);
                break;
            // Case order has no effect in Java; any type other than 0 or 1 sends both stored
            // values and sets dual_field_registration.
            default:
                params.put("email", verificationResponse.data.email);
                params.put("mobile", verificationResponse.data.mobile);
                params.put("dual_field_registration", "1");
                break;
            case 1:
                params.put("mobile", verificationResponse.data.mobile);
                break;
        }

        // Address keys are sent only when the form asked for an address; id_country, postcode and
        // dni also need a selected country.
        if (formDataResponse.data.register_address == 1) {
            params.put("register_address", "1");
            params.put("address1", address1Box.getText().toString());
            if (formDataResponse.data.need_phone == 1)
                params.put("phone", phoneBox.getText().toString());
            final AddressCore.Country country = getSelectedCountry();
            if (country != null)
                params.put("id_country", String.valueOf(country.id_country));
            if (country != null && country.need_zip_code == 1)
                params.put("postcode", postCodeBox.getText().toString());
            // In city-picker mode the city name comes from the country's city_default, and the ids
            // go under the _prestacart keys. For example, with no state selected,
            // id_state_prestacart is sent as 0.
            if (country != null && country.contains_cities == 1) {
                params.put("city", country.city_default);
                final AddressCore.State state = getSelectedState();
                params.put("id_state_prestacart", String.valueOf(state == null ? 0 : state.id_state));
                final AddressCore.City city = getSelectedCity();
                params.put("id_city_prestacart", String.valueOf(city == null ? 0 : city.id_city));
            } else {
                // In free-text mode id_state is sent only for countries with states, and the typed
                // city is always sent.
                if (country != null && country.contains_states == 1) {
                    final AddressCore.State state = getSelectedState();
                    params.put("id_state", String.valueOf(state == null ? 0 : state.id_state));
                }
                params.put("city", cityBox.getText().toString());
            }
            // Type 0 identities carry no verified mobile, so the typed number is sent; every other
            // type sends the verified mobile.
            params.put("phone_mobile", verificationResponse.data.getIdentityType() == 0 ? mobilePhoneBox.getText().toString() : verificationResponse.data.mobile);
            if (formDataResponse.data.need_other == 1)
                params.put("other", otherBox.getText().toString());
            if (formDataResponse.data.need_alias == 1)
                params.put("alias", aliasBox.getText().toString());
            if (country != null && country.need_identification_number == 1)
                params.put("dni", dniBox.getText().toString());

        }

        // The stored email and password are cleared and written before the request, and are set
        // again only in handleRegisterResponse on success, so a failed registration leaves no
        // saved login.
        CookieCore.Cookie cookie = G.getCookie();

        cookie.email = null;
        cookie.password = null;
        cookie.write();

        currentRequest = WebServiceClient.requestWithProgress(this, "register_customer", params);
    }

    /**
     * Success needs a decoded response with no top-level error and data that reports no error. The
     * top-level errors, the data errors or a generic failure are shown otherwise, and the form
     * stays open with the cookie unchanged.
     */
    private void handleRegisterResponse(String responseString) {
        CustomerCore.RegisterCustomerResponse response = ToolsCore.jsonDecode(responseString, CustomerCore.RegisterCustomerResponse.class);
        if (response != null) {
            if (response.hasError) {
                ToolsCore.displayErrors(this, response.errors);
            } else if (response.data != null && !response.data.hasError) {
                // The account options and icon from the reply replace the current configuration
                // values before the cookie update.
                G.getConfiguration().account_options = response.data.account_options;
                G.getConfiguration().account_icon = response.data.account_icon;

                CookieCore.update(response);
                CookieCore.Cookie cookie = G.getCookie();
                // The chained assignment makes the address created at registration both the
                // invoice and the delivery address.
                cookie.user_preferences.id_address_invoice =
                        cookie.user_preferences.id_address_delivery =
                        response.data.id_address;
                cookie.email = response.data.email;
                // The password comes from the still-filled box because the reply supplies only the
                // email.
                cookie.password = passwordBox.getText().toString();
                cookie.write();

                ToolsCore.displayInfo(response.data.message);
                // The caller receives RESULT_OK with an empty intent once the account exists and
                // the cookie is written.
                setResult(RESULT_OK, new Intent());
                finish();
            } else if (response.data != null && response.data.hasError) {
                ToolsCore.displayErrors(this, response.data.errors);
            } else
                ToolsCore.operationFailed();
        } else
            ToolsCore.operationFailed();
    }

    /**
     * A false result from the base class stops handling here; only register_customer replies are
     * parsed, and others still return true.
     */
    @Override
    public boolean handleResponse(boolean success, String requestId, String webServiceName, String responseString) {
        if (!super.handleResponse(success, requestId, webServiceName, responseString))
            return false;

        if ("register_customer".equals(webServiceName))
            handleRegisterResponse(responseString);
        return true;
    }

    /**
     * Lists the selected state's cities and preselects the one matching the country's
     * id_city_default. For example, city ids 3, 7 with a default of 7 give index 1. With no state
     * or no cities the spinner is left empty, so getSelectedCity returns null.
     */
    private void updateCitySpinner() {
        final AddressCore.Country country = getSelectedCountry();
        final AddressCore.State state = getSelectedState();

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.simple_spinner_dropdown_item);
        dataAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
        int defaultIndex = 0;
        if (state != null && state.cities != null)
            for (int i = 0; i < state.cities.size(); i++) {
                AddressCore.City city = state.cities.get(i);
                dataAdapter.add(city.name);
                if (country != null && city.id_city == country.id_city_default)
                    defaultIndex = i;
            }

        citySpinner.setAdapter(dataAdapter);
        citySpinner.setSelection(defaultIndex);
    }

    /**
     * getSelectedItemPosition is -1 when nothing is selected; that value, or a position outside
     * the list, yields null.
     */
    private CustomerCore.Gender getSelectedGender() {

        int idx = genderSpinner.getSelectedItemPosition();
        if (formDataResponse.data.genders == null ||
                idx < 0 ||
                idx >= formDataResponse.data.genders.size())
            return null;

        return formDataResponse.data.genders.get(idx);
    }

    /**
     * The position is read against formDataResponse's country list, which setupCountrySpinner
     * loaded in the same order.
     */
    private AddressCore.Country getSelectedCountry() {
        int idx = countrySpinner.getSelectedItemPosition();
        if (formDataResponse.data.countries == null ||
                idx < 0 ||
                idx >= formDataResponse.data.countries.size())
            return null;

        return formDataResponse.data.countries.get(idx);
    }

    /**
     * The state is resolved through the current country, so the spinner position is always read
     * against that country's state list.
     */
    private AddressCore.State getSelectedState() {
        AddressCore.Country country = getSelectedCountry();
        int idx = stateSpinner.getSelectedItemPosition();
        if (country == null ||
                country.states == null ||
                idx < 0 ||
                idx >= country.states.size())
            return null;

        return country.states.get(idx);
    }

    /**
     * The city is resolved through getSelectedState, so any null link in the country, state and
     * city chain gives null.
     */
    private AddressCore.City getSelectedCity() {
        AddressCore.State state = getSelectedState();
        int idx = citySpinner.getSelectedItemPosition();
        if (state == null ||
                state.cities == null ||
                idx < 0 ||
                idx >= state.cities.size())
            return null;

        return state.cities.get(idx);
    }

}
