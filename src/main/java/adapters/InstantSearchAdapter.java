/*
 * Lists the products found by an instant search. Each row shows the product name and its cover
 * image for the configured "home" image type, and tapping a row opens the product page. The
 * adapter owns its list: setItems copies the given products into it and redraws every row, so the
 * caller's list can change later without affecting the rows.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.BaseActivity;
import app.ui.CartImageLoader;
import app.ui.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

public class InstantSearchAdapter extends RecyclerView.Adapter<InstantSearchAdapter.InstantSearchViewHolder>
{
    /**
     * Created empty in the constructor and changed only by setItems, so in practice it is never
     * null.
     */
    private ArrayList<ProductCore.ProductItem> items;
    private BaseActivity searchHost;
    public InstantSearchAdapter(@NonNull BaseActivity searchHost)
    {
        this.searchHost=searchHost;
        items=new ArrayList<>();
    }
    private void onItemClick(ProductCore.ProductItem item,View v)
    {
        // Passes the product id, attribute id and name to the host activity.
        searchHost.openProductPage(item.id_product,item.id_product_attribute,item.name);
    }
    @Override
    public void onBindViewHolder(InstantSearchViewHolder holder, int position)
    {
        ProductCore.ProductItem item= items.get(position);
        holder.itemView.setOnClickListener((v)->onItemClick(item,v));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.nameView,item.name);
        // Sets the text direction on each bind from the localization flag, so names follow the
        // app's language direction.
        holder.nameView.setTextDirection(G.getLocalization().is_rtl==1? View.TEXT_DIRECTION_RTL: View.TEXT_DIRECTION_LTR);
        // First finds the key for the "home" image type, then the cover stored under that key; a
        // missing cover passes a null url to the loader.
        String imageTypeKey=G.getConfiguration().image_types.get("home");
        ImageCore.Image img = item.cover.get(imageTypeKey);
        CartImageLoader.loadImage(searchHost, img == null ? null : img.url, holder.symbolView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item id; RecyclerView consults it only when stable ids are
        // enabled.
        return position;
    }

    @Override
    public InstantSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instant_search_item, parent, false);
        return new InstantSearchViewHolder(view);
    }
    class InstantSearchViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameView;
        View itemView;
        ImageView symbolView;
        InstantSearchViewHolder(View itemView)
        {
            super(itemView);
            this.itemView=itemView;
            nameView=itemView.findViewById(R.id.instantSearchItemTextView);
            symbolView=itemView.findViewById(R.id.instantSearchItemSymbolView);
        }
    }
    /**
     * A null argument just empties the list; notifyDataSetChanged rebinds every row because no
     * difference is computed.
     */
    public void setItems(ArrayList<ProductCore.ProductItem> items)
    {
        this.items.clear();
        if (items!=null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

}
