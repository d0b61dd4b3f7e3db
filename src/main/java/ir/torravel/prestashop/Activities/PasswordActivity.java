/*
 * Lets a signed-in customer change their password from three text boxes and an Update button.
 * submitPasswordUpdate validates the boxes and posts update_password, keeping the new password in
 * a field; handleUpdateResponse checks the reply and, on success, updates the cookie, writes the
 * new password into it and finishes with RESULT_OK. The screen closes at once in onCreate when no
 * cookie is present.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.SimpleResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

import java.util.HashMap;

import app.ui.BaseActivity;
import app.ui.UiHelper;
import app.ui.WebServiceClient;

public class PasswordActivity extends BaseActivity
{
    private EditText currentPasswordBox;

    private EditText newPasswordBox;

    private EditText confirmPasswordBox;

    /**
     * Set in submitPasswordUpdate just before the request is sent and read in
     * handleUpdateResponse, so the cookie receives the exact value that was submitted even if the
     * box is edited while the request runs.
     */
    private String newPassword;

    /**
     * Static title supplied by the caller before the activity starts; used for the page header or
     * the toolbar.
     */
    static String pageName;

    private void bindViews() {
        TextView currentPasswordLabel = findViewById(R.id.updatePasswordLabelCurrent);
        currentPasswordBox = findViewById(R.id.updatePasswordTextBoxCurrent);
        TextView newPasswordLabel = findViewById(R.id.updatePasswordLabelPassword);
        newPasswordBox = findViewById(R.id.updatePasswordTextBoxPassword);
        TextView confirmPasswordLabel = findViewById(R.id.updatePasswordLabelConfirm);
        confirmPasswordBox = findViewById(R.id.updatePasswordTextBoxConfirm);
        Button updateButton = findViewById(R.id.updatePasswordButtonAdvance);

        UiHelper.setTextWithDefaultColor(currentPasswordLabel, Tr.trans("Current password"));
        UiHelper.setTextWithDefaultColor(newPasswordLabel, Tr.trans("New password"));
        UiHelper.setTextWithDefaultColor(confirmPasswordLabel, Tr.trans("Confirmation"));
        updateButton.setText(Tr.trans("Update"));
        updateButton.setOnClickListener(view -> onUpdateClicked(view));
        ViewStyler.styleButton(updateButton, true);
    }

    private void onUpdateClicked(View view) {
        submitPasswordUpdate();
    }

    /**
     * Checks run in order: undecodable reply, top-level errors, missing data, errors inside data;
     * only a reply passing all four changes the cookie.
     */
    private void handleUpdateResponse(String response) {
        SimpleResponseCore.SimpleResponse passwordResponse = ToolsCore.jsonDecode(response, SimpleResponseCore.SimpleResponse.class);
        if (passwordResponse == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (passwordResponse.hasError)
            ToolsCore.displayErrors(this, passwordResponse.errors);
        else if (passwordResponse.data == null)
            ToolsCore.operationFailed();
        else if (passwordResponse.data.hasError)
            ToolsCore.displayErrors(this, passwordResponse.data.errors);
        else {
            // The password is assigned after CookieCore.update so the value typed on this screen
            // is the one written, then the cookie is persisted with write.
            CookieCore.update(passwordResponse);
            CookieCore.Cookie cookie = G.getCookie();
            cookie.password = newPassword;
            cookie.write();
            ToolsCore.displayInfo(passwordResponse.data.message);
            // RESULT_OK with an empty intent signals success to the caller; the failure branches
            // leave the screen open so the user can retry.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Validation stops at the first problem: empty current box, then empty new box, each with a
     * warning and focus, then a mismatch with the confirmation box, which only warns. The boxes
     * are compared to "" without trimming, so spaces count as input; new "abc" with confirmation
     * "abd" gives the mismatch warning and no request.
     */
    private void submitPasswordUpdate() {
        if (currentPasswordBox.getText().toString().equals("")) {
            ToolsCore.displayWarning(Tr.trans("Please enter your current password."));
            currentPasswordBox.requestFocus();
        } else if (newPasswordBox.getText().toString().equals("")) {
            ToolsCore.displayWarning(Tr.trans("Please enter new password."));
            newPasswordBox.requestFocus();
        } else if (!newPasswordBox.getText().toString().equals(confirmPasswordBox.getText().toString()))
            ToolsCore.displayWarning(Tr.trans("Password and confirmation are not equal."));
        else {
            newPassword = newPasswordBox.getText().toString();
            HashMap<String, String> values = new HashMap<>();
            values.put("passwd", currentPasswordBox.getText().toString());
            values.put("new_passwd", newPassword);
            currentRequest = WebServiceClient.requestWithProgress(this, "update_password", values);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without a cookie there is no account to update, so the activity closes before any layout
        // is set.
        if (G.isCookieMissing()) {
            finish();
            return;
        }
        UiHelper.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_update_password_custom);
            applyPageHeader(ThemedActivity.PageType.Other, pageName);
            setBreadcrumbForAction("password");
        }
        else {
            setContentView(R.layout.activity_update_password);
            UiHelper.setupToolbar(this, pageName);
        }
        bindViews();
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // The reply is processed only when the base class accepts it; other actions are still
        // reported as handled.
        if (super.handleResponse(success, requestId, action, response)) {
            if ("update_password".equals(action)) {
                handleUpdateResponse(response);
            }
            return true;
        }
        return false;
    }
}
