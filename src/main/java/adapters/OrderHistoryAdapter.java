/*
 * Shows a customer's order history as styled cards with reference, date, total, state, payment,
 * downloads and action buttons. The data comes from one GetOrdersData: the order list plus two
 * settings that apply to every card, whether reordering is allowed and which payment type to pass
 * when opening a payment link. Detail, download and reorder taps are handed back to
 * OrderHistoryActivity, while checkout opens the order's payment_url through ToolsCore.openLink.
 * Each bind sets the visibility of every optional part explicitly, so a recycled card never keeps
 * the previous order's layout.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.HomeLayoutBuilder;
import ir.torravel.prestashop.Activities.OrderHistoryActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.OrderHistoryCore;

import java.util.ArrayList;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderViewHolder>
{
    private OrderHistoryActivity activity;
    /**
     * Kept by reference from the data object, not copied; getItemCount treats null as empty.
     */
    private final ArrayList<OrderHistoryCore.Order> orders;
    /**
     * Passed unchanged to openLink when a checkout link is opened.
     */
    private byte paymentType;
    private boolean reorderingAllowed;
    public OrderHistoryAdapter(OrderHistoryActivity activity, OrderHistoryCore.GetOrdersData data)
    {
        this.activity=activity;
        this.orders =data.orders;
        // Only a value of 1 enables reordering; any other value turns it off for all cards.
        this.reorderingAllowed= data.reordering_allowed==1;
        this.paymentType=data.payment_type;
    }
    /**
     * A download tap asks the activity for the order detail by the order's id.
     */
    private void onDownloadClick(OrderHistoryCore.Order order,View v)
    {
        activity.requestOrderDetail(order.id_order);
    }

    /**
     * Requests a reorder for this order's id.
     */
    private void onReorderClick(OrderHistoryCore.Order order,View v)
    {
        activity.requestReorder(order.id_order);
    }
    /**
     * Opens payment_url with the adapter-wide payment type and a translated "Checkout" title.
     */
    private void onCheckoutClick(OrderHistoryCore.Order order,View v)
    {
        ToolsCore.openLink(activity,order.payment_url,paymentType, Tr.trans("Checkout"));
    }
    private void onOrderDetailClick(OrderHistoryCore.Order order,View v)
    {
        activity.requestOrderDetail(order.id_order);
    }
    @Override
    public int getItemCount() {
        return orders==null? 0: orders.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item id; it matters only when stable ids are enabled.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        OrderHistoryCore.Order order= orders.get(position);
        HomeLayoutBuilder.setTextWithDefaultColor(holder.referenceView, order.reference);
        HomeLayoutBuilder.setTextWithDefaultColor(holder.dateView, order.date_add_display);
        HomeLayoutBuilder.setTextWithDefaultColor(holder.totalPaidLabelView, Tr.trans("Total paid"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.totalPaidView, order.total_paid_display);
        HomeLayoutBuilder.setTextWithDefaultColor(holder.orderStateLabelView, Tr.trans("Order state"));
        // The state label takes its background and text colors from the order rather than the
        // default text color.
        holder.orderStateView.setText(order.order_state);
        holder.orderStateView.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(order.order_state_color_bg));
        holder.orderStateView.setTextColor(ToolsCore.fromHtml(order.order_state_color_fg));
        // Empty payment hides the whole payment row; the other branch must set VISIBLE again
        // because an earlier order may have hidden this holder's row.
        if (ToolsCore.isNullOrEmpty(order.payment))
        {
            holder.paymentContainer.setVisibility(View.GONE);
        }
        else
        {
            HomeLayoutBuilder.setTextWithDefaultColor(holder.paymentLabelView, Tr.trans("Payment method"));
            HomeLayoutBuilder.setTextWithDefaultColor(holder.paymentView, order.payment);
            holder.paymentContainer.setVisibility(View.VISIBLE);
        }
        // The download row needs both has_download equal to 1 and non-empty display text.
        if (order.has_download==1 && !ToolsCore.isNullOrEmpty(order.download_display))
        {
            HomeLayoutBuilder.setTextWithDefaultColor(holder.downloadView, order.download_display);
            HomeLayoutBuilder.setTextWithDefaultColor(holder.downloadSymbolView, "\ue805");
            holder.downloadSymbolView.setOnClickListener((v)->onDownloadClick(order,v));
            holder.downloadContainer.setVisibility(View.VISIBLE);
        }
        else
            holder.downloadContainer.setVisibility(View.GONE);
        // One button slot covers three cases: Reorder when reordering is allowed, Checkout when it
        // is not but a payment_url exists, and otherwise the button and its spacer are hidden. The
        // Reorder icon depends on is_rtl.
        if (reorderingAllowed)
        {
            holder.reorderButton.setLabel(Tr.trans("Reorder"),G.getLocalization().is_rtl==1?"\ue817":"\ue819");
            HomeLayoutBuilder.styleCustomButton(holder.reorderButton, true);
            holder.reorderButton.setOnClickListener((v)->onReorderClick(order,v));
            holder.reorderButton.setVisibility(View.VISIBLE);
            holder.spaceView.setVisibility(View.VISIBLE);
        }
        else
        {
            if (ToolsCore.isNullOrEmpty(order.payment_url))
            {//there is no payment_url, remove the checkout button
                holder.reorderButton.setVisibility(View.GONE);
                holder.spaceView.setVisibility(View.GONE);
            }
            else
            {
                holder.reorderButton.setLabel(Tr.trans("Checkout"),"\ue81b");
                HomeLayoutBuilder.styleCustomButton(holder.reorderButton, true);
                holder.reorderButton.setOnClickListener((v)->onCheckoutClick(order,v));
                holder.reorderButton.setVisibility(View.VISIBLE);
                holder.spaceView.setVisibility(View.VISIBLE);
            }
        }
        //order detail button
        holder.detailsButton.setLabel(Tr.trans("Order detail"), G.getLocalization().is_rtl==1?"\ue80e":"\ue80f");
        // The details button is styled and labelled on every bind, with an icon that depends on
        // is_rtl.
        HomeLayoutBuilder.styleCustomButton(holder.detailsButton,true);
        holder.detailsButton.refresh();
        holder.detailsButton.setOnClickListener((v)->onOrderDetailClick(order,v));
    }
    @Override
    public OrderHistoryAdapter.OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The root of order_item must be a CardView, otherwise the cast throws.
        CardView view  = (CardView)inflater.inflate(R.layout.order_item, parent, false);
        ViewStyler.styleCard(view);
        return new OrderHistoryAdapter.OrderViewHolder(view);
    }
    /**
     * Finds every label, button and container by id once; the container views let a whole row be
     * hidden with a single call.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView referenceView;
        TextView dateView;
        TextView totalPaidLabelView;
        TextView totalPaidView;
        TextView paymentLabelView;
        TextView paymentView;
        TextView orderStateLabelView;
        TextView orderStateView;
        TextView downloadView;
        TextView downloadSymbolView;
        CustomButton detailsButton;
        CustomButton reorderButton;
        View spaceView;
        View downloadContainer;
        View paymentContainer;
        OrderViewHolder(View itemView) {
            super(itemView);
            referenceView = itemView.findViewById(R.id.orderItemLabelReference);
            dateView = itemView.findViewById(R.id.orderItemLabelDateAdd);
            totalPaidLabelView = itemView.findViewById(R.id.orderItemLabelTotalPaidLabel);
            totalPaidView = itemView.findViewById(R.id.orderItemLabelTotalPaid);
            paymentLabelView = itemView.findViewById(R.id.orderItemLabelPaymentLabel);
            paymentView = itemView.findViewById(R.id.orderItemLabelPayment);
            orderStateLabelView = itemView.findViewById(R.id.orderItemLabelOrderStateLabel);
            orderStateView = itemView.findViewById(R.id.orderItemLabelOrderState);
            downloadView = itemView.findViewById(R.id.orderItemLabelDownload);
            downloadSymbolView = itemView.findViewById(R.id.orderItemLabelDownloadSymbol);
            reorderButton = itemView.findViewById(R.id.orderItemButtonReorder);
            detailsButton = itemView.findViewById(R.id.orderItemButtonDetails);
            spaceView = itemView.findViewById(R.id.orderItemSpace);
            paymentContainer = itemView.findViewById(R.id.orderItemPaymentContainer);
            downloadContainer = itemView.findViewById(R.id.orderItemDownloadContainer);
        }
    }
}
