/*
 * Renders the discounts from a loyalty data object as styled cards. Each card pairs a translated
 * caption with a value for creation date, amount, code, validity window and status, and has a
 * button that opens the discount's details in an OK dialog. Captions are translated through the
 * same data object, so swapping it with setLoyaltyData changes both the rows and their wording. A
 * null data object or a null discount list yields no rows.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.HomeLayoutBuilder;

import ir.torravel.prestashop.Activities.LoyaltyActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.Modules.LoyaltyCore;

public class LoyaltyDiscountAdapter extends RecyclerView.Adapter<LoyaltyDiscountAdapter.DiscountViewHolder> {

    /**
     * Supplies both the discount rows and the translate function for captions; a null value gives
     * zero rows.
     */
    private LoyaltyCore.GetLoyaltyData loyaltyData;
    private LoyaltyActivity activity;

    public LoyaltyDiscountAdapter(LoyaltyActivity activity,LoyaltyCore.GetLoyaltyData loyaltyData){
        this.loyaltyData = loyaltyData;
        this.activity = activity;
    }

    /**
     * Shows the discount's details text in an OK dialog owned by the loyalty activity.
     */
    private void showDiscountDetails(LoyaltyCore.Discount discount, View v){
        ToolsCore.showDialogOk(activity,discount.details);
    }

    @Override
    public void onBindViewHolder(DiscountViewHolder holder, int position) {
        // Every caption and value is set on each bind, so a recycled card never shows a previous
        // discount's values.
        LoyaltyCore.Discount discount = loyaltyData.discounts.get(position);
        //dateAdd
        HomeLayoutBuilder.setTextWithDefaultColor(holder.dateAddLabel,loyaltyData.translate("Created"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.dateAdd,discount.date_add_display);

        //value
        HomeLayoutBuilder.setTextWithDefaultColor(holder.valueLabel,loyaltyData.translate("Value"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.value,discount.value);

        //code
        HomeLayoutBuilder.setTextWithDefaultColor(holder.codeLabel,loyaltyData.translate("Code"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.code,discount.code);

        //dateFrom
        HomeLayoutBuilder.setTextWithDefaultColor(holder.dateFromLabel,loyaltyData.translate("Valid from"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.dateFrom,discount.date_from_display);

        //dateTo
        HomeLayoutBuilder.setTextWithDefaultColor(holder.dateToLabel,loyaltyData.translate("Valid until"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.dateTo,discount.date_to_display);

        //status
        HomeLayoutBuilder.setTextWithDefaultColor(holder.stateLabel,loyaltyData.translate("Status"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.state,discount.state);

        //detailsButton
        holder.detailsButton.setText(loyaltyData.translate("Details"));
        // The button is styled on every bind after its text is set, and its listener captures this
        // discount so that the dialog shows this row's own details.
        HomeLayoutBuilder.styleCustomButton(holder.detailsButton,true);
        holder.detailsButton.setOnClickListener(v->showDiscountDetails(discount,v));
    }

    @Override
    public int getItemCount() {
        // Guards against both a null data object and a null list, so the adapter can exist before
        // any data arrives.
        return loyaltyData == null || loyaltyData.discounts == null?0:loyaltyData.discounts.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DiscountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView view = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.loyalty_discount_item, parent, false);
        // Card styling is applied once when the holder is created, not on each bind.
        ViewStyler.styleCard(view);
        return new DiscountViewHolder(view);
    }

    /**
     * Replaces the data and redraws every row, since both the count and the content may change.
     */
    public void setLoyaltyData(LoyaltyCore.GetLoyaltyData loyaltyData) {
        this.loyaltyData = loyaltyData;
        this.notifyDataSetChanged();
    }

    class DiscountViewHolder extends RecyclerView.ViewHolder{
        TextView dateAddLabel,dateAdd,valueLabel,value,codeLabel,code,dateFromLabel,dateFrom,dateToLabel,dateTo,stateLabel,state;
        CustomButton detailsButton;
        DiscountViewHolder(View v){
            super(v);
            dateAddLabel = v.findViewById(R.id.loyaltyDiscountLabelDateAddLabel);
            dateAdd = v.findViewById(R.id.loyaltyDiscountLabelDateAdd);

            valueLabel = v.findViewById(R.id.loyaltyDiscountLabelValueLabel);
            value = v.findViewById(R.id.loyaltyDiscountLabelValue);

            codeLabel = v.findViewById(R.id.loyaltyDiscountLabelCodeLabel);
            code = v.findViewById(R.id.loyaltyDiscountLabelCode);

            dateFromLabel = v.findViewById(R.id.loyaltyDiscountLabelDateFromLabel);
            dateFrom = v.findViewById(R.id.loyaltyDiscountLabelDateFrom);

            dateToLabel = v.findViewById(R.id.loyaltyDiscountLabelDateToLabel);
            dateTo = v.findViewById(R.id.loyaltyDiscountLabelDateTo);

            stateLabel = v.findViewById(R.id.loyaltyDiscountLabelStateLabel);
            state = v.findViewById(R.id.loyaltyDiscountLabelState);

            detailsButton = v.findViewById(R.id.loyaltyDiscountButtonDetails);
        }
    }
}
