/*
 * Shows loyalty-program data in three tabs, information, points history and vouchers, all built
 * from a static response that the launcher must set before starting the activity; without it the
 * activity closes at once. A confirmed yes/no dialog sends a "transform_loyalty" request. When the
 * answer is error-free, it replaces the static response and is pushed to each fragment that
 * exists.
 */
package ir.torravel.prestashop.Activities;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jamedad.R;

import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.LoyaltyCore;

import java.util.ArrayList;

import app.ui.BaseActivity;
import app.ui.FragmentTabAdapter;
import app.ui.HomeLayoutBuilder;
import app.ui.WebServiceClient;

import app.screens.VouchersFragment;
import app.screens.HistoryFragment;
import app.screens.InformationFragment;

public class LoyaltyActivity extends BaseActivity {

    /**
     * The fragments are public so other code can reach them; they stay null until setupTabs runs.
     */
    public InformationFragment infoFragment;
    public HistoryFragment pointsFragment;
    public VouchersFragment vouchersFragment;

    /**
     * Both statics are set from outside before launch; loyaltyResponse must have non-null data,
     * because tab titles and the dialog question come from it.
     */
    static LoyaltyCore.GetLoyaltyResponse loyaltyResponse;
    static String pageTitle;

    /**
     * Each fragment gets the same response. The page order is reversed for right-to-left locales.
     */
    private void setupTabs() {
        final TabLayout tabLayout = findViewById(R.id.loyaltyTabs);
        final ViewPager pager = findViewById(R.id.loyaltyContainer);
        infoFragment = new InformationFragment();
        infoFragment.setResponse(loyaltyResponse);
        pointsFragment = new HistoryFragment();
        pointsFragment.setResponse(loyaltyResponse);
        vouchersFragment = new VouchersFragment();
        vouchersFragment.setResponse(loyaltyResponse);
        final ArrayList<Fragment> fragments = new ArrayList<>();
        if (G.getLocalization().is_rtl == 1) {
            fragments.add(vouchersFragment);
            fragments.add(pointsFragment);
            fragments.add(infoFragment);
        } else {
            fragments.add(infoFragment);
            fragments.add(pointsFragment);
            fragments.add(vouchersFragment);
        }
        pager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));

        final ArrayList<String> titles = new ArrayList<>();
        if (G.getLocalization().is_rtl == 1) {
            titles.add(loyaltyResponse.data.translate("Vouchers"));
            titles.add(loyaltyResponse.data.translate("Points"));
            titles.add(loyaltyResponse.data.translate("Information"));
            // In RTL the last index is selected, which with three tabs is the Information page,
            // matching page 0 in left-to-right order.
            pager.setCurrentItem(tabLayout.getTabCount() - 1);
        } else {
            titles.add(loyaltyResponse.data.translate("Information"));
            titles.add(loyaltyResponse.data.translate("Points"));
            titles.add(loyaltyResponse.data.translate("Vouchers"));
            pager.setCurrentItem(0);
        }
        // Tabs that getTabAt cannot find are skipped, so a layout with fewer tabs still works.
        for (int i = 0; i < titles.size(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(titles.get(i));
            }
        }
        HomeLayoutBuilder.styleTabLayout(tabLayout);
    }

    /**
     * The parameters are unused; the signature only lets this be passed as a dialog click
     * callback.
     */
    private void onTransformConfirmed(final DialogInterface dialogInterface, final int which) {
        transformLoyalty();
    }

    /**
     * Errors at the top level or inside data are shown, and a null decode or missing data reports
     * a generic failure. Only an error-free answer replaces the static response and refreshes the
     * fragments, each through its own update method.
     */
    private void onLoyaltyResponse(final String response) {
        final LoyaltyCore.GetLoyaltyResponse loyaltyResponse = ToolsCore.jsonDecode(response, LoyaltyCore.GetLoyaltyResponse.class);
        if (loyaltyResponse != null) {
            if (loyaltyResponse.hasError) {
                ToolsCore.displayErrors(this, loyaltyResponse.errors);
            } else if (loyaltyResponse.data != null) {
                if (loyaltyResponse.data.hasError) {
                    ToolsCore.displayErrors(this, loyaltyResponse.data.errors);
                } else {
                    LoyaltyActivity.loyaltyResponse = loyaltyResponse;
                    if (infoFragment != null) {
                        infoFragment.onLoyaltyUpdated(loyaltyResponse);
                    }
                    if (pointsFragment != null) {
                        pointsFragment.updateResponse(loyaltyResponse);
                    }
                    if (vouchersFragment != null) {
                        vouchersFragment.onLoyaltyLoaded(loyaltyResponse);
                    }
                }
            } else {
                ToolsCore.operationFailed();
            }
        } else {
            ToolsCore.operationFailed();
        }
    }

    private void transformLoyalty() {
        // The request carries no parameters; the answer arrives in handleResponse.
        currentRequest = WebServiceClient.requestWithProgress(this, "transform_loyalty", null);
    }

    public void showTransformDialog() {
        ToolsCore.showDialogYesNo(this, loyaltyResponse.data.transformation_question, this::onTransformConfirmed);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs before any view is set, so setupTabs never reads a null response.
        if (loyaltyResponse == null) {
            finish();
            return;
        }
        HomeLayoutBuilder.applyRtlLocale(this);
        // Only the custom build sets a breadcrumb for the loyalty module action.
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_loyalty_custom);
            applyPageHeader(ThemedActivity.PageType.Other, pageTitle);
            setBreadcrumbForAction("module-loyalty");
        } else {
            setContentView(R.layout.activity_loyalty);
            HomeLayoutBuilder.setupToolbar(this, pageTitle);
        }
        setupTabs();
    }

    @Override
    public boolean handleResponse(final boolean success, final String requestId, final String method, final String response) {
        // Only "transform_loyalty" is handled here; other accepted methods still return true.
        if (!super.handleResponse(success, requestId, method, response)) {
            return false;
        }
        if ("transform_loyalty".equals(method)) {
            onLoyaltyResponse(response);
        }
        return true;
    }
}
