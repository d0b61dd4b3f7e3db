/*
 * Runs a combined login and registration screen whose two tab fragments call back into login,
 * register and recoverPassword, each of which sends a request through WebServiceClient. Answers
 * come back through handleResponse and are routed by method name. A successful authentication
 * updates the shared configuration and cookie, then finishes. Verification-code answers launch
 * CodeVerificationActivity or CreateAccountActivity, handing data over in their static fields
 * first; their results return to onActivityResult under request codes 1, 2 and 3. After
 * registration, an optional link is opened from onResume, and login is finished on the resume that
 * follows it.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jamedad.R;

import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.ConfigurationCore;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.LoginCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CustomerCore;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.BaseActivity;
import app.ui.FragmentTabAdapter;
import app.ui.HomeLayoutBuilder;
import app.ui.WebServiceClient;

import app.screens.LoginFragment;
import app.screens.RegisterFragment;

public class LoginActivity extends BaseActivity {

    /**
     * Read when CodeVerificationActivity returns under request code 1, to open account creation.
     */
    static CustomerCore.SendVerificationCodeResponse pendingVerificationResponse;

    /**
     * The credentials are kept from login until the authentication answer arrives, and then
     * written into the cookie.
     */
    private String loginEmail;
    private String loginPassword;

    /**
     * Holds the last successful verification-code answer, which the child activities and the
     * post-registration steps read; it is reset to null at the start of every new verification
     * answer.
     */
    private CustomerCore.SendVerificationCodeResponse verificationResponse;

    /**
     * The two resume flags form a two-step sequence: the first makes onResume open the
     * registration link, and the second makes the next onResume finish login.
     */
    private boolean openRegistrationLinkOnResume = false;
    private boolean finishLoginOnResume = false;
    private boolean noGuestMode = false;

    /**
     * Mode 0 is verification for a new customer and returns under request code 1; any other mode
     * returns under code 2, which onActivityResult answers with a message dialog. The static
     * fields must be set before the activity is started so it can read them.
     */
    private void startCodeVerification(final int mode) {
        CodeVerificationActivity.verificationResponse = verificationResponse;
        CodeVerificationActivity.verificationMode = mode;
        startActivityForResult(new Intent(this, CodeVerificationActivity.class),
                mode == 0 ? 1 : 2);
    }

    /**
     * Request code 3 brings the result back to handleAfterRegistration through onActivityResult.
     */
    private void startCreateAccount(final CustomerCore.SendVerificationCodeResponse response) {
        CreateAccountActivity.verificationResponse = verificationResponse;
        CreateAccountActivity.formDataResponse = response;
        startActivityForResult(new Intent(this, CreateAccountActivity.class), 3);
    }

    private void readNoGuestExtra() {
        noGuestMode = getIntent().getBooleanExtra("noGuest", false);
    }

    /**
     * Tab order is reversed for right-to-left locales, so the login and register indices are
     * tracked separately. A configured default of 1 selects the register tab and any other value
     * selects login. For example, with RTL and a default of 1, registerTab is 0, which is the
     * register page.
     */
    private void setupTabs() {
        final TabLayout tabLayout = findViewById(R.id.loginTabs);
        final ViewPager pager = findViewById(R.id.loginContainer);
        final RegisterFragment registerFragment = new RegisterFragment();
        final LoginFragment loginFragment = new LoginFragment();
        final ArrayList<Fragment> fragments = new ArrayList<>();
        if (G.getLocalization().is_rtl == 1) {
            fragments.add(registerFragment);
            fragments.add(loginFragment);
        } else {
            fragments.add(loginFragment);
            fragments.add(registerFragment);
        }
        pager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));

        final ArrayList<String> titles = new ArrayList<>();
        int loginTab = 0;
        int registerTab = 1;
        if (G.getLocalization().is_rtl == 1) {
            titles.add(Tr.trans("Register"));
            titles.add(Tr.trans("Login"));
            loginTab = 1;
            registerTab = 0;
        } else {
            titles.add(Tr.trans("Login"));
            titles.add(Tr.trans("Register"));
        }
        // Callers that arrive with the noGuest extra use their own default tab setting.
        final int defaultTab = noGuestMode
                ? G.getConfiguration().login_tab_no_guest
                : G.getConfiguration().login_tab_normal;
        pager.setCurrentItem(defaultTab == 1 ? registerTab : loginTab);

        // getTabAt can return null when the layout has fewer tabs than titles, so missing tabs are
        // skipped.
        for (int i = 0; i < titles.size(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(titles.get(i));
            }
        }
        HomeLayoutBuilder.styleTabLayout(tabLayout);
    }

    /**
     * Only "url_app" or "url_browser" with a non-empty link delays finishing; the link is opened
     * from onResume, which runs after onActivityResult. Every other case, including a missing
     * response, finishes right away.
     */
    private void handleAfterRegistration() {
        if (verificationResponse != null && verificationResponse.data != null
                && !ToolsCore.isNullOrEmpty(verificationResponse.data.after_registration_action)) {
            switch (verificationResponse.data.after_registration_action) {
                case "url_app":
                case "url_browser":
                    if (!ToolsCore.isNullOrEmpty(verificationResponse.data.after_registration_link)) {
                        openRegistrationLinkOnResume = true;
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        finishLogin();
    }

    /**
     * In noGuest mode no caller waits for a result, so the main screen is started instead of
     * returning RESULT_OK.
     */
    private void finishLogin() {
        if (noGuestMode) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * The flags are switched before the link is opened, so returning from the link finishes login
     * instead of opening it again. "url_app" passes 1 to openLink and "url_browser" passes 0.
     */
    private void openRegistrationLink() {
        openRegistrationLinkOnResume = false;
        finishLoginOnResume = true;
        final boolean isCustomTab = verificationResponse.data.after_registration_action.equals("url_app");
        ToolsCore.openLink(this, verificationResponse.data.after_registration_link, isCustomTab ? 1 : 0,
                Tr.trans("Welcome"), verificationResponse.data.customer_centric == 1);
    }

    /**
     * A null decode means unreadable JSON. Account options and the icon are copied into the
     * configuration only when options are present. The cookie is refreshed from the response
     * before the remembered email and password are added and written.
     */
    private void onLoginResponse(final String response) {
        final LoginCore.LoginResponse loginResponse = ToolsCore.jsonDecode(response, LoginCore.LoginResponse.class);
        if (loginResponse == null) {
            ToolsCore.operationFailed();
        } else if (loginResponse.hasError) {
            ToolsCore.displayErrors(this, loginResponse.errors);
        } else {
            if (loginResponse.data.account_options != null) {
                final ConfigurationCore.Configuration configuration = G.getConfiguration();
                configuration.account_options = loginResponse.data.account_options;
                configuration.account_icon = loginResponse.data.account_icon;
                G.setConfiguration(configuration);
            }
            CookieCore.update(loginResponse);
            final CookieCore.Cookie cookie = G.getCookie();
            cookie.email = loginEmail;
            cookie.password = loginPassword;
            cookie.write();
            finishLogin();
        }
    }

    /**
     * The local variable shadows the field, and the field is set only for an error-free answer.
     * New customer with verification needed: code check in mode 0. New customer without it:
     * straight to account creation. Existing customer with verification needed: code check in mode
     * 1. Existing customer without it: only the server message is shown.
     */
    private void onVerificationCodeResponse(final String response) {
        verificationResponse = null;
        final CustomerCore.SendVerificationCodeResponse verificationResponse
                = ToolsCore.jsonDecode(response, CustomerCore.SendVerificationCodeResponse.class);
        if (verificationResponse != null) {
            if (verificationResponse.hasError) {
                ToolsCore.displayErrors(this, verificationResponse.errors);
            } else if (verificationResponse.data != null) {
                if (verificationResponse.data.hasError) {
                    ToolsCore.displayErrors(this, verificationResponse.data.errors);
                } else {
                    this.verificationResponse = verificationResponse;
                    if (verificationResponse.data.new_customer == 1) {
                        if (verificationResponse.data.ignore_verification == 0) {
                            startCodeVerification(0);
                        } else {
                            startCreateAccount(verificationResponse);
                        }
                    } else if (verificationResponse.data.ignore_verification == 0) {
                        startCodeVerification(1);
                    } else {
                        ToolsCore.showDialogOk(this, verificationResponse.data.message);
                    }
                }
            } else {
                ToolsCore.operationFailed();
            }
        } else {
            ToolsCore.operationFailed();
        }
    }

    /**
     * Password recovery goes through the same send_verification_code call, with new_customer set
     * to 0, so its answer takes the existing-customer branch of onVerificationCodeResponse.
     */
    public void recoverPassword(final EditText editText) {
        final String emailOrMobile = editText.getText().toString();
        if (ToolsCore.isNullOrWhiteSpace(emailOrMobile)) {
            ToolsCore.displayWarning(G.getConfiguration().registration_settings.recovery_error);
            editText.requestFocus();
        } else {
            final HashMap<String, String> params = new HashMap<>();
            params.put("auto_login", "0");
            params.put("new_customer", "0");
            params.put("can_ignore_verification", "1");
            params.put("email_or_mobile", emailOrMobile);
            params.put("recover_password", "1");
            currentRequest = WebServiceClient.requestWithProgress(this, "send_verification_code", params);
        }
    }

    /**
     * Empty or whitespace-only fields only move the focus and send nothing; the email field is
     * checked before the password field.
     */
    public void login(final EditText emailOrMobile, final EditText password) {
        final String email = emailOrMobile.getText().toString();
        if (ToolsCore.isNullOrWhiteSpace(email)) {
            emailOrMobile.requestFocus();
        } else {
            final String passwordString = password.getText().toString();
            if (ToolsCore.isNullOrWhiteSpace(passwordString)) {
                password.requestFocus();
            } else {
                loginEmail = emailOrMobile.getText().toString();
                loginPassword = password.getText().toString();
                final HashMap<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("passwd", passwordString);
                currentRequest = WebServiceClient.requestWithProgress(this, "authentication", params);
            }
        }
    }

    /**
     * With dual fields, the configuration decides which input holds the email. A field counts as
     * missing only when it is required and empty, and whitespace passes that check. With a single
     * field, whitespace-only input counts as empty.
     */
    public void register(final EditText editText1, final EditText editText2) {
        boolean error = false;
        final HashMap<String, String> params = new HashMap<>();
        if (G.getConfiguration().registration_settings.isDualFieldRegistrationEnabled()) {
            final boolean emailFirst = G.getConfiguration().registration_settings.isEmailFirstFieldForRegistration();
            final String email;
            final String mobile;
            final String value1 = editText1.getText().toString();
            final String value2 = editText2.getText().toString();
            if (emailFirst) {
                email = value1;
                mobile = value2;
            } else {
                email = value2;
                mobile = value1;
            }
            final boolean emailError = G.getConfiguration().registration_settings.isEmailRequiredForRegistration()
                    && ToolsCore.isNullOrEmpty(email);
            final boolean mobileError = G.getConfiguration().registration_settings.isMobileRequiredForRegistration()
                    && ToolsCore.isNullOrEmpty(mobile);
            error = emailError || mobileError;
            if (!error) {
                params.put("email", email);
                params.put("mobile", mobile);
            }
        } else {
            final String value1 = editText1.getText().toString();
            error = ToolsCore.isNullOrWhiteSpace(value1);
            if (!error) {
                params.put("email_or_mobile", value1);
            }
        }

        if (error) {
            ToolsCore.displayWarning(G.getConfiguration().registration_settings.registration_error);
        } else {
            // get_registration_settings asks the server to include form settings, which
            // startCreateAccount passes on as formDataResponse.
            params.put("auto_login", "0");
            params.put("new_customer", "1");
            params.put("can_ignore_verification", "1");
            params.put("get_registration_settings", "1");
            currentRequest = WebServiceClient.requestWithProgress(this, "send_verification_code", params);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child activities leave this screen unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                startCreateAccount(pendingVerificationResponse);
                break;
            case 2:
                ToolsCore.showDialogOk(this, data.getStringExtra("message"));
                break;
            case 3:
                handleAfterRegistration();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        // The two builds use different layouts and headers; both must include the loginTabs and
        // loginContainer views that setupTabs looks up.
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_login_custom);
            applyPageHeader(ThemedActivity.PageType.Other, Tr.trans("Login and register"));
        } else {
            setContentView(R.layout.activity_login);
            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Login and register"));
        }
        // noGuestMode must be read before setupTabs, which uses it to pick the default tab.
        readNoGuestExtra();
        setupTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Open the post-registration link once, then finish login when coming back from it.
        if (openRegistrationLinkOnResume) {
            openRegistrationLink();
        } else if (finishLoginOnResume) {
            finishLogin();
        }
    }

    @Override
    public boolean handleResponse(final boolean success, final String requestId, final String method, final String response) {
        // When the base class rejects the response, no handler runs. Unknown method names are
        // ignored but still return true.
        if (!super.handleResponse(success, requestId, method, response)) {
            return false;
        }
        switch (method) {
            case "authentication":
                onLoginResponse(response);
                break;
            case "send_verification_code":
                onVerificationCodeResponse(response);
                break;
        }
        return true;
    }
}
