/*
 * Lets a signed-in customer edit gender, first and last name, and also newsletter and partner
 * opt-in flags when the configuration enables them. onCreate closes at once when no cookie is
 * present, then chooses one of two layouts, fills the fields from the cookie's customer and
 * translates the labels. Submitting sends an update_customer request with the current values. The
 * reply comes back through handleResponse, and on success the response is applied to the cookie, a
 * message is shown and the activity finishes with RESULT_OK.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CustomerCore;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.BaseActivity;
import app.ui.UiHelper;
import app.ui.WebServiceClient;

public class IdentityActivity extends BaseActivity {
    /**
     * Set by the caller before launch and used as the title in either the page header or the
     * toolbar.
     */
    public static String pageTitle;
    private TextView headingLabel;
    private TextView titleLabel;
    private View genderContainer;
    private Spinner genderSpinner;
    private TextView firstNameLabel;
    private EditText firstNameInput;
    private TextView lastNameLabel;
    private EditText lastNameInput;
    private CheckBox newsletterCheckBox;
    private CheckBox optinCheckBox;
    /**
     * Holds id_gender values in the same order as the spinner's adapter items, so a spinner
     * position indexes straight into this list.
     */
    private ArrayList<Integer> genderIds = new ArrayList<>();
    private Typeface typeface = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (G.isCookieMissing()) {
            finish();
            return;
        }

        UiHelper.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_identity_custom);
            applyPageHeader(ThemedActivity.PageType.Other, pageTitle);
            setBreadcrumbForAction("identity");
        } else {
            setContentView(R.layout.activity_identity);
            UiHelper.setupToolbar(this, pageTitle);
        }

        // Loaded before bindCustomerData because localizeLabels, which it calls, applies this
        // typeface to both checkboxes.
        typeface = UiHelper.getIranSansFont(this);
        initViews();
        bindCustomerData();
    }

    @Override
    public boolean handleResponse(boolean success, String requestTag, String actionName, String response) {
        // Stops when the inherited handling rejects the reply. Only update_customer replies get
        // extra work here; any other accepted action just returns true.
        if (!super.handleResponse(success, requestTag, actionName, response)) {
            return false;
        }

        if ("update_customer".equals(actionName)) {
            handleUpdateResponse(response);
        }
        return true;
    }

    private void bindCustomerData() {
        // With no configured genders the title label and the spinner are hidden, and
        // getSelectedGenderId then finds no selection and sends 0.
        if (G.getConfiguration().genders != null && G.getConfiguration().genders.size() > 0) {
            populateGenders();
        } else {
            titleLabel.setVisibility(View.GONE);
            genderContainer.setVisibility(View.GONE);
        }

        firstNameInput.setText(G.getCookie().customer.firstname);
        lastNameInput.setText(G.getCookie().customer.lastname);
        // Each checkbox shows only when its feature is enabled, matching submitUpdate, which sends
        // the flag only in that case.
        if (G.getConfiguration().newsletter == 1) {
            newsletterCheckBox.setChecked(G.getCookie().customer.newsletter == 1);
        } else {
            newsletterCheckBox.setVisibility(View.GONE);
        }
        if (G.getConfiguration().optin == 1) {
            optinCheckBox.setChecked(G.getCookie().customer.optin == 1);
        } else {
            optinCheckBox.setVisibility(View.GONE);
        }
        localizeLabels();
    }

    private void populateGenders() {
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(IdentityActivity.this, R.layout.simple_spinner_dropdown_item);
        genderAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
        // Stays -1 when the customer's id_gender matches no configured gender, and the spinner
        // then keeps its default first item.
        int customerGenderPosition = -1;
        for (int i = 0; i < G.getConfiguration().genders.size(); i++) {
            CustomerCore.Gender gender = G.getConfiguration().genders.get(i);
            genderAdapter.add(gender.name);
            genderIds.add(gender.id_gender);
            if (gender.id_gender == G.getCookie().customer.id_gender) {
                customerGenderPosition = i;
            }
        }
        genderSpinner.setAdapter(genderAdapter);
        if (customerGenderPosition > -1) genderSpinner.setSelection(customerGenderPosition);
    }

    private void initViews() {
        // The form layout also holds password, confirmation and sponsor-code fields. This screen
        // hides all six of those views because none of them is submitted here.
        View createAccountLabelPassword = findViewById(R.id.identityLabelPassword);
        View createAccountTextBoxPassword = findViewById(R.id.identityTextBoxPassword);
        View createAccountLabelConfirm = findViewById(R.id.identityLabelConfirm);
        View createAccountTextBoxConfirm = findViewById(R.id.identityTextBoxConfirm);
        View createAccountLabelSponsorCode = findViewById(R.id.referralLabelSponsorCode);
        View createAccountTextBoxSponsorCode = findViewById(R.id.referralTextBoxSponsorCode);
        createAccountLabelPassword.setVisibility(View.GONE);
        createAccountTextBoxPassword.setVisibility(View.GONE);
        createAccountLabelConfirm.setVisibility(View.GONE);
        createAccountTextBoxConfirm.setVisibility(View.GONE);
        createAccountLabelSponsorCode.setVisibility(View.GONE);
        createAccountTextBoxSponsorCode.setVisibility(View.GONE);
        headingLabel = findViewById(R.id.identityLabelHeading);
        titleLabel = findViewById(R.id.identityLabelTitle);
        genderContainer = findViewById(R.id.identitySpinnerGenderContainer);
        genderSpinner = findViewById(R.id.identitySpinnerGender);
        firstNameLabel = findViewById(R.id.identityLabelFirstName);
        firstNameInput = findViewById(R.id.identityTextBoxFirstName);
        lastNameLabel = findViewById(R.id.identityLabelLastName);
        lastNameInput = findViewById(R.id.identityTextBoxLastName);
        newsletterCheckBox = findViewById(R.id.identityCheckBoxNewsletter);
        optinCheckBox = findViewById(R.id.identityCheckBoxOptin);

        Button submitButton = findViewById(R.id.createAccountButtonAdvance);
        submitButton.setText(Tr.trans("Update"));
        submitButton.setOnClickListener(this::onSubmitClicked);
        ViewStyler.styleButton(submitButton, true);
    }

    private void onSubmitClicked(View v) {
        submitUpdate();
    }

    private void localizeLabels() {
        UiHelper.setHeadingText(headingLabel, Tr.trans("Your personal information"));
        UiHelper.setTextWithDefaultColor(titleLabel, Tr.trans("Title"));
        UiHelper.setTextWithDefaultColor(firstNameLabel, Tr.trans("First name"));
        UiHelper.setTextWithDefaultColor(lastNameLabel, Tr.trans("Last name"));
        newsletterCheckBox.setText(Tr.trans("Sign up for our newsletter!"));
        newsletterCheckBox.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
        newsletterCheckBox.setTypeface(typeface);
        optinCheckBox.setText(Tr.trans("Receive special offers from our partners!"));
        optinCheckBox.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
        optinCheckBox.setTypeface(typeface);
    }

    private void handleUpdateResponse(String response) {
        // There are four outcomes. A reply that can't be decoded, or one with no data, fails
        // generically. Top-level errors and data-level errors are each listed. Only a data block
        // without errors counts as success.
        CustomerCore.RegisterCustomerResponse registerResponse = ToolsCore.jsonDecode(response, CustomerCore.RegisterCustomerResponse.class);
        if (registerResponse == null) {
            ToolsCore.operationFailed();
        } else if (registerResponse.hasError) {
            ToolsCore.displayErrors(IdentityActivity.this, registerResponse.errors);
        } else if (registerResponse.data != null) {
            if (!registerResponse.data.hasError) {
                // On success the whole response goes to CookieCore.update, its message is shown,
                // and RESULT_OK goes back to the caller before closing.
                CookieCore.update(registerResponse);
                ToolsCore.displayInfo(registerResponse.data.message);
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                ToolsCore.displayErrors(IdentityActivity.this, registerResponse.data.errors);
            }
        } else {
            ToolsCore.operationFailed();
        }
    }

    private void submitUpdate() {
        HashMap<String, String> params = new HashMap<>();
        // Gender is always sent, as 0 when nothing is selected. newsletter and optin are sent only
        // when enabled, as "1" or "0".
        params.put("id_gender", String.valueOf(getSelectedGenderId()));
        params.put("firstname", firstNameInput.getText().toString());
        params.put("lastname", lastNameInput.getText().toString());
        if (G.getConfiguration().newsletter == 1) {
            params.put("newsletter", newsletterCheckBox.isChecked() ? "1" : "0");
        }
        if (G.getConfiguration().optin == 1) {
            params.put("optin", optinCheckBox.isChecked() ? "1" : "0");
        }
        // The request is kept in the inherited currentRequest field, and its reply is expected in
        // handleResponse under the action name update_customer.
        currentRequest = WebServiceClient.requestWithProgress(IdentityActivity.this, "update_customer", params);
    }

    private int getSelectedGenderId() {
        // A spinner with no items reports -1, for example when no genders are configured, and 0 is
        // returned in that case. Otherwise the position indexes genderIds.
        if (genderSpinner.getSelectedItemPosition() > -1)
            return genderIds.get(genderSpinner.getSelectedItemPosition());
        return 0;
    }
}
