/*
 * Lists saved carts with name, cart number, total and date, plus Load, Download and Delete
 * buttons. Every bind sets all of the text, including the translated labels, along with the button
 * captions, styling and listeners. Load, delete and a tap on the row itself call back into
 * KeyuppsavedcartsActivity with the entry's id_keyuppsavedcarts. Download instead opens the cart's
 * url through ToolsCore.openLink.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.HomeLayoutBuilder;
import ir.torravel.prestashop.Activities.KeyuppsavedcartsActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.Modules.KeyuppsavedcartsCore;

public class SavedCartsAdapter extends RecyclerView.Adapter<SavedCartsAdapter.SavedCartHolder> {

    private KeyuppsavedcartsActivity activity;
    /**
     * Supplies the carts list and the translate lookup; carts must be non-null because
     * getItemCount and binding read it directly.
     */
    private KeyuppsavedcartsCore.KeyuppsavedcartsData data;

    public SavedCartsAdapter(KeyuppsavedcartsActivity activity, KeyuppsavedcartsCore.KeyuppsavedcartsData data) {
        this.activity = activity;
        this.data = data;
    }

    /**
     * Loading goes through the activity's confirmLoad and passes only the saved-cart id.
     */
    private void loadCart(KeyuppsavedcartsCore.Cart cart, View v) {
        activity.confirmLoad(cart.id_keyuppsavedcarts);
    }

    @Override
    public int getItemCount() {
        return data.carts.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when carts before a row are removed.
        return position;
    }

    private void downloadCart(KeyuppsavedcartsCore.Cart cart, View v) {
        // Passes the cart's url and name to openLink together with a fixed 0 argument; no activity
        // callback is involved.
        ToolsCore.openLink(activity, cart.url, 0, cart.name);
    }
    private void deleteCart(KeyuppsavedcartsCore.Cart cart, View v) {
        // Delete passes the cart name along with its id, while load and open pass only the id.
        activity.confirmDelete(cart.id_keyuppsavedcarts, cart.name);
    }
    private void openCart(KeyuppsavedcartsCore.Cart cart, View v) {
        // A tap on the row outside the buttons asks the activity for this cart's invoice.
        activity.requestInvoice(cart.id_keyuppsavedcarts);
    }

    @Override
    public void onBindViewHolder(SavedCartHolder holder, int position) {
        KeyuppsavedcartsCore.Cart cart = data.carts.get(position);
        HomeLayoutBuilder.setTextWithDefaultColor(holder.name, cart.name);
        // Labels are translated on every bind here, whereas PrepaymentActivityAdapter sets its
        // labels once per created holder.
        HomeLayoutBuilder.setTextWithDefaultColor(holder.numberLabel, data.translate("Number"));
        // The displayed number is id_cart, which differs from the id_keyuppsavedcarts that the
        // buttons send.
        HomeLayoutBuilder.setTextWithDefaultColor(holder.number, String.valueOf(cart.id_cart));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.totalLabel, data.translate("Total"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.total, cart.total_display);
        HomeLayoutBuilder.setTextWithDefaultColor(holder.dateLabel, data.translate("Date"));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.date, cart.date_add_display);
        // The escape strings are the icon argument of setLabel. PrepaymentActivityAdapter
        // uses the same two escapes for its pay and cancel buttons.
        holder.loadButton.setLabel(data.translate("Load"), "\ue802");
        holder.downloadButton.setLabel(data.translate("Download"), "\ue805");
        holder.deleteButton.setLabel(data.translate("Delete"), "\ue807");
        HomeLayoutBuilder.styleCustomButton(holder.loadButton, true);
        HomeLayoutBuilder.styleCustomButton(holder.downloadButton, true);
        HomeLayoutBuilder.styleCustomButton(holder.deleteButton, true);
        // All four listeners are replaced on each bind, so a recycled holder always acts on the
        // cart it is currently showing.
        holder.loadButton.setOnClickListener(v -> loadCart(cart, v));
        holder.downloadButton.setOnClickListener(v -> downloadCart(cart, v));
        holder.deleteButton.setOnClickListener(v -> deleteCart(cart, v));
        holder.itemView.setOnClickListener(v -> openCart(cart, v));
    }

    @Override
    public SavedCartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.keyuppsavedcarts_saved_cart_item, parent, false);
        return new SavedCartHolder(view);
    }

    class SavedCartHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView name, numberLabel, number, totalLabel, total, dateLabel, date;
        CustomButton loadButton, downloadButton, deleteButton;
        SavedCartHolder(View itemView) {
            super(itemView);
            // This field shadows ViewHolder.itemView, and the constructor sets it to the same root
            // view.
            this.itemView = itemView;
            name = itemView.findViewById(R.id.keyuppsavedcartsItemLabelName);
            numberLabel = itemView.findViewById(R.id.keyuppsavedcartsItemLabelNumberLabel);
            number = itemView.findViewById(R.id.keyuppsavedcartsItemLabelNumber);
            totalLabel = itemView.findViewById(R.id.keyuppsavedcartsItemLabelTotalLabel);
            total = itemView.findViewById(R.id.keyuppsavedcartsItemLabelTotal);
            dateLabel = itemView.findViewById(R.id.keyuppsavedcartsItemLabelDateLabel);
            date = itemView.findViewById(R.id.keyuppsavedcartsItemLabelDate);
            loadButton = itemView.findViewById(R.id.keyuppsavedcartsItemButtonLoad);
            downloadButton = itemView.findViewById(R.id.keyuppsavedcartsItemButtonDownload);
            deleteButton = itemView.findViewById(R.id.keyuppsavedcartsItemButtonDelete);
        }
    }
}
