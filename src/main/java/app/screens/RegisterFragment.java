/*
 * Builds the registration form from the app configuration. The form has one or two identity inputs
 * with labels, a legal notice with tappable links, and a button that passes both inputs to the
 * host LoginActivity. onCreateView picks the layout variant, then setupViews labels the fields and
 * calls bindPrivacyPolicy. Legal links either open a URL or show HTML content in a dialog through
 * handleLegalLink.
 */
package app.screens;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jamedad.R;

import ir.torravel.prestashop.Activities.LoginActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ConfigurationCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

import app.ui.HomeLayoutBuilder;

public class RegisterFragment extends Fragment {
    /**
     * Kept as fields so the register click reads both inputs at tap time. In single-field mode
     * secondIdentityInput is hidden, not removed, and is still passed on.
     */
    private EditText firstIdentityInput;
    private EditText secondIdentityInput;

    private void handleLegalLink(ConfigurationCore.RegistrationSettings.LegalInformation.Link link) {
        // url_app passes 1 and url_browser passes 0 as the open mode. content is parsed as HTML,
        // using FROM_HTML_MODE_LEGACY on Android N and later, where the one-argument form is
        // deprecated. Any other action does nothing.
        switch (link.action) {
            case "url_app":
            case "url_browser":
                ToolsCore.openLink(getActivity(), link.url, link.action.equals("url_app") ? 1 : 0, link.clickable, false);
                break;
            case "content":
                ToolsCore.showDialogOk(getActivity(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(link.content, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(link.content));
        }
    }

    private void bindPrivacyPolicy(View v) {
        TextView titleView = v.findViewById(R.id.registerLabelPrivacyPolicyTitle);
        ConfigurationCore.RegistrationSettings.LegalInformation legalInformation = G.getConfiguration().registration_settings.legal_information;
        // Without legal information the title view is hidden and no spans are built.
        if (legalInformation == null) {
            titleView.setVisibility(View.GONE);

            return;
        }
        SpannableString spannable = new SpannableString(legalInformation.text);

        if (legalInformation.links != null) {
            for (ConfigurationCore.RegistrationSettings.LegalInformation.Link link: legalInformation.links) {
                // Each span captures its own link, so tapping a phrase opens that phrase's target.
                // The link is drawn in link_fg and is always underlined.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        handleLegalLink(link);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ToolsCore.fromHtml(legalInformation.link_fg));
                        ds.setUnderlineText(true);
                    }
                };

                int start = legalInformation.text.indexOf(link.clickable);
                if (start > -1) {
                    spannable.setSpan(clickableSpan, start, start + link.clickable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        titleView.setText(spannable);
        // LinkMovementMethod is what makes ClickableSpan taps reach onClick; without it the links
        // are drawn but do nothing.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        titleView.setTextColor(ToolsCore.fromHtml(legalInformation.text_fg));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, legalInformation.font_size);
        // setLineHeight exists only from Android P. A multiplier of 1 or less keeps the default
        // height, while 1.5 on a 40px line gives 60px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && legalInformation.line_height > 1) {
            titleView.setLineHeight((int) (titleView.getLineHeight() * legalInformation.line_height));
        }
    }

    private void setupViews(View v) {
        TextView label1 = v.findViewById(R.id.registerLabelIdentity1);
        TextView label2 = v.findViewById(R.id.registerLabelIdentity2);
        firstIdentityInput = v.findViewById(R.id.registerTextBoxIdentity1);
        secondIdentityInput = v.findViewById(R.id.registerTextBoxIdentity2);

        ConfigurationCore.RegistrationSettings registrationSettings = G.getConfiguration().registration_settings;
        // In dual-field mode both labels are translated and the order of email and mobile follows
        // the configuration. Otherwise one field with the configured label is shown, and the
        // second label and input are hidden.
        if (registrationSettings.isDualFieldRegistrationEnabled()) {
            String labelText;
            if (registrationSettings.isEmailFirstFieldForRegistration()) {
                HomeLayoutBuilder.setTextWithDefaultColor(label1, Tr.trans("Email"));
                labelText = Tr.trans("Mobile");
            } else {
                HomeLayoutBuilder.setTextWithDefaultColor(label1, Tr.trans("Mobile"));
                labelText = Tr.trans("Email");
            }
            HomeLayoutBuilder.setTextWithDefaultColor(label2, labelText);
        } else {
            HomeLayoutBuilder.setTextWithDefaultColor(label1, registrationSettings.email_or_mobile_label);
            label2.setVisibility(View.GONE);
            secondIdentityInput.setVisibility(View.GONE);
        }

        bindPrivacyPolicy(v);
        Button button = v.findViewById(R.id.registerButtonAdvance);
        button.setText(Tr.trans("Create an account"));
        ViewStyler.styleButton(button, true);

        // The host must be a LoginActivity or the cast throws. A null activity leaves the button
        // without a listener.
        LoginActivity activity = (LoginActivity) getActivity();
        if (activity != null) {
            button.setOnClickListener((view) -> onRegisterClick(activity, view));
        }
    }

    private void onRegisterClick(LoginActivity activity, View view) {
        activity.register(firstIdentityInput, secondIdentityInput);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(G.isCustomApp() ? R.layout.fragment_register_custom : R.layout.fragment_register, container, false);
        // The layout is the custom variant when G.isCustomApp() is true; setupViews expects the
        // ids that both variants are inflated with.
        setupViews(v);

        return v;
    }
}
