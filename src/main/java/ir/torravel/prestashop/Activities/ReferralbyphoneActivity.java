/*
 * Shows a referral screen as three swipeable tabs (information, invitations and friends). They are
 * built from a reply that is handed in beforehand through the static referralResponse and title
 * fields. onCreate closes the screen when no reply was set; otherwise it picks a layout and builds
 * the tabs, passing the same reply object to each fragment. Adding an invitation goes through
 * AddInvitationActivity and returns via onActivityResult, which puts the new invitation into the
 * reply's list. Resending calls the web service and updates the date of the matching invitation.
 * Tab order and titles are mirrored for right-to-left locales.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jamedad.R;

import app.screens.ReferralFriendsFragment;
import app.screens.ReferralInformationFragment;
import app.screens.ReferralInvitationsFragment;

import app.ui.BaseActivity;
import app.ui.FragmentTabAdapter;
import app.ui.WebServiceClient;
import app.ui.UiHelper;

import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.ReferralbyphoneCore;

import java.util.ArrayList;
import java.util.HashMap;

public class ReferralbyphoneActivity extends BaseActivity {
    /**
     * Must be set before this activity starts, or onCreate finishes at once; the same object is
     * passed to all three fragments.
     */
    static ReferralbyphoneCore.GetReferralbyphoneResponse referralResponse;
    static String title;
    public ReferralInformationFragment informationFragment;

    public ReferralInvitationsFragment invitationsFragment;
    public ReferralFriendsFragment friendsFragment;


    private void setupTabs() {
        TabLayout tabLayout = findViewById(R.id.referralbyphoneTabs);
        ViewPager viewPager = findViewById(R.id.referralbyphoneContainer);

        // The three fragment fields stay null until setupTabs runs, and the resend and add-result
        // code calls invitationsFragment.
        informationFragment = new ReferralInformationFragment();
        informationFragment.setResponse(referralResponse);

        invitationsFragment = new ReferralInvitationsFragment();
        invitationsFragment.setResponse(referralResponse);

        friendsFragment = new ReferralFriendsFragment();
        friendsFragment.setResponse(referralResponse);

        ArrayList<Fragment> fragments = new ArrayList<>();

        // In right-to-left locales the order is reversed, so the information tab sits at the far
        // end; the title list below mirrors this order index for index.
        if (G.getLocalization().is_rtl == 1) {
            fragments.add(friendsFragment);
            fragments.add(invitationsFragment);
            fragments.add(informationFragment);
        } else {
            fragments.add(informationFragment);
            fragments.add(invitationsFragment);
            fragments.add(friendsFragment);
        }

        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        ArrayList<String> titles = new ArrayList<>();
        if (G.getLocalization().is_rtl == 1) {
            titles.add(referralResponse.data.translate("Friends"));
            titles.add(referralResponse.data.translate("Invitations"));
            titles.add(referralResponse.data.translate("Information"));
            // In right-to-left order the information fragment is last, so the pager is moved to
            // the last tab index.
            viewPager.setCurrentItem(tabLayout.getTabCount() - 1);
        } else {
            titles.add(referralResponse.data.translate("Information"));
            titles.add(referralResponse.data.translate("Invitations"));
            titles.add(referralResponse.data.translate("Friends"));
            viewPager.setCurrentItem(0);
        }

        // Titles are applied by position, and the null check skips any tab that does not exist.
        for (int i = 0; i < titles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
                tab.setText(titles.get(i));
        }

        UiHelper.styleTabLayout(tabLayout);
    }

    /**
     * Runs the same four checks as the other handlers: undecodable reply, top-level error, missing
     * data, then an error inside data. On success it finds the invitation by id, copies the new
     * display date into it and redraws only that position, stopping at the first match. An unknown
     * id still shows the message.
     */
    private void handleResendResponse(String responseText) {
        ReferralbyphoneCore.ResendReferralbyphoneResponse response = ToolsCore.jsonDecode(responseText, ReferralbyphoneCore.ResendReferralbyphoneResponse.class);
        if (response == null) {
            ToolsCore.operationFailed();
            return;
        }

        if (response.hasError) {
            ToolsCore.displayErrors(this, response.errors);
            return;
        }

        if (response.data == null) {
            ToolsCore.operationFailed();
            return;
        }

        if (response.data.hasError) {
            ToolsCore.displayErrors(this, response.data.errors);
            return;
        }

        for (int i = 0; i < referralResponse.data.invitations.size(); i++) {
            if (referralResponse.data.invitations.get(i).id_referralbyphone == response.data.id_referralbyphone) {
                referralResponse.data.invitations.get(i).date_display = response.data.date_display;
                invitationsFragment.notifyInvitationChanged(i);
                break;
            }
        }

        ToolsCore.displayInfo(response.data.message);
    }

    public void openAddInvitation() {
        // A non-empty invitation warning blocks the add form and is shown instead.
        if (!ToolsCore.isNullOrEmpty(referralResponse.data.invitation_warning)) {
            ToolsCore.displayWarning(referralResponse.data.invitation_warning);
            return;
        }

        // The add screen receives the data through a static field, and request code 1 is handled
        // in onActivityResult.
        AddInvitationActivity.referralData = referralResponse.data;
        startActivityForResult(new Intent(this, AddInvitationActivity.class), 1);
    }

    public void resendInvitation(int id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_referralbyphone", String.valueOf(id));
        // The reply is handled in handleResendResponse through handleResponse.
        currentRequest = WebServiceClient.requestWithProgress(this, "resend_referralbyphone", params);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String responseText) {
        if (!super.handleResponse(success, requestId, action, responseText))
            return false;

        // Only the resend action needs work here; other accepted actions just return true.
        if ("resend_referralbyphone".equals(action))
            handleResendResponse(responseText);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled screen or a result without an intent changes nothing.
        if (resultCode != RESULT_OK || data == null)
            return;

        switch (requestCode) {
            case 1:
                ReferralbyphoneCore.AddReferralbyphoneData addData = ToolsCore.jsonDecode(data.getStringExtra("data"), ReferralbyphoneCore.AddReferralbyphoneData.class);
                if (addData == null)
                    return;

                // This comparison is case-sensitive, so only "desc" puts the new invitation first;
                // any other value appends it.
                if (referralResponse.data.invitations_direction.equals("desc"))
                    referralResponse.data.invitations.add(0, addData.invitation);
                else
                    referralResponse.data.invitations.add(addData.invitation);

                // The whole invitations list is refreshed, because an insert at the front shifts
                // every row.
                invitationsFragment.refresh();
                ToolsCore.displayInfo(addData.message);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a reply there is nothing to build the tabs from, so the screen closes before any
        // layout is set.
        if (referralResponse == null) {
            finish();
            return;
        }

        UiHelper.applyRtlLocale(this);

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_referralbyphone_custom);

            // The custom layout uses the themed page header and a breadcrumb in place of the
            // standard toolbar.
            applyPageHeader(ThemedActivity.PageType.Other, title);
            setBreadcrumbForAction("module-referralbyphone");
        } else {
            setContentView(R.layout.activity_referralbyphone);
            UiHelper.setupToolbar(this, title);
        }
        setupTabs();
    }

}
