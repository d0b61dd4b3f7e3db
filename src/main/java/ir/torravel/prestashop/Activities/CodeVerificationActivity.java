/*
 * Runs the verification-code screen shared by registration and password recovery, driven by two
 * static fields that must be set before the activity is created. onCreate binds the views and
 * calls updateView, which shows the server message and, when resending is allowed, starts a
 * countdown on the resend button. Resend and OK clicks post "send_verification_code" or
 * "verify_code" requests. handleResponse routes each reply by service name. A successful resend
 * replaces the stored response and refreshes the view; a successful verification ends the activity
 * with RESULT_OK.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jamedad.R;

import app.ui.BaseActivity;
import app.ui.HomeLayoutBuilder;
import app.ui.ResendCodeTimer;
import app.ui.WebServiceClient;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CustomerCore;

import java.util.HashMap;

public class CodeVerificationActivity extends BaseActivity {
    // 0: registration, 1: password recovery
    static int verificationMode;
    /**
     * Last successful send-code reply; its data supplies the identity and flags for both requests,
     * and updateView closes the screen when it is null.
     */
    static CustomerCore.SendVerificationCodeResponse verificationResponse;
    private TextView messageLabel;
    private TextView promptLabel;
    private EditText codeTextBox;
    private CustomButton resendButton;
    private ResendCodeTimer resendCountdown;

    private void initViews() {
        messageLabel = findViewById(R.id.codeVerificationLabelMessage);
        promptLabel = findViewById(R.id.codeVerificationLabelPrompt);
        codeTextBox = findViewById(R.id.codeVerificationTextBoxCode);
        resendButton = findViewById(R.id.codeVerificationButtonResend);
        resendButton.setOnClickListener(this::onResendClick);
        // The countdown drives the resend button, so it is created here, before updateView first
        // starts or stops it.
        resendCountdown = new ResendCodeTimer(resendButton);

        Button advanceButton = findViewById(R.id.codeVerificationButtonAdvance);
        advanceButton.setText(Tr.trans("OK"));
        advanceButton.setOnClickListener(this::onAdvanceClick);
        ViewStyler.styleButton(advanceButton, true);
    }

    private void onResendClick(View view) {
        sendVerificationCode();
    }

    private void onAdvanceClick(View view) {
        verifyCode();
    }

    private void updateView() {
        // A null response leaves no identity to send, so the screen reports failure and closes
        // instead of showing an unusable form.
        if (verificationResponse == null) {
            ToolsCore.operationFailed();
            finish();
            return;
        }

        HomeLayoutBuilder.setTextWithDefaultColor(messageLabel, verificationResponse.data.message);
        HomeLayoutBuilder.setTextWithDefaultColor(promptLabel, Tr.trans("Please enter verification code:"));

        boolean showResend = false;

        // When resending is allowed, the button is shown but disabled and unstyled while the
        // countdown runs for data.seconds; otherwise the countdown is stopped and the button is
        // hidden.
        if (verificationResponse.data.can_resend == 1 ) {
            resendCountdown.start(verificationResponse.data.seconds);
            HomeLayoutBuilder.styleCustomButton(resendButton, false);
            resendButton.setEnabled(false);
            showResend = true;
        } else {
            resendCountdown.stop();
        }

        resendButton.setVisibility(showResend ? View.VISIBLE : View.GONE);
    }

    private void handleSendCodeResponse(String response) {
        // This local shadows the static field, so the success branch stores it through the class
        // name.
        CustomerCore.SendVerificationCodeResponse verificationResponse =
            ToolsCore.jsonDecode(response, CustomerCore.SendVerificationCodeResponse.class);

        if (verificationResponse != null) {
            // Errors are checked at two levels: top-level errors first, then errors inside data; a
            // reply that fails to decode or has no data falls through to the generic failure
            // message.
            if (verificationResponse.hasError) {
                ToolsCore.displayErrors(CodeVerificationActivity.this, verificationResponse.errors);
                return;
            }

            if (verificationResponse.data != null) {
                if (!verificationResponse.data.hasError) {
                    // Replacing the stored response before updateView restarts the countdown with
                    // the new reply's seconds and can_resend.
                    CodeVerificationActivity.verificationResponse = verificationResponse;
                    updateView();
                    return;
                }

                ToolsCore.displayErrors(CodeVerificationActivity.this, verificationResponse.data.errors);
                return;
            }
        }

        ToolsCore.operationFailed();
    }

    private void handleVerifyCodeResponse(String response) {
        CustomerCore.SendVerificationCodeResponse verificationResponse =
            ToolsCore.jsonDecode(response, CustomerCore.SendVerificationCodeResponse.class);

        if (verificationResponse != null) {
            if (verificationResponse.hasError) {
                ToolsCore.displayErrors(CodeVerificationActivity.this, verificationResponse.errors);
                return;
            }

            if (verificationResponse.data != null) {
                if (!verificationResponse.data.hasError) {
                    Intent returnIntent = new Intent();
                    // In registration mode the whole reply is handed to LoginActivity through its
                    // static field; in other modes only the message travels back in the result
                    // intent.
                    if (CodeVerificationActivity.verificationMode == 0) {
                        LoginActivity.pendingVerificationResponse = verificationResponse;
                    } else {
                        returnIntent.putExtra("message", verificationResponse.data.message);
                    }

                    setResult(RESULT_OK, returnIntent);
                    finish();
                    return;
                }

                ToolsCore.displayErrors(CodeVerificationActivity.this, verificationResponse.data.errors);
                return;
            }
        }

        ToolsCore.operationFailed();
    }

    private void sendVerificationCode() {
        String webService = "send_verification_code";
        HashMap<String, String> vars = new HashMap<>();
        // Only the identity fields present in the stored reply are sent, so a request may carry
        // any of email, mobile and email_or_mobile, or none of them.
        if (verificationResponse.data.email != null)
            vars.put("email", verificationResponse.data.email);
        if (verificationResponse.data.mobile != null)
            vars.put("mobile", verificationResponse.data.mobile);
        if (verificationResponse.data.identity != null)
            vars.put("email_or_mobile", verificationResponse.data.identity);

        vars.put("auto_login", "0");
        vars.put("can_ignore_verification", "0");
        // The mode flags are copied from the stored reply as strings, so a resend keeps the same
        // kind of flow as the original send.
        vars.put("new_customer", String.valueOf(verificationResponse.data.new_customer));
        vars.put("recover_password", String.valueOf(verificationResponse.data.recover_password));
        vars.put("get_registration_settings", String.valueOf(verificationResponse.data.get_registration_settings));

        // The reply arrives later through handleResponse and is matched by the service name set
        // above.
        currentRequest = WebServiceClient.requestWithProgress(this, webService, vars);
    }

    private void verifyCode() {
        String code = codeTextBox.getText().toString();
        // An empty code sends nothing and moves focus back to the field.
        if (ToolsCore.isNullOrEmpty(code)) {
            codeTextBox.requestFocus();
            return;
        }

        String webService = "verify_code";
        HashMap<String, String> vars = new HashMap<>();
        vars.put("auto_login", "0");
        vars.put("email_or_mobile", verificationResponse.data.identity);
        vars.put("verification_code", code);

        int mode = CodeVerificationActivity.verificationMode;
        // For example, mode 1 sends auto_login=0, email_or_mobile, verification_code and
        // recover_password=1; mode 0 sends get_registration_settings=1 in place of
        // recover_password.
        String paramName = mode == 0 ? "get_registration_settings" : (mode == 1 ? "recover_password" : null);
        if (paramName != null)
            vars.put(paramName, "1");

        currentRequest = WebServiceClient.requestWithProgress(this, webService, vars);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_code_verification_custom);
            applyPageHeader(ThemedActivity.PageType.Other, Tr.trans("Verification code"));
        } else {
            setContentView(R.layout.activity_code_verification);
            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Verification code"));
        }

        // initViews must run first because updateView writes into the views and the countdown it
        // creates.
        initViews();
        updateView();
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String webService, String content) {
        // When the base class rejects the reply, false is returned and neither handler runs.
        if (!super.handleResponse(success, requestId, webService, content))
            return false;

        // Unmatched service names are ignored but still reported as handled.
        switch (webService) {
            case "verify_code":
                handleVerifyCodeResponse(content);
                break;
            case "send_verification_code":
                handleSendCodeResponse(content);
                break;
        }

        return true;
    }
}
