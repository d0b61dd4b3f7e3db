/*
 * Shows the orders from a loyalty data object as styled cards, each pairing translated captions
 * with the order reference, date, points and points status. The same data object supplies both the
 * rows and the caption translations. setLoyaltyData replaces it and redraws every row.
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

import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.Modules.LoyaltyCore;

public class LoyaltyOrderAdapter extends RecyclerView.Adapter<LoyaltyOrderAdapter.OrderViewHolder> {

    /**
     * Must be non-null, with a non-null orders list, whenever the RecyclerView asks for the count,
     * because getItemCount reads it without checks.
     */
    private LoyaltyCore.GetLoyaltyData loyaltyData;

    public LoyaltyOrderAdapter(LoyaltyCore.GetLoyaltyData loyaltyData){
        this.loyaltyData = loyaltyData;
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        // All four caption and value pairs are rewritten on each bind, so recycled cards carry
        // nothing over from earlier rows.
        LoyaltyCore.Order order = loyaltyData.orders.get(position);
        HomeLayoutBuilder.setTextWithDefaultColor(holder.orderLabel,loyaltyData.translate("Order"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.order,order.order);

        HomeLayoutBuilder.setTextWithDefaultColor(holder.dateLabel,loyaltyData.translate("Date"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.date,order.date_display);

        HomeLayoutBuilder.setTextWithDefaultColor(holder.pointsLabel,loyaltyData.translate("Points"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.points,order.points_display);

        HomeLayoutBuilder.setTextWithDefaultColor(holder.stateLabel,loyaltyData.translate("Points Status"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.state,order.state);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView view = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.loyalty_order_item, parent, false);
        // Card styling happens once per created holder, not on bind.
        ViewStyler.styleCard(view);
        return new OrderViewHolder(view);
    }

    public void setLoyaltyData(LoyaltyCore.GetLoyaltyData loyaltyData) {
        this.loyaltyData = loyaltyData;
        // notifyDataSetChanged refreshes every row because the new data may differ in both size
        // and content.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return loyaltyData.orders.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes if the list is reordered.
        return position;
    }

    class OrderViewHolder extends RecyclerView.ViewHolder{
        TextView orderLabel,order,dateLabel,date,pointsLabel,points,stateLabel,state;
        OrderViewHolder(View v){
            super(v);
            orderLabel = v.findViewById(R.id.loyaltyOrderLabelOrderLabel);
            order = v.findViewById(R.id.loyaltyOrderLabelOrder);

            dateLabel = v.findViewById(R.id.loyaltyOrderLabelDateLabel);
            date = v.findViewById(R.id.loyaltyOrderLabelDate);

            pointsLabel = v.findViewById(R.id.loyaltyOrderLabelPointsLabel);
            points = v.findViewById(R.id.loyaltyOrderLabelPoints);

            stateLabel = v.findViewById(R.id.loyaltyOrderLabelStateLabel);
            state = v.findViewById(R.id.loyaltyOrderLabelState);
        }
    }
}
