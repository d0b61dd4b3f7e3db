/*
 * Shows a layout's manufacturers as fixed-width items and opens the manufacturer page on tap. Each
 * item has a framed image and a name that the layout settings place above, below or not at all.
 * Image size, border width and corner radius are worked out once, when the first holder is
 * created, from the layout and from the item width minus the item view's padding. Every later bind
 * reuses those values.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.CartImageLoader;
import app.ui.HomeLayoutBuilder;

import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.PrestaShopClasses.ManufacturerCore;

public class RoundImageAdapter extends RecyclerView.Adapter<RoundImageAdapter.RoundItemViewHolder> {

    private Activity activity;
    private LayoutCore.Layout layout;
    /**
     * itemWidth is in pixels; after computeSizes, imageSize is in pixels, cornerRadius is in dp
     * and borderSize is 0 or 1.
     */
    private int itemWidth,imageSize,borderSize,cornerRadius;
    /**
     * Set by computeSizes so that the sizes are worked out only once per adapter.
     */
    private boolean sizesComputed = false;

    public RoundImageAdapter(Activity activity, LayoutCore.Layout layout, int itemWidth){
        this.activity = activity;
        this.layout = layout;
        this.itemWidth = itemWidth;
    }

    private void computeSizes(int paddedItemWidth){
        // The border is 1 only when the layout gives a border colour; the image shrinks by that
        // amount so that image plus border stay the configured size.
        borderSize = ToolsCore.isNullOrEmpty(layout.border_color)?0:1;
        // The item size defaults to 60dp when the layout gives zero or less; 60 with a border
        // gives a 59dp image.
        imageSize = (layout.item_size<=0?60:layout.item_size) - borderSize;
        imageSize = ToolsCore.dpToPx(imageSize);
        // If the image would overflow the padded width, it is shrunk to fit and the radius is
        // scaled by the same ratio; radius 10dp with a 200px image in a 100px slot gives
        // dpToPx(10)*100/200, which converts back to 5dp.
        if(imageSize > paddedItemWidth){
            cornerRadius = ToolsCore.pxToDp(ToolsCore.dpToPx(layout.corner_radius) * paddedItemWidth / imageSize);
            imageSize = paddedItemWidth;
        } else {
            cornerRadius = layout.corner_radius;
        }
        sizesComputed = true;
    }

    private void onManufacturerClick(ManufacturerCore.Manufacturer manufacturer, String imagePath, View view){
        ToolsCore.gotoManufacturerPage(activity,manufacturer.id_manufacturer,manufacturer.name,imagePath);
    }

    private void bindImage(RoundItemViewHolder h,ManufacturerCore.Manufacturer manufacturer){
        // The precomputed size goes onto the existing layout params before loading, so every
        // item's image is the same size.
        h.imageView.getLayoutParams().width = imageSize;
        h.imageView.getLayoutParams().height = imageSize;
        // A missing image object is passed as an empty URL rather than null.
        CartImageLoader.loadImageWithBorder(manufacturer.image == null?"":manufacturer.image.url,h.imageView,borderSize,layout.border_color,cornerRadius);
    }

    private void bindLabels(RoundItemViewHolder h,String title){
        TextView labelToHide;
        // display_name 1 shows the name; name_position 0 puts it below, and any other value puts
        // it above. The label that is not used is hidden, and both are hidden when the name is
        // off, so a recycled holder never shows a stale label.
        if (layout.display_name == 1) {
            if (layout.name_position != 0) {
                HomeLayoutBuilder.setTextWithDefaultColor(h.topLabel, title);
                h.topLabel.setVisibility(View.VISIBLE);
                labelToHide = h.bottomLabel;
            } else {
                HomeLayoutBuilder.setTextWithDefaultColor(h.bottomLabel, title);
                h.bottomLabel.setVisibility(View.VISIBLE);
                labelToHide = h.topLabel;
            }
        } else {
            h.bottomLabel.setVisibility(View.GONE);
            labelToHide = h.topLabel;
        }
        labelToHide.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return layout.manufacturers.size();
    }

    @Override
    public void onBindViewHolder(RoundItemViewHolder h, int position) {
        ManufacturerCore.Manufacturer manufacturer = layout.manufacturers.get(position);

        bindLabels(h,manufacturer.name);
        bindImage(h,manufacturer);

        // The click path passes null for a missing image, unlike the empty string used for
        // loading.
        String imagePath = manufacturer.image == null? null : manufacturer.image.url;
        h.root.setOnClickListener(v->onManufacturerClick(manufacturer,imagePath, v));
    }

    @Override
    public RoundItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.round_image_item, viewGroup, false);

        // The fixed width overrides the inflated layout width for every item.
        view.getLayoutParams().width = itemWidth;

        if(!sizesComputed){
            computeSizes(itemWidth - view.getPaddingLeft() - view.getPaddingRight());
        }

        return new RoundItemViewHolder(view);
    }

    class RoundItemViewHolder extends RecyclerView.ViewHolder{
        TextView bottomLabel,topLabel;
        ImageView imageView;
        View root;

        RoundItemViewHolder(View root){
            super(root);
            this.root = root;
            bottomLabel = root.findViewById(R.id.roundItemLabelBottom);
            topLabel = root.findViewById(R.id.roundItemLabelTop);
            imageView = root.findViewById(R.id.roundItemImageView);
        }
    }
}
