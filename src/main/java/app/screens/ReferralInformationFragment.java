/*
 * Fills the referral information screen from the response data held by the base class. Each text
 * section is shown with its description, or hidden when that text is empty, and a grid of share
 * buttons is built from the sharing settings. onCreateView inflates the layout and hands it to
 * fillSections, which runs bindSection for each section and bindSharing last. Share buttons send
 * taps to a clipboard copy, an SMS intent or a send intent aimed at one app, and a button is
 * disabled when its target package is not on the device. onAttach registers the fragment on the
 * host activity.
 */
package app.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

import app.ui.HomeLayoutBuilder;

public class ReferralInformationFragment extends ReferralFragmentBase {
    /**
     * Builds a plain-text ACTION_SEND intent limited to one package. If no activity in that
     * package accepts it, the ActivityNotFoundException is caught and a long toast names the
     * package instead of crashing.
     */
    private void shareToPackage(String packageName, String message) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage(packageName);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        try {
            referralActivity.startActivity(sendIntent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(referralActivity, packageName + " have not been installed!", Toast.LENGTH_LONG).show();
        }
    }

    private void sendSms(String message) {
        // The bare "sms:" URI with an sms_body extra opens a messaging app with the message filled
        // in and no recipient. If no app can handle it, a toast is shown.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        smsIntent.putExtra("sms_body", message);
        try {
            startActivity(smsIntent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(referralActivity, "No SMS app has been installed!", Toast.LENGTH_LONG).show();
        }
    }

    private void fillSections(View v) {
        // General info is always attempted; bindSection hides it when its text is empty.
        bindSection(v, response.data.general_info,
                R.id.referralbyphoneInformationGeneralInfoContainer,
                R.id.referralbyphoneInformationLabelGeneralInfo,
                R.id.referralbyphoneInformationGeneralInfoIcon
        );

        // The sponsor section is offered only when can_send_invitations is exactly 1. Any other
        // value hides its container even if sponsor_info has text.
        if (response.data.can_send_invitations == 1) {
            bindSection(v, response.data.sponsor_info,
                    R.id.referralbyphoneInformationSponsorInfoContainer,
                    R.id.referralbyphoneInformationLabelSponsorInfo,
                    R.id.referralbyphoneInformationSponsorInfoIcon
            );
        } else {
            v.findViewById(R.id.referralbyphoneInformationSponsorInfoContainer).setVisibility(View.GONE);
        }

        // Each flag records whether bindSection actually showed its discount section, which
        // decides the separator below them.
        boolean accountShown = false, orderShown = false, friendOrderShown = false;

        accountShown = bindSection(v, response.data.discount_acc,
                R.id.referralbyphoneInformationDiscountAccountContainer,
                R.id.referralbyphoneInformationLabelDiscountAccount,
                R.id.referralbyphoneInformationDiscountAccountIcon
        );

        orderShown = bindSection(v, response.data.discount_ord,
                R.id.referralbyphoneInformationDiscountOrderContainer,
                R.id.referralbyphoneInformationLabelDiscountOrder,
                R.id.referralbyphoneInformationDiscountOrderIcon
        );

        friendOrderShown = bindSection(v, response.data.discount_f_ord,
                R.id.referralbyphoneInformationDiscountFriendOrderContainer,
                R.id.referralbyphoneInformationLabelDiscountFriendOrder,
                R.id.referralbyphoneInformationDiscountFriendOrderIcon
        );

        // Separator2 stays if at least one of the three discount sections has text. For example,
        // only discount_ord filled gives true and the separator is shown; all three empty hides
        // it.
        if (accountShown || orderShown || friendOrderShown) {
            v.findViewById(R.id.referralbyphoneInformationSeparator2).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.referralbyphoneInformationSeparator2).setVisibility(View.GONE);
        }

        bindSection(v, response.data.sponsored_customers,
                R.id.referralbyphoneInformationSponsoredCustomersContainer,
                R.id.referralbyphoneInformationLabelSponsoredCustomers,
                R.id.referralbyphoneInformationSponsoredCustomersIcon
        );

        bindSection(v, response.data.friends_orders,
                R.id.referralbyphoneInformationFriendsOrdersContainer,
                R.id.referralbyphoneInformationLabelFriendsOrders,
                R.id.referralbyphoneInformationFriendsOrdersIcon
        );

        // Sharing is optional in the response; without it the share section keeps the layout's
        // default state.
        if (response.data.sharing != null) {
            bindSharing(v);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, which
     * turns the default true into false.
     */
    private boolean isPackageInstalled(String package_name) {
        PackageManager packageManager = referralActivity.getPackageManager();
        boolean res = true;

        try {
            packageManager.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            res = false;
        }

        return res;
    }


    /**
     * The clicked view is not used; the text goes to the clipboard through ToolsCore.
     */
    private void copyText(String text, View view) {
        ToolsCore.copyToClipboard(referralActivity, text);
    }

    private void shareBySms(String text, View view) {
        sendSms(text);
    }

    private void shareToApp(String app, String text, View view) {
        shareToPackage(app, text);
    }

    /**
     * Shows a section's description in its label and tints its icon with the configured default
     * text colour, then returns true. A null or empty description hides the whole container and
     * returns false, which callers use to decide on separators.
     */
    private boolean bindSection(View v, String description, int containerId, int labelId, int iconId) {
        if (ToolsCore.isNullOrEmpty(description)) {
            v.findViewById(containerId).setVisibility(View.GONE);

            return false;
        } else {
            TextView label = v.findViewById(labelId);
            TextView icon = v.findViewById(iconId);
            HomeLayoutBuilder.setTextWithDefaultColor(label, description);
            icon.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));

            return true;
        }
    }

    private void bindSharing(View v) {
        // A missing or empty button list returns before anything is touched, so no heading or rows
        // are added.
        ArrayList<String> buttons = response.data.sharing.buttons;
        if (buttons == null || buttons.size() == 0) {
            return;
        }

        bindSection(v, response.data.sharing.heading, R.id.referralbyphoneInformationSharingSectionContainer,
                R.id.referralbyphoneInformationSharingSectionLabel,
                R.id.referralbyphoneInformationSharingSectionIcon
        );

        // Buttons per row depend on the detected screen class; any class other than Mobile or
        // Phablet uses the tablet count.
        int items_in_row;
        switch (ToolsCore.detectScreenSize(referralActivity)) {
            case Mobile:
                items_in_row = response.data.sharing.items_in_mobile;
                break;
            case Phablet:
                items_in_row = response.data.sharing.items_in_phablet;
                break;
            default:
                items_in_row = response.data.sharing.items_in_tablet;
                break;
        }

        int buttonMargin = ToolsCore.dpToPx(4);
        LinearLayout container = v.findViewById(R.id.referralbyphoneInformationContainer);
        // currentRow is assigned on the first pass because start_new_row starts true, so addView
        // below never receives null.
        LinearLayout currentRow = null;
        boolean start_new_row = true;

        for (int cursor = 0; cursor < response.data.sharing.buttons.size(); cursor++) {
            if (start_new_row) {
                currentRow = new LinearLayout(referralActivity);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                container.addView(currentRow);

                start_new_row = false;
            }

            String button = response.data.sharing.buttons.get(cursor);
            String text = response.data.sharing.text;
            Button btn = new Button(referralActivity);
            // The button label is looked up in buttons_text using the button identifier itself as
            // the key.
            btn.setText(response.data.sharing.buttons_text.get(button));

            View.OnClickListener onClickListener = null;
            boolean enabled = true;
            // copy and sms are built-in actions. Any other identifier is treated as a package name
            // and gets a send intent for that app only when the package is installed; otherwise
            // the button is styled as disabled and gets no listener.
            switch (button) {
                case "copy":
                    // text and button are effectively final locals, so each lambda captures the
                    // values for its own button.
                    onClickListener = (view) -> copyText(text, view);
                    break;
                case "sms":
                    onClickListener = (view) -> shareBySms(text, view);
                    break;
                default:
                    if (isPackageInstalled(button)) {
                        onClickListener = (view) -> shareToApp(button, text, view);
                    } else {
                        enabled = false;
                    }
                    break;
            }

            if (onClickListener != null) {
                btn.setOnClickListener(onClickListener);
            }

            HomeLayoutBuilder.styleDefaultButton(btn, enabled);
            if (!enabled) {
                btn.setEnabled(false);
            }

            // Zero width with weight 1 splits each row evenly among its buttons, each with a 4dp
            // margin converted to pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layoutParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
            btn.setLayoutParams(layoutParams);
            // A row closes after every items_in_row buttons. With 5 buttons and items_in_row 2,
            // new rows start after cursor 1 and 3, giving rows of 2, 2 and 1. A count of zero or
            // less never starts a new row, so all buttons share one row.
            currentRow.addView(btn);

            // Start a new row once the current one holds items_in_row buttons
            if (items_in_row > 0 && ((cursor + 1) % items_in_row) == 0) {
                start_new_row = true;
            }

            // These run for every button, so the separator and the sharing container end up
            // visible whenever at least one button was added.
            v.findViewById(R.id.referralbyphoneInformationSeparator3).setVisibility(View.VISIBLE);
            v.findViewById(R.id.referralbyphoneInformationSharingSectionContainer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registers this instance on the host activity so the activity can reach the fragment
        // later.
        referralActivity.informationFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a loaded response no view is created and the fragment shows nothing.
        if (response == null || response.data == null) {
            return null;
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_referralbyphone_information, container, false);
        fillSections(v);

        return v;
    }
}
