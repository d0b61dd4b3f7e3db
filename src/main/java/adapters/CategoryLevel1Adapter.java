/*
 * Renders top-level categories as fixed-height tiles with a rounded, shadowed background and
 * colors read from the global configuration. The constructor fixes the tile height and padding.
 * onCreateViewHolder applies these, plus colors and background, once per inflated view, while
 * onBindViewHolder sets only the text, the image and the click handling. A click is routed by
 * category: id 0 opens the categories listing, a category without children opens its own page, and
 * one with children is placed in a static field of CategoriesLevel2Activity before that activity
 * starts.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.CartImageLoader;
import ir.torravel.prestashop.Activities.CategoriesLevel2Activity;
import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class CategoryLevel1Adapter extends RecyclerView.Adapter<CategoryLevel1Adapter.CategoryLevel1Holder> {

    private Activity activity;
    private ArrayList<CategoryCore.Category> categories;
    /**
     * Radius shared by the tile background and its shadow, converted once from 20 dp to pixels.
     */
    private final int cornerRadius;
    /**
     * Holds half the requested spacing. Each tile is padded by this on every side, so two
     * neighbouring tiles are separated by the full spacing.
     */
    private final int spacing;
    private final int itemHeight;

    /**
     * A forcedItemHeight of 0 or less derives the height as itemWidth / column; for example
     * itemWidth 900 and column 3 give 300. On that path column must not be 0, because the integer
     * division would throw ArithmeticException.
     */
    public CategoryLevel1Adapter(Activity activity, ArrayList<CategoryCore.Category> categories, int itemWidth, int forcedItemHeight, int column, int spacing) {
        cornerRadius = ToolsCore.dpToPx(20);
        this.activity = activity;
        this.categories = categories;
        // Integer division drops an odd remainder, so a spacing of 9 becomes a padding of 4.
        this.spacing = spacing/2;
        if (forcedItemHeight<=0)itemHeight = itemWidth/column;
        else itemHeight = forcedItemHeight;
    }

    private void onCategoryClick(CategoryCore.Category category, View v) {
        // Id 0 is treated as a special entry that opens the whole categories listing rather than a
        // single category page.
        if (category.id_category==0)ToolsCore.gotoCategories(activity, null);
        else {
            ArrayList<CategoryCore.Category> cs = category.categories;
            // A null or empty child list means there is no second level, so the category page
            // opens directly.
            if (cs==null || cs.size()==0)ToolsCore.gotoCategoryPage(activity, category.id_category, category.name);
            else {
                // The category reaches CategoriesLevel2Activity through this static field, not an
                // intent extra. It is assigned before startActivity so it is already in place when
                // the launch is requested.
                CategoriesLevel2Activity.category=category;
                Intent intent = new Intent(activity, CategoriesLevel2Activity.class);
                activity.startActivity(intent);
            }
        }

    }

    /**
     * Returns the tile height fixed in the constructor, in the same units the caller passed.
     */
    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryLevel1Holder holder, int position) {
        CategoryCore.Category category = categories.get(position);
        holder.label.setText(category.name);
        // Only a null image falls back to the placeholder. Otherwise an empty categories_cf color
        // loads the image with a 5 dp border argument, and a non-empty one loads it tinted with
        // that color.
        if (category.image==null)holder.image.setImageResource(R.drawable.placeholder);
        else if (ToolsCore.isNullOrEmpty(G.getConfiguration().custom_colors.categories_cf))
            CartImageLoader.loadImageWithBorder(category.image, holder.image, 0,  null, ToolsCore.dpToPx(5));
        else CartImageLoader.loadImageWithTint(activity, category.image, holder.image, G.getConfiguration().custom_colors.categories_cf);
        holder.background.setOnClickListener(v -> onCategoryClick(category, v));
    }

    @Override
    public CategoryLevel1Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.category_level1_item, parent, false);
        CategoryLevel1Holder holder = new CategoryLevel1Holder(view);
        // The height is set on layout params that exist because inflate was given the parent.
        view.getLayoutParams().height =itemHeight;
        view.setPadding(spacing, spacing, spacing, spacing);
        // Colors are read only when a view is created, not on bind, so a configuration change
        // reaches only views inflated afterwards.
        int fg = ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_fg);
        int bg = ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_bg);
        int sh = ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_sh);

        holder.label.setTextColor(fg);

        GradientDrawable gradientDrawable = DrawableFactory.createRoundedRect(bg, cornerRadius);
        // The shadow drawable wraps the rounded rectangle filled with bg, uses sh as its color and
        // reuses the same corner radius, so the shadow follows the tile's outline.
        holder.background.setBackground(DrawableFactory.createShadowDrawable(gradientDrawable, sh, 8,
                cornerRadius, 1, 2, 0,0,
                true));
        return holder;
    }

    static class CategoryLevel1Holder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView image;
        View background;

        CategoryLevel1Holder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.categoryLevel1ItemTextView);
            image = itemView.findViewById(R.id.categoryLevel1ItemImageView);
            background = itemView.findViewById(R.id.categoryLevel1ItemBackgroundView);
        }
    }
}
