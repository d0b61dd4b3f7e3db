/*
 * Shows loyalty vouchers: either a no-discounts message or the discount list, chosen from the
 * loyalty response. It inflates the referral friends layout and uses its warning label id.
 * Responses arriving through onLoyaltyLoaded are stored and then either pushed into the existing
 * adapter or used to fill an existing view. The fragment stores itself as the activity's
 * vouchersFragment on attach.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import adapters.LoyaltyDiscountAdapter;

import app.ui.HomeLayoutBuilder;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.LoyaltyCore;

public class VouchersFragment extends LoyaltyFragmentBase {

    private TextView warningLabel;
    private RecyclerView recyclerView;
    private LoyaltyDiscountAdapter adapter;

    private void setupList() {

        // Each call builds a new adapter; whether one exists is what onLoyaltyLoaded checks to
        // choose between updating data and filling the view.
        adapter = new LoyaltyDiscountAdapter(loyaltyActivity, response.data);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(loyaltyActivity, LinearLayoutManager.VERTICAL, false));

    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.commonRecyclerView);
        // The friends label id is used because the inflated layout is the friends screen's layout.
        warningLabel = view.findViewById(R.id.friendsLabelWarning);
        if (ToolsCore.isNullOrEmpty(response.data.no_discounts_text))
            warningLabel.setVisibility(View.GONE);
    }

    private void updateContent() {
        // With an empty no_discounts_text the label is hidden and the list is shown and built;
        // with any other text the label shows it and the list is hidden.
        if (ToolsCore.isNullOrEmpty(response.data.no_discounts_text)) {
            warningLabel.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            setupList();
        } else {
            showWarning();
        }
    }

    private void showWarning() {
        warningLabel.setText(response.data.no_discounts_text);
        warningLabel.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(G.getConfiguration().colors.warning_text_bg));
        warningLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_fg));
        recyclerView.setVisibility(View.GONE);
    }

    public void onLoyaltyLoaded(LoyaltyCore.GetLoyaltyResponse response) {
        setResponse(response);
        // The adapter exists only after a view was created with a list. Without a view the response
        // is just stored for onCreateView; a view that showed the warning is filled again.
        if(adapter != null)
            adapter.setLoyaltyData(response.data);
        else if (getView() != null)
            updateContent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loyaltyActivity.vouchersFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning null leaves getView() null, so onLoyaltyLoaded then only stores later
        // responses.
        if (this.response == null || this.response.data == null)
            return null;

        View view = inflater.inflate(R.layout.fragment_referralbyphone_friends, container, false);

        bindViews(view);
        updateContent();

        return view;
    }

}
