/*
 * Builds the login form: two labels, the email-or-mobile and password inputs, a show/hide toggle,
 * a forgotten-password button and a login button. Clicks are passed to the hosting LoginActivity,
 * which receives the input fields themselves rather than their text. The toggle's current icon
 * glyph is the only record of whether the password is visible. updatePasswordTransformation
 * derives the input's masking from that glyph, both after a toggle and after view state is
 * restored.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jamedad.R;

import app.ui.HomeLayoutBuilder;

import ir.torravel.prestashop.Activities.LoginActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

public class LoginFragment extends Fragment {

    private EditText emailOrMobileInput;
    private EditText passwordInput;
    private CustomButton passwordToggleButton;

    private void bindViews(View view) {

        // If the fragment is not attached, activity is null and the forget and login buttons get
        // no click listeners; a host other than LoginActivity throws ClassCastException.
        LoginActivity activity = (LoginActivity) getActivity();

        TextView emailOrMobileLabel = view.findViewById(R.id.loginLabelEmailOrMobile);
        HomeLayoutBuilder.setTextWithDefaultColor(emailOrMobileLabel, G.getConfiguration().registration_settings.email_or_mobile_label);

        TextView passwordLabel = view.findViewById(R.id.loginLabelPassword);
        HomeLayoutBuilder.setTextWithDefaultColor(passwordLabel, Tr.trans("Password"));

        emailOrMobileInput = view.findViewById(R.id.loginTextBoxEmailOrMobile);
        passwordInput = view.findViewById(R.id.loginTextBoxPassword);
        passwordToggleButton = view.findViewById(R.id.loginButtonShowHidePassword);
        // The toggle starts on the glyph that updatePasswordTransformation treats as hidden, so
        // the password begins masked.
        passwordToggleButton.setLabel(null, "\uE82A");
        passwordToggleButton.setOnClickListener(this::togglePasswordVisibility);

        CustomButton forgetButton = view.findViewById(R.id.loginButtonForget);
        forgetButton.setText(Tr.trans("Forgot your password?"));
        forgetButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
        if (activity != null)
            forgetButton.setOnClickListener(v -> onForgetClicked(activity, v));

        Button loginButton = view.findViewById(R.id.loginButtonAdvance);
        loginButton.setText(Tr.trans("Login"));
        ViewStyler.styleButton(loginButton, true);
        if (activity != null)
            loginButton.setOnClickListener(v -> onLoginClicked(activity, v));

    }

    private void togglePasswordVisibility(View view) {
        // The glyph flips to the other of the two, and masking is then recomputed from the new
        // glyph.
        passwordToggleButton.setLabel(null, passwordToggleButton.getIcon().equals("\uE82B") ? "\uE82A" : "\uE82B");
        updatePasswordTransformation();
    }

    private void onForgetClicked(LoginActivity activity, View view) {
        activity.recoverPassword(emailOrMobileInput);
    }

    private void onLoginClicked(LoginActivity activity, View view) {
        activity.login(emailOrMobileInput, passwordInput);
    }

    private void updatePasswordTransformation() {
        this.passwordInput.setTransformationMethod(
            passwordToggleButton.getIcon().equals("\uE82B") ?
                null : 
                new android.text.method.PasswordTransformationMethod());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The isCustomApp flag picks the layout; both layouts must hold every id that bindViews
        // looks up, or findViewById returns null and binding fails.
        View view = inflater.inflate(G.isCustomApp() ? 
                    R.layout.fragment_login_custom : 
                    R.layout.fragment_login, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Masking is applied again from the toggle's glyph after saved view state is restored, so
        // the input keeps matching the toggle.
        updatePasswordTransformation();
    }

}
