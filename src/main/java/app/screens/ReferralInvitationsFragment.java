/*
 * Shows the user's referral invitations in one of three states: a vertical list, an empty state
 * with an add action, or a warning that replaces both. onCreateView inflates the layout, bindViews
 * looks up and styles the views, and then updateView decides which state is visible. The host
 * activity calls refresh and notifyInvitationChanged after invitations change, and onAttach
 * registers the fragment so the activity can make those calls.
 */
package app.screens;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

import adapters.FriendAdapter;

import app.ui.HomeLayoutBuilder;

public class ReferralInvitationsFragment extends ReferralFragmentBase {
    private View emptyView;
    private RecyclerView recyclerView;
    private FriendAdapter adapter;
    private Button addButton;
    private TextView warningLabel;

    /**
     * Both the empty-state button and the round add button lead to the activity's add-invitation
     * screen.
     */
    private void onAddClicked() {
        referralActivity.openAddInvitation();
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
    }

    private void setupList() {
        // A null list is replaced with an empty one so the adapter and the size check in
        // updateView can rely on it.
        if (response.data.invitations == null) {
            response.data.invitations = new ArrayList<>();
        }

        adapter = new FriendAdapter(referralActivity, response.data, 0);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(referralActivity,
                LinearLayoutManager.VERTICAL, false));
    }

    private void bindViews(View v) {
        emptyView = v.findViewById(R.id.emptyViewContainer);
        recyclerView = v.findViewById(R.id.commonRecyclerView);
        addButton = v.findViewById(R.id.invitationsButtonAdd);
        warningLabel = v.findViewById(R.id.invitationsLabelWarning);

        // When a warning is present the views are only looked up. The warning label stays visible,
        // and the empty-state and add buttons are left unstyled and without listeners; showWarning
        // then hides them.
        if (!ToolsCore.isNullOrEmpty(response.data.invitation_warning)) {
            return;
        }
        warningLabel.setVisibility(View.GONE);

        HomeLayoutBuilder.setTextWithDefaultColor(v.findViewById(R.id.emptyViewLabel), response.data.empty_message);

        CustomButton emptyViewButton = v.findViewById(R.id.emptyViewButton);
        emptyViewButton.setLabel(response.data.empty_action, "\ue800");
        HomeLayoutBuilder.styleCustomButton(emptyViewButton, true);
        emptyViewButton.setOnClickListener(this::onEmptyButtonClick);

        // The add button gets an oval background and text in the configured button colours.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_button_bg));
        addButton.setBackground(drawable);
        addButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_button_fg));
        addButton.setOnClickListener(this::onAddButtonClick);
        addButton.setVisibility(View.VISIBLE);
    }

    private void onEmptyButtonClick(View view) {
        onAddClicked();
    }

    private void onAddButtonClick(View view) {
        onAddClicked();
    }

    private void updateView() {
        // A non-empty warning takes priority, and no adapter is created on this path, so adapter
        // stays null.
        if (!ToolsCore.isNullOrEmpty(response.data.invitation_warning)) {
            showWarning();

            return;
        }

        setupList();
        // The list stays as laid out unless it is empty, in which case the empty state replaces
        // it.
        if (response.data.invitations.size() == 0) {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
    }

    private void showWarning() {
        warningLabel.setText(response.data.invitation_warning);
        warningLabel.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(G.getConfiguration().colors.warning_text_bg));
        warningLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_fg));
        addButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Forces the list state and redraws all rows. The null check covers the warning path, where
     * setupList never ran.
     */
    public void refresh() {
        showList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs setupList to have run, since adapter is only assigned there.
     */
    public void notifyInvitationChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        referralActivity.invitationsFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No response data means no view is built.
        if (response == null || response.data == null) {
            return null;
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_referralbyphone_invitations, container, false);
        bindViews(v);
        updateView();

        return v;
    }
}
