/*
 * Shows the saved addresses as styled cards in a RecyclerView, one card per entry of the list it
 * is given. onCreateViewHolder inflates and styles each card once, and onBindViewHolder fills in
 * the alias and display text and wires the edit and delete icon buttons. Both buttons pass the
 * address id to the owning activity, which does the editing or asks to confirm the delete. Nothing
 * in this adapter changes the list.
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

import app.ui.UiHelper;
import ir.torravel.prestashop.Activities.AddressesActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {
    private AddressesActivity activity;
    /**
     * Held by reference, so the activity's changes to this list show up here, but they appear on
     * screen only after a notify call on this adapter.
     */
    private final ArrayList<AddressCore.Address> addresses;

    public AddressAdapter(AddressesActivity activity, ArrayList<AddressCore.Address> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * The id is just the position, so it does not stay with an address when an entry is removed or
     * the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
        AddressCore.Address address = addresses.get(position);

        UiHelper.setHeadingText(holder.alias, address.alias);
        UiHelper.setTextWithDefaultColor(holder.addressDisplay, address.address_display);


        // Listeners are set again on every bind because holders are recycled, and each lambda
        // captures the address bound now, so a click acts on the address that row is showing.
        holder.editButton.setLabel(null, "\ue808");
        UiHelper.styleIconButton(holder.editButton, true);
        holder.editButton.setOnClickListener((view) -> onEditClick(address, view));

        holder.deleteButton.setLabel(null, "\ue807");
        UiHelper.styleIconButton(holder.deleteButton, true);
        holder.deleteButton.setOnClickListener((view) -> onDeleteClick(address, view));
    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires the root of addresses_item to be a CardView, which
        // ViewStyler.styleCard needs.
        CardView view = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.addresses_item, parent, false);
        ViewStyler.styleCard(view);
        AddressViewHolder holder = new AddressViewHolder(view);
        // The separator style does not depend on the address, so it is applied once when the
        // holder is created instead of on each bind.
        ViewStyler.styleSeparator(holder.separator);
        return holder;
    }

    static class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView alias;
        TextView addressDisplay;
        CustomButton editButton, deleteButton;
        View separator;
        AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            alias = itemView.findViewById(R.id.addressesItemLabelAlias);
            addressDisplay = itemView.findViewById(R.id.addressesItemLabelAddressDisplay);
            editButton = itemView.findViewById(R.id.addressesItemButtonEdit);
            deleteButton = itemView.findViewById(R.id.addressesItemButtonDelete);
            separator = itemView.findViewById(R.id.addressesItemSeparator);
        }
    }

    /**
     * Only the address id reaches the activity, so the activity must work out the rest from that
     * id.
     */
    private void onEditClick(AddressCore.Address address, View view) {
        activity.openEditAddress(address.id_address);
    }

    private void onDeleteClick(AddressCore.Address address, View view) {
        activity.confirmDelete(address.id_address);
    }
}
