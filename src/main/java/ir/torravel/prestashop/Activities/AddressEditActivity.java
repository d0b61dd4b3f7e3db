/*
 * Shows a form for creating or editing one customer address and sends it to the web service as a
 * register_address request. Before starting this screen, the caller sets the two static fields:
 * the address list response and the address to edit. onCreate binds the views and builds the
 * country spinner, whose selection drives the state spinner and which fields are shown; the state
 * spinner in turn rebuilds the city spinner. When a reply succeeds, the raw JSON goes back to the
 * caller in the result intent and the screen closes.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressEditActivity extends BaseActivity {
    /**
     * Set by the launching screen before this activity starts, and onCreate closes the screen
     * while it is still null. It holds the country, state and city trees as well as the customer's
     * default first and last names.
     */
    static AddressCore.GetAddressesResponse addressesResponse;
    /**
     * Selects add or update mode everywhere: the button text, the title, the default spinner
     * selections and whether id_address is sent.
     */
    static AddressCore.Address editedAddress; // null => new address
    private TextView cityLabel, phoneLabel, mobilePhoneLabel, otherLabel, aliasLabel, taxHeadingLabel, taxDniLabel;
    private EditText firstNameBox, lastNameBox, address1Box, postCodeBox, cityBox, phoneBox, phoneMobileBox, otherBox, aliasBox, dniBox;
    private Spinner countrySpinner, stateSpinner, citySpinner;
    private View countryContainer, stateContainer, cityContainer;
    private LinearLayout taxContainer;
    private Button advanceButton;
    private TextView headingLabel, firstNameLabel, lastNameLabel, addressLabel, postCodeLabel, countryLabel, stateLabel;

    /**
     * Rebuilds the state list for the selected country and shows or hides the state, city, post
     * code and tax fields according to the country's 0/1 flags. A null country (no list or an
     * out-of-range position) hides the state, zip and tax fields and shows the typed city box. If
     * no state matches, the state selection falls back to index 0.
     */
    private void updateFieldVisibility() {
        AddressCore.Country country = getSelectedCountry();
        if (country != null && country.contains_states == 1) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
            int selectedIndex = 0;
            if (country.states != null) {
                for (int i = 0; i < country.states.size(); i++) {
                    AddressCore.State state = country.states.get(i);
                    adapter.add(state.name);
                    // A new address preselects the country's default state. An edited one matches
                    // id_state_prestacart when the country uses a city list and id_state
                    // otherwise, which is the same key submitAddress sends.
                    if (editedAddress == null) {
                        if (state.id_state == country.id_state_default)
                            selectedIndex = i;
                    } else if (country.contains_cities == 1 && state.id_state == editedAddress.id_state_prestacart) {
                        selectedIndex = i;
                    } else if (country.contains_cities != 1 && state.id_state == editedAddress.id_state) {
                        selectedIndex = i;
                    }
                }
            }
            // The state spinner's listener, set in setupSpinners, rebuilds the city list whenever
            // a state selection is reported.
            stateSpinner.setAdapter(adapter);
            stateSpinner.setSelection(selectedIndex);
            stateLabel.setVisibility(View.VISIBLE);
            stateContainer.setVisibility(View.VISIBLE);
        } else {
            stateLabel.setVisibility(View.GONE);
            stateContainer.setVisibility(View.GONE);
        }

        // Countries with a city list use the city spinner in place of the typed city, and
        // submitAddress reads the city from the same source.
        if (country != null && country.contains_cities == 1) {
            cityBox.setVisibility(View.GONE);
            cityContainer.setVisibility(View.VISIBLE);
        } else {
            cityBox.setVisibility(View.VISIBLE);
            cityContainer.setVisibility(View.GONE);
        }

        if (country != null && country.need_zip_code == 1) {
            // zip_code_format is only shown as a hint, and the entered post code is not checked
            // against it here.
            postCodeBox.setHint(country.zip_code_format);
            postCodeLabel.setVisibility(View.VISIBLE);
            postCodeBox.setVisibility(View.VISIBLE);
        } else {
            postCodeLabel.setVisibility(View.GONE);
            postCodeBox.setVisibility(View.GONE);
        }

        if (country != null && country.need_identification_number == 1) {
            taxContainer.setVisibility(View.VISIBLE);
        } else {
            taxContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A new address gets a default alias and the customer's names from the list response, while an
     * edited one copies every stored text field. Spinner choices are set elsewhere, by
     * setupSpinners, updateFieldVisibility and updateCityAdapter.
     */
    private void fillFields() {
        if (editedAddress == null) {
            advanceButton.setText(Tr.trans("Add address"));
            aliasBox.setText(Tr.trans("My address"));
            firstNameBox.setText(addressesResponse.data.firstname);
            lastNameBox.setText(addressesResponse.data.lastname);
        } else {
            advanceButton.setText(Tr.trans("Update"));
            firstNameBox.setText(editedAddress.firstname);
            lastNameBox.setText(editedAddress.lastname);
            address1Box.setText(editedAddress.address1);
            postCodeBox.setText(editedAddress.postcode);
            cityBox.setText(editedAddress.city);
            phoneBox.setText(editedAddress.phone);
            phoneMobileBox.setText(editedAddress.phone_mobile);
            otherBox.setText(editedAddress.other);
            aliasBox.setText(editedAddress.alias);
            dniBox.setText(editedAddress.dni);
        }
    }

    /**
     * Each getSelected method maps the spinner position back into the list its adapter was built
     * from. It returns null when the parent is null, the list is null or the position is out of
     * range, for example -1 on an empty spinner. The city depends on the state, and the state
     * depends on the country.
     */
    private AddressCore.City getSelectedCity() {
        AddressCore.State state = getSelectedState();
        int position = citySpinner.getSelectedItemPosition();
        if (state == null || state.cities == null ||
                position < 0 || position >= state.cities.size()) return null;
        return state.cities.get(position);
    }

    private AddressCore.Country getSelectedCountry() {
        int position = countrySpinner.getSelectedItemPosition();
        if (addressesResponse.data.countries == null || position < 0 || position >= addressesResponse.data.countries.size()) return null;
        return addressesResponse.data.countries.get(position);
    }

    private AddressCore.State getSelectedState() {
        AddressCore.Country country = getSelectedCountry();
        int position = stateSpinner.getSelectedItemPosition();
        if (country == null || country.states == null || position < 0 || position >= country.states.size()) return null;
        return country.states.get(position);
    }

    /**
     * Must run before initForm, since every later method reads these fields.
     */
    private void bindViews() {
        // heading views
        headingLabel = findViewById(R.id.addressLabelHeading);
        // first name views
        firstNameLabel = findViewById(R.id.addressLabelFirstName);
        firstNameBox = findViewById(R.id.addressTextBoxFirstName);
        // last name views
        lastNameLabel = findViewById(R.id.addressLabelLastName);
        lastNameBox = findViewById(R.id.addressTextBoxLastName);
        // street address views
        addressLabel = findViewById(R.id.addressLabelAddress1);
        address1Box = findViewById(R.id.addressTextBoxAddress1);
        // post code views
        postCodeLabel = findViewById(R.id.addressLabelPostCode);
        postCodeBox = findViewById(R.id.addressTextBoxPostCode);
        // country views
        countryLabel = findViewById(R.id.addressLabelCountry);
        countrySpinner = findViewById(R.id.addressSpinnerCountry);
        countryContainer = findViewById(R.id.addressSpinnerCountryContainer);
        // state views
        stateLabel = findViewById(R.id.addressLabelState);
        stateSpinner = findViewById(R.id.addressSpinnerState);
        stateContainer = findViewById(R.id.addressSpinnerStateContainer);
        // city views
        cityLabel = findViewById(R.id.addressLabelCity);
        cityBox = findViewById(R.id.addressTextBoxCity);
        citySpinner = findViewById(R.id.addressSpinnerCity);
        cityContainer = findViewById(R.id.addressSpinnerCityContainer);
        // home phone views
        phoneLabel = findViewById(R.id.addressLabelPhone);
        phoneBox = findViewById(R.id.addressTextBoxPhone);
        // mobile phone views
        mobilePhoneLabel = findViewById(R.id.addressLabelPhoneMobile);
        phoneMobileBox = findViewById(R.id.addressTextBoxPhoneMobile);
        // other/description views
        otherLabel = findViewById(R.id.addressLabelOther);
        otherBox = findViewById(R.id.addressTextBoxOther);
        // address alias views
        aliasLabel = findViewById(R.id.addressLabelAlias);
        aliasBox = findViewById(R.id.addressTextBoxAlias);
        // tax views
        taxContainer = findViewById(R.id.taxContainer);
        taxHeadingLabel = findViewById(R.id.taxLabelHeading);
        taxDniLabel = findViewById(R.id.taxLabelDni);
        dniBox = findViewById(R.id.taxTextBoxDni);
        // submit button
        advanceButton = findViewById(R.id.addressEditButtonAdvance);
        // A tap submits at once; nothing is validated on the device before the request.
        advanceButton.setOnClickListener(v -> onAdvanceClicked(v));
        ViewStyler.styleButton(advanceButton, true);
        // set hints
        address1Box.setHint(Tr.trans("Street name, number"));
        phoneBox.setHint(Tr.trans("02100000000"));
        phoneMobileBox.setHint(Tr.trans("09120000000"));
    }

    private void onAdvanceClicked(View v) {
        submitAddress();
    }

    /**
     * Attaches the state listener first, so every later state change rebuilds the city list. It
     * then fills the country spinner, preselecting the shop default for a new address or the
     * address's own country when editing.
     */
    private void setupSpinners() {
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateCityAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                updateCityAdapter();
            }
        });


        if (addressesResponse.data.countries != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
            int selectedIndex = 0;
            for (int i = 0; i < addressesResponse.data.countries.size(); i++) {
                AddressCore.Country country = addressesResponse.data.countries.get(i);
                adapter.add(country.name);
                if (editedAddress == null && country.id_country == addressesResponse.data.id_country_default)
                    selectedIndex = i;
                else if (editedAddress != null && country.id_country == editedAddress.id_country)
                    selectedIndex = i;
            }
            // With exactly one country, the country row is hidden and no country listener is
            // attached, so the country cannot change after this point.
            if (addressesResponse.data.countries.size() == 1) {
                countryLabel.setVisibility(View.GONE);
                countryContainer.setVisibility(View.GONE);
            } else {
                countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        updateFieldVisibility();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                        updateFieldVisibility();
                    }
                });
            }
            countrySpinner.setAdapter(adapter);
            countrySpinner.setSelection(selectedIndex);
        }
        // Runs in every case so that the state, city, zip and tax fields are set even when no
        // country listener exists.
        updateFieldVisibility();
    }

    private void setLabels() {
        HomeLayoutBuilder.setHeadingText(headingLabel, Tr.trans("Your address"));
        HomeLayoutBuilder.setTextWithDefaultColor(firstNameLabel, Tr.trans("First name"));
        HomeLayoutBuilder.setTextWithDefaultColor(lastNameLabel, Tr.trans("Last name"));
        HomeLayoutBuilder.setTextWithDefaultColor(addressLabel, Tr.trans("Address"));
        HomeLayoutBuilder.setTextWithDefaultColor(countryLabel, Tr.trans("Country"));
        HomeLayoutBuilder.setTextWithDefaultColor(stateLabel, Tr.trans("State"));
        HomeLayoutBuilder.setTextWithDefaultColor(cityLabel, Tr.trans("City"));
        HomeLayoutBuilder.setTextWithDefaultColor(phoneLabel, Tr.trans("Home phone"));
        HomeLayoutBuilder.setTextWithDefaultColor(mobilePhoneLabel, Tr.trans("Mobile phone"));
        HomeLayoutBuilder.setTextWithDefaultColor(otherLabel, Tr.trans("Other"));
        HomeLayoutBuilder.setTextWithDefaultColor(aliasLabel, Tr.trans("Address alias"));
        HomeLayoutBuilder.setTextWithDefaultColor(postCodeLabel, Tr.trans("Zip/Postal Code"));
        HomeLayoutBuilder.setHeadingText(taxHeadingLabel, Tr.trans("Tax identification"));
        HomeLayoutBuilder.setTextWithDefaultColor(taxDniLabel, Tr.trans("Identification number"));
    }

    /**
     * fillFields only writes the text boxes and the button text, so it does not depend on the
     * spinner state built just before it.
     */
    private void initForm() {
        setupSpinners();
        setLabels();
        fillFields();
    }


    /**
     * Errors can arrive at the top level or inside data; either kind is shown and the screen stays
     * open. Only a decoded response with data and no errors closes the screen, passing the
     * unparsed JSON back under the key the address list reads in onActivityResult. A response that
     * fails to decode or has no data ends in operationFailed.
     */
    private void handleRegisterResponse(String responseText) {
        AddressCore.RegisterAddressResponse response = ToolsCore.jsonDecode(responseText, AddressCore.RegisterAddressResponse.class);
        if (response != null) {
            if (response.hasError) {
                ToolsCore.displayErrors(this, response.errors);
                return;
            }
            if (response.data != null) {
                if (response.data.hasError) {
                    ToolsCore.displayErrors(this, response.data.errors);
                    return;
                }
                Intent resultIntent = new Intent();
                resultIntent.putExtra("jsonRegisterAddressResponse", responseText);
                setResult(RESULT_OK, resultIntent);
                finish();
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    /**
     * Builds the request from the text boxes and the current spinner choices. The zip, state and
     * tax values are sent only when the selected country requires them, which matches what
     * updateFieldVisibility shows.
     */
    private void submitAddress() {
        HashMap<String, String> requestParams = new HashMap<>();
        // Only edits with a positive id send id_address; a new address omits it.
        if (editedAddress != null && editedAddress.id_address > 0)
            requestParams.put("id_address", String.valueOf(editedAddress.id_address));
        requestParams.put("firstname", firstNameBox.getText().toString());
        requestParams.put("lastname", lastNameBox.getText().toString());
        requestParams.put("address1", address1Box.getText().toString());
        requestParams.put("other", otherBox.getText().toString());
        requestParams.put("alias", aliasBox.getText().toString());
        requestParams.put("phone", phoneBox.getText().toString());
        requestParams.put("phone_mobile", phoneMobileBox.getText().toString());

        AddressCore.Country country = getSelectedCountry();
        if (country != null) {
            requestParams.put("id_country", String.valueOf(country.id_country));
        }

        if (country != null && country.need_zip_code == 1)
            requestParams.put("postcode", postCodeBox.getText().toString());

        String cityParameterName = "city";
        String cityParameterValue = "";

        // For countries with a city list, the city is not typed: "city" gets the stored city, or
        // country.city_default, and then the selected state and city ids follow. The name and
        // value variables are reused, so the put after this branch sends id_city_prestacart here
        // and the typed "city" otherwise. Example: state id 5 and city id 12 send city=default
        // name, id_state_prestacart=5 and id_city_prestacart=12. A missing selection sends 0.
        if (country != null && country.contains_cities == 1) {
            cityParameterValue = editedAddress == null || ToolsCore.isNullOrEmpty(editedAddress.city) ? country.city_default : editedAddress.city;
            requestParams.put(cityParameterName, cityParameterValue);
            AddressCore.State state = getSelectedState();
            cityParameterName = "id_state_prestacart";
            cityParameterValue = String.valueOf(state == null ? 0 : state.id_state);
            requestParams.put(cityParameterName, cityParameterValue);
            AddressCore.City city = getSelectedCity();
            cityParameterName = "id_city_prestacart";
            cityParameterValue = String.valueOf(city == null ? 0 : city.id_city);
        } else {
            if (country != null && country.contains_states == 1) {
                AddressCore.State state = getSelectedState();
                requestParams.put("id_state", String.valueOf(state == null ? 0 : state.id_state));
            }
            cityParameterValue = cityBox.getText().toString();
        }
        requestParams.put(cityParameterName, cityParameterValue);

        if (country != null && country.need_identification_number == 1)
            requestParams.put("dni", dniBox.getText().toString());

        // The reply comes back through handleResponse with requestType register_address.
        currentRequest = WebServiceClient.requestWithProgress(this, "register_address", requestParams);
    }

    /**
     * Lists the cities of the selected state, preselecting the country's default city for a new
     * address or the stored id_city_prestacart when editing. With no state or no cities it
     * installs an empty adapter, and getSelectedCity then returns null.
     */
    private void updateCityAdapter() {
        AddressCore.Country country = getSelectedCountry();
        AddressCore.State state = getSelectedState();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
        int selectedIndex = 0;
        if (state != null && state.cities != null) {
            for (int i = 0; i < state.cities.size(); i++) {
                AddressCore.City city = state.cities.get(i);
                adapter.add(city.name);
                if (editedAddress == null && country != null) {
                    if (city.id_city == country.id_city_default)
                        selectedIndex = i;
                } else if (editedAddress != null && city.id_city == editedAddress.id_city_prestacart)
                    selectedIndex = i;
            }
        }
        citySpinner.setAdapter(adapter);
        citySpinner.setSelection(selectedIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the list response the form has no countries or names to show, so the screen
        // closes at once.
        if (addressesResponse == null) {
            finish();
            return;
        }

        HomeLayoutBuilder.applyRtlLocale(this);

        // When editing, the address alias serves as the page title.
        String title = editedAddress == null ? Tr.trans("Add a new address") : editedAddress.alias;
        // Both layouts must define every id that bindViews looks up.
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_address_edit_custom);
            applyPageHeader(ThemedActivity.PageType.Other, title);
        } else {
            setContentView(R.layout.activity_address_edit);
            HomeLayoutBuilder.setupToolbar(this, title);
        }

        bindViews();
        initForm();
    }

    @Override
    public boolean handleResponse(boolean success, String tag, String requestType, String responseText) {
        // When the base class rejects the response, nothing here runs and false is passed on.
        if (!super.handleResponse(success, tag, requestType, responseText))
            return false;

        if ("register_address".equals(requestType))
            handleRegisterResponse(responseText);

        return true;
    }
}
