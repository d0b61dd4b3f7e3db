/*
 * Shows the referral friends tab: either a warning text or the friends list, chosen from the
 * referral response. onCreateView inflates the layout only when response data exists, binds the
 * views, then updateContent picks one branch. The fragment stores itself as the activity's
 * friendsFragment on attach.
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

import app.ui.HomeLayoutBuilder;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

import adapters.FriendAdapter;

public class ReferralFriendsFragment extends ReferralFragmentBase {

    private TextView warningLabel;
    private RecyclerView recyclerView;

    private void setupList() {

        // A null friends list is replaced inside the shared response object itself, so the data
        // handed to the adapter never holds a null list.
        if (response.data.friends == null)
            response.data.friends = new ArrayList<>();

        FriendAdapter adapter = new FriendAdapter(referralActivity, response.data, 1);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(referralActivity, LinearLayoutManager.VERTICAL, false));

    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.commonRecyclerView);
        warningLabel = view.findViewById(R.id.friendsLabelWarning);

        // This uses the same test as updateContent, so only one of the two is visible: an empty
        // warning shows the list, and any other text shows the warning with the list hidden.
        if (ToolsCore.isNullOrEmpty(response.data.friends_warning))
            warningLabel.setVisibility(View.GONE);
    }

    private void updateContent() {
        if (ToolsCore.isNullOrEmpty(response.data.friends_warning)) {
            setupList();
        } else {
            showWarning();
        }
    }

    private void showWarning() {
        warningLabel.setText(response.data.friends_warning);
        warningLabel.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(G.getConfiguration().colors.warning_text_bg));
        warningLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_fg));
        recyclerView.setVisibility(View.GONE);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // super.onAttach must run first, because it is what sets referralActivity.
        referralActivity.friendsFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (this.response == null || this.response.data == null)
            return null;

        View view = inflater.inflate(R.layout.fragment_referralbyphone_friends, container, false);

        bindViews(view);
        updateContent();

        return view;
    }

}
