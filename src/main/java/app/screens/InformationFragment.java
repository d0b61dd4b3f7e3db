/*
 * Shows the loyalty information panel: four text rows and an optional transformation button, all
 * filled from the loyalty response. onCreateView inflates the layout only when response data
 * exists and binds it at once. onLoyaltyUpdated stores a newer response and rebinds only if the
 * root view already exists. The fragment stores itself as the activity's infoFragment on attach,
 * and the button calls back into the activity to show its transform dialog.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jamedad.R;

import app.ui.HomeLayoutBuilder;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.LoyaltyCore;

public class InformationFragment extends LoyaltyFragmentBase {

    private View rootView;

    private void bindInformation() {

        // Each row is hidden when its text is null or empty; otherwise its label is filled and its
        // icon is recoloured with the colors.default_text_fg value.
        bindRow(rootView, response.data.message, R.id.loyaltyInformationMessageContainer, R.id.loyaltyInformationLabelMessage, R.id.loyaltyInformationMessageIcon);
        bindRow(rootView, response.data.categories, R.id.loyaltyInformationCategoriesContainer, R.id.loyaltyInformationLabelCategories, R.id.loyaltyInformationCategoriesIcon);
        bindRow(rootView, response.data.minimal_loyalty_text, R.id.loyaltyInformationMinimalLoyaltyContainer, R.id.loyaltyInformationLabelMinimalLoyalty, R.id.loyaltyInformationMinimalLoyaltyIcon);
        bindRow(rootView, response.data.total_points, R.id.loyaltyInformationTotalPointsContainer, R.id.loyaltyInformationLabelTotalPoints, R.id.loyaltyInformationTotalPointsIcon);

        CustomButton button = rootView.findViewById(R.id.loyaltyInformationButtonTransformation);

        // The button shows only when transformation_allowed is exactly 1; any other value, such as
        // 0 or 2, hides it and leaves its text and listener unchanged.
        button.setVisibility(response.data.transformation_allowed == 1 ? View.VISIBLE : View.GONE);
        if(response.data.transformation_allowed == 1 ) {
            button.setText(response.data.transformation_text);
            HomeLayoutBuilder.styleCustomButton(button, true);
            button.setOnClickListener(this::onTransformClicked);
        }

    }

    private void onTransformClicked(View view) {
        loyaltyActivity.showTransformDialog();
    }

    private void bindRow(View parentView, String value, int containerId, int labelId, int iconId) {
        if (ToolsCore.isNullOrEmpty(value))
            parentView.findViewById(containerId).setVisibility(View.GONE);
        else {
            TextView label = parentView.findViewById(labelId);
            HomeLayoutBuilder.setTextWithDefaultColor(label, value);

            TextView icon = parentView.findViewById(iconId);
            icon.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
            // VISIBLE is set explicitly so that a row hidden by an earlier bind with empty text
            // comes back when a later response supplies a value.
            parentView.findViewById(containerId).setVisibility(View.VISIBLE);
        }
    }

    public void onLoyaltyUpdated(LoyaltyCore.GetLoyaltyResponse response) {
        setResponse(response);
        // Before onCreateView, rootView is null and bindRow would fail on findViewById, so the
        // response is only kept for the next view.
        if (rootView != null)
            bindInformation();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loyaltyActivity.infoFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (this.response == null || this.response.data == null)
            return null;

        rootView = inflater.inflate(R.layout.fragment_loyalty_information, container, false);
        bindInformation();

        return rootView;
    }

}
