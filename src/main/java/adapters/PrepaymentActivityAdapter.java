/*
 * Lists prepayment activity entries, each showing operation, reference, date, price, credits and
 * status beside translated field labels. The labels are the same for every row, so they are set
 * once per inflated view in onCreateViewHolder. The per-entry values and the pay and cancel
 * buttons are set on each bind. Button clicks call back into the owning PrepaymentActivity: pay
 * passes the entry's id_partial, and cancel passes its id_prepayment_last_activities.
 * data.activities is read on every count and bind, so it must stay non-null while the adapter is
 * attached.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.HomeLayoutBuilder;
import ir.torravel.prestashop.Activities.PrepaymentActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Modules.PrepaymentCore;

public class PrepaymentActivityAdapter extends RecyclerView.Adapter<PrepaymentActivityAdapter.PrepaymentActivityHolder> {

    private PrepaymentActivity activity;
    /**
     * Supplies both the entries and the translate lookup used for labels and the cancel caption.
     */
    private PrepaymentCore.PrepaymentData data;

    public PrepaymentActivityAdapter(PrepaymentActivity activity, PrepaymentCore.PrepaymentData data) {
        this.activity = activity;
        this.data = data;
    }

    /**
     * Forwards only id_partial to the activity; the clicked view is not used.
     */
    private void payActivity(PrepaymentCore.LastActivity lastActivity, View v) {
        activity.requestPayPrepayment(lastActivity.id_partial);
    }

    /**
     * Cancelling identifies the entry by id_prepayment_last_activities, a different id from the
     * id_partial used for paying, and goes through the activity's confirmCancel.
     */
    private void cancelActivity(PrepaymentCore.LastActivity lastActivity, View v) {
        activity.confirmCancel(lastActivity.id_prepayment_last_activities);
    }

    @Override
    public int getItemCount() {
        return data.activities.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when entries are added or removed before a row.
        return position;
    }

    @Override
    public void onBindViewHolder(PrepaymentActivityHolder holder, int position) {
        PrepaymentCore.LastActivity lastActivity = data.activities.get(position);
        // Every value goes through setTextWithDefaultColor, so values and labels share the same
        // default text color.
        HomeLayoutBuilder.setTextWithDefaultColor(holder.operation, lastActivity.operation);
        HomeLayoutBuilder.setTextWithDefaultColor(holder.reference, lastActivity.reference);
        HomeLayoutBuilder.setTextWithDefaultColor(holder.date, lastActivity.date_add_display);
        HomeLayoutBuilder.setTextWithDefaultColor(holder.price, lastActivity.price_display);
        HomeLayoutBuilder.setTextWithDefaultColor(holder.credits, lastActivity.credits_display);
        HomeLayoutBuilder.setTextWithDefaultColor(holder.status, lastActivity.status);
        // An is_partial value of 0 hides both buttons. Any other value shows them with labels,
        // styles and listeners.
        if (lastActivity.is_partial==0){
            holder.payButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
        }
        else {
            // The pay caption comes from the entry's own pay field, while the cancel caption comes
            // from translate. As a result, pay text can differ from row to row and cancel text
            // cannot.
            holder.payButton.setLabel(lastActivity.pay, "\ue802");
            holder.cancelButton.setLabel(data.translate("Cancel"), "\ue807");
            HomeLayoutBuilder.styleCustomButton(holder.payButton, true);
            HomeLayoutBuilder.styleCustomButton(holder.cancelButton, true);
            // The listeners are replaced on every bind, so a recycled holder calls back with the
            // entry currently bound to it.
            holder.payButton.setOnClickListener(v -> payActivity(lastActivity, v));
            holder.cancelButton.setOnClickListener(v -> cancelActivity(lastActivity, v));
            // Visibility is set back to VISIBLE explicitly because this holder may have been
            // hidden while bound to an earlier entry whose is_partial was 0.
            holder.payButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public PrepaymentActivityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.prepayment_last_activity_item, parent, false);
        PrepaymentActivityHolder holder = new PrepaymentActivityHolder(view);
        // Each label is translated once per created holder rather than on every bind.
        HomeLayoutBuilder.setTextWithDefaultColor(holder.operationLabel, data.translate("Operation"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.referenceLabel, data.translate("Reference"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.dateLabel, data.translate("Date"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.priceLabel, data.translate("Order price"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.creditsLabel, data.translate("Credits"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.statusLabel, data.translate("Status"));
        return holder;
    }

    /**
     * As a non-static inner class, each holder keeps an implicit reference to its adapter.
     */
    class PrepaymentActivityHolder extends RecyclerView.ViewHolder {
        TextView operationLabel, operation, referenceLabel, reference, dateLabel, date, priceLabel, price, creditsLabel, credits, statusLabel, status;
        CustomButton payButton, cancelButton;
        PrepaymentActivityHolder(View view) {
            super(view);
            operationLabel = view.findViewById(R.id.prepaymentItemLabelOperationLabel);
            operation = view.findViewById(R.id.prepaymentItemLabelOperation);
            referenceLabel = view.findViewById(R.id.prepaymentItemLabelReferenceLabel);
            reference = view.findViewById(R.id.prepaymentItemLabelReference);
            dateLabel = view.findViewById(R.id.prepaymentItemLabelDateLabel);
            date = view.findViewById(R.id.prepaymentItemLabelDate);
            priceLabel = view.findViewById(R.id.prepaymentItemLabelPriceLabel);
            price = view.findViewById(R.id.prepaymentItemLabelPrice);
            creditsLabel = view.findViewById(R.id.prepaymentItemLabelCreditsLabel);
            credits = view.findViewById(R.id.prepaymentItemLabelCredits);
            statusLabel = view.findViewById(R.id.prepaymentItemLabelStatusLabel);
            status = view.findViewById(R.id.prepaymentItemLabelStatus);
            payButton = view.findViewById(R.id.prepaymentItemButtonPay);
            cancelButton = view.findViewById(R.id.prepaymentItemButtonCancel);
        }
    }
}
