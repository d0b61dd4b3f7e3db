/*
 * Renders a row of categories as rounded chips, each with a name, an optional image and an
 * optional arrow, and opens the category page on tap. Colors arrive as strings and are parsed with
 * ToolsCore.fromHtml. Text color and the arrow are fixed once when a holder is created, while the
 * background and border are rebuilt on every bind. When a border color is given,
 * DrawableFactory.createShadowDrawable wraps the rounded background.
 */
package adapters;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.CartImageLoader;
import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class CustomPathAdapter extends RecyclerView.Adapter<CustomPathAdapter.CustomPathViewHolder>
{
    private final String backgroundColor;
    private final String textColor;
    private Activity activity;
    /**
     * Read by position in onBindViewHolder and sized in getItemCount, so it must not be null.
     */
    private ArrayList<CategoryCore.Category> categories;
    private boolean showArrow;
    /**
     * Null or empty means no border; it is checked on every bind.
     */
    private String borderColor;

    public CustomPathAdapter(@NonNull Activity activity, ArrayList<CategoryCore.Category> categories, boolean showArrow, String backgroundColor, String textColor, String borderColor)
    {
        this.activity=activity;
        this.categories=categories;
        this.showArrow=showArrow;
        this.backgroundColor=backgroundColor;
        this.textColor =textColor;
        this.borderColor =borderColor;
    }

    /**
     * Navigates by the category's id and name; the view is not used.
     */
    private void onCategoryClick(CategoryCore.Category category, View v)
    {
        ToolsCore.gotoCategoryPage(activity, category.id_category, category.name);
    }

    @Override
    public void onBindViewHolder(CustomPathViewHolder holder, int position)
    {
        CategoryCore.Category category = categories.get(position);
        holder.nameView.setText(category.name);

        // Setting resource 0 clears the image a recycled holder may still show when this category
        // has none.
        if (ToolsCore.isNullOrEmpty(category.image))
            holder.imageView.setImageResource(0);
        else
            CartImageLoader.loadImageWithBorder(category.image, holder.imageView, 0.0F, null, 8);

        //rounded category background
        GradientDrawable background = new GradientDrawable();
        // A new drawable is built for each bind, so chips never share one mutable background.
        background.setColor(ToolsCore.fromHtml(backgroundColor));
        background.setCornerRadius(64);
        if (ToolsCore.isNullOrEmpty(borderColor))
            holder.itemView.setBackground(background);
        else//wrap the background with a border in borderColor
            holder.itemView.setBackground(DrawableFactory.createShadowDrawable(background,
                    ToolsCore.fromHtml(borderColor),5,64,2,2,0,0,true));
        // Each bind replaces the listener, so a recycled view opens the category it now shows.
        holder.itemView.setOnClickListener((v) -> onCategoryClick(category, v));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CustomPathViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.path_item_custom, parent, false);
        CustomPathViewHolder holder = new CustomPathViewHolder(view);
        holder.nameView.setTextColor(ToolsCore.fromHtml(textColor));
        // One of two glyphs is chosen from the localization's is_rtl flag. Without showArrow the
        // view is set to GONE and takes no space.
        if (showArrow) {
            holder.arrowView.setText(G.getLocalization().is_rtl == 1 ? "\uf104" : "\uf105");
            holder.arrowView.setTextColor(ToolsCore.fromHtml(textColor));
        } else
            holder.arrowView.setVisibility(View.GONE);
        return holder;
    }

    /**
     * Static holder that keeps its own itemView reference next to the base class's and looks up
     * the three child views once.
     */
    static class CustomPathViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, arrowView;
        ImageView imageView;
        View itemView;

        CustomPathViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.pathItemCustomTextView);
            arrowView = itemView.findViewById(R.id.pathItemCustomSymbolView);
            imageView = itemView.findViewById(R.id.pathItemCustomImageView);
        }
    }

}
