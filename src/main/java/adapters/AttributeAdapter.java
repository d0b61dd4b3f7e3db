/*
 * Shows a product's option values in a RecyclerView and marks which one is checked. In colour mode
 * each cell gets a rounded swatch filled with the colour read from the item's description, or a
 * rounded oval image when the item has an image URL. In both modes the container border shows
 * selection: a thicker border in the selected colour when checked, a thin grey one otherwise. A
 * click goes through selectItem, which rewrites the checked flags in the shared OptionItem list,
 * rebinds only the rows that changed, scrolls to the choice and tells the product page. selectItem
 * needs the RecyclerView stored by onAttachedToRecyclerView.
 */
package adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import app.ui.CartImageLoader;
import app.ui.OptionItem;
import ir.torravel.prestashop.Activities.ProductPageActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

public class AttributeAdapter extends RecyclerView.Adapter<AttributeAdapter.AttributeViewHolder>{

    private ProductPageActivity activity;
    private ArrayList<OptionItem> items;
    private boolean isColorMode;

    /**
     * Colours are parsed and dp sizes turned into pixels once per adapter, not on every bind.
     */
    private int selectedColor = ToolsCore.fromHtml("#2f9cf4");
    private int unselectedColor = ToolsCore.fromHtml("#cdcdcd");
    private int strokeWidth = ToolsCore.dpToPx(1);
    private int selectedStrokeWidth = ToolsCore.dpToPx(2);
    private int cornerRadius = ToolsCore.dpToPx(8);
    private RecyclerView recyclerView;

    public AttributeAdapter(ProductPageActivity activity, ArrayList<OptionItem> items, boolean isColorMode) {
        this.activity = activity;
        this.items = items;
        this.isColorMode = isColorMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull AttributeViewHolder holder, int position) {

        OptionItem item = items.get(position);
        holder.label.setText(item.label);
        // In colour mode the swatch colour comes from item.description, read as an HTML-style
        // colour string. The swatch border always uses the unselected style, because selection is
        // shown on the container instead.
        if (isColorMode) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(cornerRadius);
            drawable.setColor(ToolsCore.fromHtml(item.description));
            drawable.setStroke(strokeWidth, unselectedColor);
            holder.image.setBackground(drawable);

            // An empty imageUrl means a plain swatch, and the image is cleared so a recycled
            // view drops its old picture. Otherwise imageUrl is loaded as an image URL.
            if (ToolsCore.isNullOrEmpty(item.imageUrl)){
                holder.image.setImageResource(0);
            } else {
                Transformation imageOptions = (new RoundedTransformationBuilder())
                        .borderColor(unselectedColor)
                        .borderWidth(strokeWidth)
                        .cornerRadiusDp(cornerRadius)
                        .oval(true)
                        .build();
                CartImageLoader.loadImageWithTransformation(activity, item.imageUrl, holder.image, imageOptions);
            }

        }
        // This runs in both modes. A checked item gets selectedStrokeWidth (2 dp) in
        // selectedColor, and any other item gets strokeWidth (1 dp) in unselectedColor. The corner
        // radius of 3 is in raw pixels, unlike cornerRadius.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(3);
        int width, color;
        if (item.checked){
            width = selectedStrokeWidth;
            color = selectedColor;
        } else {
            width = strokeWidth;
            color = unselectedColor;
        }

        drawable.setStroke(width, color);
        holder.container.setBackground(drawable);
        // The lambda keeps the position from bind time. That is valid because selectItem only
        // flips checked flags and never changes the order or size of items.
        holder.container.setOnClickListener(view -> onItemClick(position, view));
    }

    @NonNull
    @Override
    public AttributeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(isColorMode ? R.layout.attribute_color : R.layout.attribute_radio, parent, false);

        if (isColorMode) {
            // Colour cells are at least 56 dp wide before conversion to pixels: a configured width
            // of 40 gives 56, and one of 72 gives 72.
            int desiredColorSize = ToolsCore.dpToPx(Math.max(G.getConfiguration().product_color_width, 56));
            view.findViewById(R.id.attributeColorContainer).getLayoutParams().width = desiredColorSize;
        }

        return new AttributeViewHolder(view);
    }

    class AttributeViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView image;
        ConstraintLayout container;
        AttributeViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.attributeTextView);
            image = itemView.findViewById(R.id.attributeImageView);
            container = (ConstraintLayout) itemView;
        }
    }

    /**
     * Only rows whose flag actually changes are notified, so choosing the item that is already
     * checked rebinds nothing, yet the scroll and the activity callback still run. A position
     * outside the list unchecks every item.
     */
    public void selectItem(int position) {
        for (int i = 0; i < items.size(); i++) {
            boolean shouldSelect = i == position;
            if (items.get(i).checked != shouldSelect) {
                items.get(i).checked = shouldSelect;
                notifyItemChanged(i);
            }
        }
        // The adapter must already be attached, since recyclerView is set only in
        // onAttachedToRecyclerView.
        recyclerView.scrollToPosition(position);
        activity.onAttributeSelected(false, true);
    }

    private void onItemClick(int position, View view) {
        selectItem(position);
    }

    /**
     * Returns the first checked item, or null when no item is checked, as before any selection is
     * made.
     */
    public OptionItem getSelectedItem() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).checked)
                return items.get(i);
        }
        return null;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
}
