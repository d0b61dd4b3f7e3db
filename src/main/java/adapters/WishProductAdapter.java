/*
 * Shows saved products as cards with a name, an optional attributes line, an optional reference, a
 * cover image and a delete icon. Binding looks up the cover of the configured "home" image type
 * and falls back to a placeholder drawable when there is none. Delete passes the product id,
 * attribute id, name and the holder's current position to the activity, and tapping the card opens
 * the product page. The list is shared with the activity and is not changed here.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;
import com.squareup.picasso.Picasso;

import app.ui.CartActivity;
import app.ui.CartImageLoader;
import app.ui.UiHelper;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

public class WishProductAdapter extends RecyclerView.Adapter<WishProductAdapter.WishProductViewHolder>{
    private CartActivity activity;
    private final ArrayList<ProductCore.CartProduct> products;

    public WishProductAdapter(CartActivity activity, ArrayList<ProductCore.CartProduct> products) {
        this.activity = activity;
        this.products = products;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull WishProductViewHolder holder, int position) {
        ProductCore.CartProduct product = products.get(position);

        UiHelper.setTextWithDefaultColor(holder.name, product.name);
        // The direction comes from is_rtl (1 gives right-to-left) and is set on every bind because
        // holders are reused.
        holder.name.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

        // A null or empty value hides the view. The else branch must set VISIBLE again, because a
        // recycled holder may have been hidden by an earlier product, and the reference block
        // below follows the same rule.
        if (ToolsCore.isNullOrEmpty(product.attributes)) {
            holder.attributes.setVisibility(View.GONE);
        } else {
            UiHelper.setTextWithDefaultColor(holder.attributes, product.attributes);
            holder.attributes.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            holder.attributes.setVisibility(View.VISIBLE);
        }

        if (ToolsCore.isNullOrEmpty(product.reference)) {
            holder.reference.setVisibility(View.GONE);
        } else {
            UiHelper.setTextWithDefaultColor(holder.reference, product.reference);
            holder.reference.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            holder.reference.setVisibility(View.VISIBLE);
        }



        holder.deleteButton.setLabel(null, "\ue807");
        UiHelper.styleIconButton(holder.deleteButton, true);
        // The holder is passed instead of the bind position, so the position is read at click time
        // and stays correct after earlier rows are removed.
        holder.deleteButton.setOnClickListener((view) -> onDeleteClick(product, holder, view));

        // Load the product image
        String imageTypeName = G.getConfiguration().image_types.get("home");
        ImageCore.Image productImage = product.cover.get(imageTypeName);
        // With no cover of that type, the placeholder is loaded explicitly so a recycled view does
        // not keep the previous product's image.
        if (productImage != null) {
            CartImageLoader.loadImage(activity, productImage.url, holder.image);

        }
        else Picasso.get().load(R.drawable.placeholder).into(holder.image);
        holder.container.setOnClickListener((view) -> onProductClick(product, view));
    }

    @NonNull
    @Override
    public WishProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.my_product_item, parent, false);
        ViewStyler.styleCard(cardView);
        return new WishProductViewHolder(cardView);
    }

    class WishProductViewHolder extends RecyclerView.ViewHolder {
        CardView container;
        TextView name;
        TextView attributes, reference;
        CustomButton deleteButton;
        ImageView image;
        WishProductViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.wishProductItemContainer);
            name = itemView.findViewById(R.id.wishProductItemLabelName);
            attributes = itemView.findViewById(R.id.wishProductItemLabelAttributes);
            reference = itemView.findViewById(R.id.wishProductItemLabelReference);
            deleteButton = itemView.findViewById(R.id.wishProductItemButtonDelete);
            image = itemView.findViewById(R.id.wishProductItemImageView);
        }
    }

    private void onDeleteClick(ProductCore.CartProduct product, WishProductViewHolder holder, View view) {
        // getAdapterPosition is read at click time. It returns RecyclerView.NO_POSITION (-1) when
        // the item has already left the adapter.
        activity.onAddAlertResult(product.id_product, product.id_product_attribute, product.name, holder.getAdapterPosition());
    }

    private void onProductClick(ProductCore.CartProduct product, View view) {
        // Opens the product page with the same ids and name used for deletion, taken from the
        // product bound to this card.
        activity.openProductPage(product.id_product, product.id_product_attribute, product.name);
    }
}
